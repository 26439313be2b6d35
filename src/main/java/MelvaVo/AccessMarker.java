/*
 * An empty final class with no fields, methods or declared constructors.
 */
package MelvaVo;

public final class AccessMarker {}
