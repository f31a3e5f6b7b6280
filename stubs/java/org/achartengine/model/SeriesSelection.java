// Stand-in for AChartEngine's SeriesSelection: the data point a touch picked.
package org.achartengine.model;

public class SeriesSelection {
    private final int seriesIndex;
    private final double xValue, value;

    public SeriesSelection(int seriesIndex, double xValue, double value) {
        this.seriesIndex = seriesIndex;
        this.xValue = xValue;
        this.value = value;
    }

    public int getSeriesIndex() { return seriesIndex; }

    public double getXValue() { return xValue; }

    public double getValue() { return value; }
}
