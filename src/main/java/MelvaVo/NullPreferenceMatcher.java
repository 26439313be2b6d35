package MelvaVo;

/**
 * Matcher that supports no key; used by the default metadata.
 */
public final class NullPreferenceMatcher implements KeyMatcher
{
  /**
   * Always false, so metadata using this matcher is never found by a registry scan.
   */
  public final boolean supportsKey(String key)
  {
    return false;
  }
}
