/*
 * An empty final class with no fields, methods or behaviour.
 */
package MelvaVo;

public final class ControlPanelPlaceholder {}
