/*
 * Empty type whose shown role is as the extra parameter type of ActionChoiceRenderer's public
 * constructor.
 */
package MelvaVo;

public final class ActionChoiceRendererArg {

}
