// Stand-in for AChartEngine's PointStyle: the marker drawn at each data point.
package org.achartengine.chart;

public enum PointStyle { DIAMOND, SQUARE }
