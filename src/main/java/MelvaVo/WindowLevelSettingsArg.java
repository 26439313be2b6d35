/*
 * Empty type whose shown role is as the parameter type of FallbackCombo's public constructor.
 */
package MelvaVo;

public final class WindowLevelSettingsArg {

}
