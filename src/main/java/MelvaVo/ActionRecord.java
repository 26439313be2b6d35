package MelvaVo;

/**
 * The record of a series request kept by the RequestRegistry: the activity tables show it, and a
 * completed one is dropped by removeCompleted.
 */
public interface ActionRecord
{
    boolean isCompleted();
}
