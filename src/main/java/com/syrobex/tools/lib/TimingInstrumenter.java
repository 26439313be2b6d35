/*
 * Times each enter and leave pair with one stop watch and collects every interval into statistics
 * that callers read back.
 */
package com.syrobex.tools.lib;

import TimeUtilities.StopWatch;

import org.apache.commons.math.stat.descriptive.DescriptiveStatistics;

public class TimingInstrumenter implements CodeInstrumenter
{
    private final StopWatch mStopWatch = new StopWatch();
    private final DescriptiveStatistics mStatistics = DescriptiveStatistics.newInstance();

    public void enter()
    {
        mStopWatch.start();
    }

    public void leave()
    {
        // Records the value returned by stop, so enter must come first.
        mStatistics.addValue(mStopWatch.stop());
    }

    public DescriptiveStatistics getStatistics()
    {
        return mStatistics;
    }
}
