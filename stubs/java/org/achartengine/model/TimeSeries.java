// Stand-in for AChartEngine's TimeSeries: a titled list of (time in ms, value) points.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class TimeSeries {
    private final String title;
    private final List<double[]> points = new ArrayList<>();

    public TimeSeries(String title) { this.title = title; }

    /**
     * Points keep their insertion order and any repeated x value, unlike the library's series,
     * which keeps them sorted by x.
     */
    public synchronized void add(double x, double y) { points.add(new double[]{x, y}); }

    public String getTitle() { return title; }

    public synchronized int getItemCount() { return points.size(); }

    public synchronized double getX(int index) { return points.get(index)[0]; }

    public synchronized double getY(int index) { return points.get(index)[1]; }
}
