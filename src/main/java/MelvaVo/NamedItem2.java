package MelvaVo;

/**
 * Named event; the name is set separately from the constructor argument.
 */
public class NamedItem2 extends Ei
{

    public NamedItem2(String s)
    {
        super(s);
    }

    public final String getName()
    {
        return name;
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    public String name;
}
