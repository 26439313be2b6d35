/*
 * Resolves a class by name, rethrowing ClassNotFoundException as a NoClassDefFoundError that
 * carries it, and offers one public caching slot.
 */
package MelvaVo;

public final class DataSourceLoader
{
  public static Class CACHED_CLASS;

  public static Class loadClass( String className )
  {
    try
    {
      return Class.forName( className );
    }
    catch( ClassNotFoundException classnotfoundexception )
    {
      throw( (NoClassDefFoundError) ( new NoClassDefFoundError() ).initCause( classnotfoundexception ) );
    }
  }
}
