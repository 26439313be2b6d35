package MelvaVo;

/**
 * A command sent to the Pro Medicus client; its toString names the command in error messages.
 */
public interface ProMedicusCall
{
    /**
     * Must give a readable name, since error messages show the command by it.
     */
    String toString();
}
