/*
 * Strategy for deciding whether two SeriesMatchKey instances match; SeriesMatchKey.createMatcher
 * supplies one.
 */
package MelvaVo;

public interface SeriesMatcher {
    boolean matches(SeriesMatchKey key1, SeriesMatchKey key2);
}
