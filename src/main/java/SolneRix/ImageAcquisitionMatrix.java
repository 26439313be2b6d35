/*
 * Holds four acquisition matrix counts, the frequency and phase rows and columns, and shows them
 * either as an array or as a columns-by-rows label.
 */
package SolneRix;

import java.util.Arrays;

public class ImageAcquisitionMatrix
{
    private final int mFrequencyRows;
    private final int mFrequencyColumns;
    private final int mPhaseRows;
    private final int mPhaseColumns;

    public ImageAcquisitionMatrix( int frequencyRows,
                                   int frequencyColumns,
                                   int phaseRows,
                                   int phaseColumns )
    {
        mFrequencyRows = frequencyRows;
        mFrequencyColumns = frequencyColumns;
        mPhaseRows = phaseRows;
        mPhaseColumns = phaseColumns;
    }

    /**
     * Returns a new array on each call, in the order frequency rows, frequency columns, phase
     * rows, phase columns; toString prints the same order.
     */
    public Integer[] getMatrix()
    {
        return( new Integer[]{new Integer( mFrequencyRows ), new Integer( mFrequencyColumns ),
                              new Integer( mPhaseRows ), new Integer( mPhaseColumns )} );
    }

    public String getUiString()
    {
        // A zero frequency value falls back to the phase value: frequency rows 0, phase rows 256
        // and frequency columns 192 give "192x256", with columns first.
        int rows = (mFrequencyRows != 0) ? mFrequencyRows : mPhaseRows;
        int columns = (mFrequencyColumns != 0) ? mFrequencyColumns : mPhaseColumns;

        return( new StringBuffer().append( columns ).append( "x" ).append( rows ).toString() );
    }

    public String toString()
    {
        return( Arrays.toString( getMatrix() ) );
    }
}
