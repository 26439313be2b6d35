/*
 * Empty type passed, as null, to choose PathNode's public constructor.
 */
package MelvaVo;

public final class PathNodeMarker {
}
