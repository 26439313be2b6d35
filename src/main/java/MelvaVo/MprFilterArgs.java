/*
 * Empty class; FilteredSeriesHeader's public constructor takes one as its third parameter.
 */
package MelvaVo;

public final class MprFilterArgs
{
}
