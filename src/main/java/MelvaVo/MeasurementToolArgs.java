/*
 * Empty class with no members; MeasurementTool passes null where one is expected.
 */
package MelvaVo;

public final class MeasurementToolArgs
{
}
