// Stand-in for AChartEngine's XYSeriesRenderer: how one series' line and points look.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
    private int color = Color.BLUE;
    private float lineWidth = 1;
    /**
     * Null by default here; AChartEngine's renderer starts it at PointStyle.POINT.
     */
    private PointStyle pointStyle;
    private boolean fillPoints;

    public void setColor(int color) { this.color = color; }

    public int getColor() { return color; }

    public void setLineWidth(float lineWidth) { this.lineWidth = lineWidth; }

    public float getLineWidth() { return lineWidth; }

    public void setPointStyle(PointStyle pointStyle) { this.pointStyle = pointStyle; }

    public PointStyle getPointStyle() { return pointStyle; }

    public void setFillPoints(boolean fillPoints) { this.fillPoints = fillPoints; }

    public boolean isFillPoints() { return fillPoints; }
}
