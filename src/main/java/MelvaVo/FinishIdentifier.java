package MelvaVo;

/**
 * Names the step that ends a panel sequence; subclasses hold its constants.
 */
public abstract class FinishIdentifier
{
}
