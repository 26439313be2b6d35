/*
 * Contract for measuring an integer distance between two image identifiers.
 */
package MelvaVo;

import SolneRix.ImageId;

public interface ImageDistanceFunction
{
    int distance(final ImageId first, final ImageId second);
}
