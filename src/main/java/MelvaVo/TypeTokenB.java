package MelvaVo;

/**
 * A token that names the type of a viewer property; each property is an anonymous subclass.
 */
public abstract class TypeTokenB
{
}
