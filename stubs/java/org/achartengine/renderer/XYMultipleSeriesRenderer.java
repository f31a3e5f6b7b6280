// Stand-in for AChartEngine's XYMultipleSeriesRenderer: the settings GraphicalView draws a chart with.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
    private int[] margins = {20, 30, 10, 20};
    private float legendTextSize = 12, axisTitleTextSize = 12, labelsTextSize = 10, pointSize = 3;
    private int axesColor = Color.LTGRAY, labelsColor = Color.LTGRAY, backgroundColor = Color.BLACK, marginsColor;
    private String xTitle = "", yTitle = "";
    private float xLabelsPadding, xLabelsAngle, yLabelsPadding;
    /**
     * Unset limits are NaN here, while the library marks them with Double.MAX_VALUE; GraphicalView
     * falls back to the data's extent only for NaN.
     */
    private double xAxisMin = Double.NaN, xAxisMax = Double.NaN, yAxisMin = Double.NaN, yAxisMax = Double.NaN;
    private boolean showGrid, applyBackgroundColor, zoomButtonsVisible, clickEnabled;
    private Paint.Align xLabelsAlign = Paint.Align.CENTER, yLabelsAlign = Paint.Align.CENTER;
    private int selectableBuffer = 15;
    private final List<XYSeriesRenderer> renderers = new ArrayList<>();

    /** Margins in pixels: top, left, bottom, right. */
    public void setMargins(int[] margins) { this.margins = margins; }
    public int[] getMargins() { return margins; }
    public void setLegendTextSize(float size) { legendTextSize = size; }
    public float getLegendTextSize() { return legendTextSize; }
    public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
    public float getAxisTitleTextSize() { return axisTitleTextSize; }
    public void setLabelsTextSize(float size) { labelsTextSize = size; }
    public float getLabelsTextSize() { return labelsTextSize; }
    public void setPointSize(float size) { pointSize = size; }
    public float getPointSize() { return pointSize; }
    public void setAxesColor(int color) { axesColor = color; }
    public int getAxesColor() { return axesColor; }
    public void setLabelsColor(int color) { labelsColor = color; }
    public int getLabelsColor() { return labelsColor; }
    public void setBackgroundColor(int color) { backgroundColor = color; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setMarginsColor(int color) { marginsColor = color; }
    public int getMarginsColor() { return marginsColor; }
    public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
    public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
    public void setXTitle(String title) { xTitle = title; }
    public String getXTitle() { return xTitle; }
    public void setYTitle(String title) { yTitle = title; }
    public String getYTitle() { return yTitle; }
    public void setXLabelsPadding(float padding) { xLabelsPadding = padding; }
    public float getXLabelsPadding() { return xLabelsPadding; }
    public void setXLabelsAngle(float angle) { xLabelsAngle = angle; }
    public float getXLabelsAngle() { return xLabelsAngle; }
    public void setYLabelsPadding(float padding) { yLabelsPadding = padding; }
    public float getYLabelsPadding() { return yLabelsPadding; }
    public void setXLabelsAlign(Paint.Align align) { xLabelsAlign = align; }
    public Paint.Align getXLabelsAlign() { return xLabelsAlign; }
    public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }
    public Paint.Align getYLabelsAlign() { return yLabelsAlign; }
    public void setXAxisMin(double min) { xAxisMin = min; }
    public double getXAxisMin() { return xAxisMin; }
    public void setXAxisMax(double max) { xAxisMax = max; }
    public double getXAxisMax() { return xAxisMax; }
    public void setYAxisMin(double min) { yAxisMin = min; }
    public double getYAxisMin() { return yAxisMin; }
    public void setYAxisMax(double max) { yAxisMax = max; }
    public double getYAxisMax() { return yAxisMax; }
    public void setShowGrid(boolean show) { showGrid = show; }
    public boolean isShowGrid() { return showGrid; }
    public void setZoomButtonsVisible(boolean visible) { zoomButtonsVisible = visible; }
    public boolean isZoomButtonsVisible() { return zoomButtonsVisible; }
    public void setClickEnabled(boolean enabled) { clickEnabled = enabled; }
    public boolean isClickEnabled() { return clickEnabled; }
    public void setSelectableBuffer(int buffer) { selectableBuffer = buffer; }
    public int getSelectableBuffer() { return selectableBuffer; }
    public void addSeriesRenderer(XYSeriesRenderer r) { renderers.add(r); }
    public int getSeriesRendererCount() { return renderers.size(); }
    public XYSeriesRenderer getSeriesRendererAt(int index) { return renderers.get(index); }
}
