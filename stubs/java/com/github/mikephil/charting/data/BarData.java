/*
 * Small replacement of the MPAndroidChart library (v3.0.x API) for this project, written from the
 * app's calls: the bar data sets of a bar chart, the bar width (in x units) and the grouping of
 * the sets' bars side by side.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BarData extends ChartData<IBarDataSet> {

    private float mBarWidth = 0.85f;

    public BarData(IBarDataSet... dataSets) {
        super(new ArrayList<>(Arrays.asList(dataSets)));
    }

    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }

    /** Sets the bar width in x units. */
    public void setBarWidth(float barWidth) {
        mBarWidth = barWidth;
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    /**
     * Moves the bars into groups from fromX on: group i holds entry i of every set, side by side
     * in set order, each bar with barSpace around it and groupSpace around each group. A group is
     * (barWidth + barSpace) * number of sets + groupSpace wide.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        // The library throws when fewer than two data sets are held; this stub groups any count.
        int setCount = mDataSets.size();
        int groupCount = 0;
        for (IBarDataSet set : mDataSets) {
            groupCount = Math.max(groupCount, set.getEntryCount());
        }
        float groupWidth = (mBarWidth + barSpace) * setCount + groupSpace;
        for (int i = 0; i < groupCount; i++) {
            float groupStart = fromX + i * groupWidth + groupSpace / 2f;
            for (int j = 0; j < setCount; j++) {
                BarEntry entry = mDataSets.get(j).getEntryForIndex(i);
                if (entry != null) {
                    entry.setX(groupStart + j * (mBarWidth + barSpace) + barSpace / 2f + mBarWidth / 2f);
                }
            }
        }
        notifyDataChanged();
    }
}
