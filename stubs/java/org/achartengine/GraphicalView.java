// Stand-in for AChartEngine's GraphicalView (time chart): draws axes, labels, grid, legend and each series
// as a line with point markers; a drag pans the time axis, the zoom buttons zoom it, and a tap picks the
// nearest point for getCurrentSeriesAndPoint.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final SimpleDateFormat format;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF plot = new RectF(), zoomIn = new RectF(), zoomOut = new RectF();
    private double xMin, xMax, yMin, yMax;
    private float touchX = Float.NaN, touchY = Float.NaN, lastX;
    private boolean dragging;
    private final int slop;

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.format = new SimpleDateFormat(format);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Works out the plot area and the value ranges: set axis limits first, else the data's extent. */
    private void computeRange() {
        int[] m = renderer.getMargins();
        plot.set(m[1], m[0], getWidth() - m[3], getHeight() - m[2]);
        double x0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y0 = Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            TimeSeries ts = dataset.getSeriesAt(s);
            for (int i = 0; i < ts.getItemCount(); i++) {
                x0 = Math.min(x0, ts.getX(i));
                x1 = Math.max(x1, ts.getX(i));
                y0 = Math.min(y0, ts.getY(i));
                y1 = Math.max(y1, ts.getY(i));
            }
        }
        xMin = pick(renderer.getXAxisMin(), x0, 0);
        xMax = pick(renderer.getXAxisMax(), x1, xMin + 1);
        yMin = pick(renderer.getYAxisMin(), y0, 0);
        yMax = pick(renderer.getYAxisMax(), y1, yMin + 1);
        if (xMax <= xMin) xMax = xMin + 60000;
        if (yMax <= yMin) yMax = yMin + 1;
        float zb = 2 * renderer.getLabelsTextSize() + 8;
        zoomOut.set(plot.right - zb - 4, plot.bottom - zb - 4, plot.right - 4, plot.bottom - 4);
        zoomIn.set(zoomOut.left - zb - 4, zoomOut.top, zoomOut.left - 4, zoomOut.bottom);
    }

    private static double pick(double set, double data, double fallback) {
        return !Double.isNaN(set) ? set : data != Double.MAX_VALUE && data != -Double.MAX_VALUE ? data : fallback;
    }

    private float toX(double x) { return (float) (plot.left + (x - xMin) / (xMax - xMin) * plot.width()); }

    private float toY(double y) { return (float) (plot.bottom - (y - yMin) / (yMax - yMin) * plot.height()); }

    @Override
    protected void onDraw(Canvas canvas) {
        computeRange();
        if (renderer.isApplyBackgroundColor()) {
            canvas.drawColor(renderer.getMarginsColor());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(plot, paint);
        }
        drawAxes(canvas);
        canvas.save();
        canvas.clipRect(plot);
        for (int s = 0; s < dataset.getSeriesCount() && s < renderer.getSeriesRendererCount(); s++)
            drawSeries(canvas, dataset.getSeriesAt(s), renderer.getSeriesRendererAt(s));
        canvas.restore();
        drawLegendAndTitles(canvas);
        // Only zoom-in and zoom-out are drawn, as outlined text boxes; the library's view also
        // shows a zoom-to-fit button.
        if (renderer.isZoomButtonsVisible()) {
            drawButton(canvas, zoomIn, "+");
            drawButton(canvas, zoomOut, "-");
        }
    }

    private void drawAxes(Canvas canvas) {
        float ts = renderer.getLabelsTextSize();
        paint.setTextSize(ts);
        paint.setStrokeWidth(1);
        // The count of x labels comes from the plot width, e.g. 480 px at text size 10 gives 480 /
        // 80 = 6 intervals, unlike the library, which takes the renderer's x-labels setting (5 by
        // default); this stub's renderer has no such setting.
        int xLabels = Math.max(2, (int) (plot.width() / (ts * 8)));
        for (int i = 0; i <= xLabels; i++) {
            double v = xMin + (xMax - xMin) * i / xLabels;
            float x = toX(v);
            gridLine(canvas, x, plot.top, x, plot.bottom);
            paint.setColor(renderer.getLabelsColor());
            paint.setTextAlign(renderer.getXLabelsAlign());
            float y = plot.bottom + renderer.getXLabelsPadding() + ts;
            canvas.save();
            canvas.rotate(renderer.getXLabelsAngle(), x, y);
            String[] lines = format.format(new Date((long) v)).split("\n");
            for (int l = 0; l < lines.length; l++) canvas.drawText(lines[l].trim(), x, y + l * ts * 1.2f, paint);
            canvas.restore();
        }
        paint.setTextAlign(renderer.getYLabelsAlign());
        for (int i = 0; i <= 5; i++) {
            double v = yMin + (yMax - yMin) * i / 5;
            float y = toY(v);
            gridLine(canvas, plot.left, y, plot.right, y);
            paint.setColor(renderer.getLabelsColor());
            String label = Math.abs(v - Math.rint(v)) < 1e-9 ? String.valueOf((long) Math.rint(v)) : String.format("%.1f", v);
            canvas.drawText(label, plot.left - renderer.getYLabelsPadding(), y + ts / 3, paint);
        }
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
    }

    private void gridLine(Canvas canvas, float x0, float y0, float x1, float y1) {
        if (!renderer.isShowGrid()) return;
        paint.setColor(renderer.getAxesColor());
        paint.setAlpha(60);
        canvas.drawLine(x0, y0, x1, y1, paint);
        paint.setAlpha(255);
    }

    private void drawSeries(Canvas canvas, TimeSeries ts, XYSeriesRenderer r) {
        paint.setColor(r.getColor());
        paint.setStrokeWidth(r.getLineWidth());
        paint.setStyle(Paint.Style.STROKE);
        Path line = new Path();
        for (int i = 0; i < ts.getItemCount(); i++) {
            if (i == 0) line.moveTo(toX(ts.getX(i)), toY(ts.getY(i)));
            else line.lineTo(toX(ts.getX(i)), toY(ts.getY(i)));
        }
        canvas.drawPath(line, paint);
        if (r.getPointStyle() == null) return;
        float s = renderer.getPointSize();
        paint.setStrokeWidth(1);
        paint.setStyle(r.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
        for (int i = 0; i < ts.getItemCount(); i++) {
            float x = toX(ts.getX(i)), y = toY(ts.getY(i));
            if (r.getPointStyle() == PointStyle.SQUARE) canvas.drawRect(x - s, y - s, x + s, y + s, paint);
            else {
                Path d = new Path();
                d.moveTo(x, y - s);
                d.lineTo(x + s, y);
                d.lineTo(x, y + s);
                d.lineTo(x - s, y);
                d.close();
                canvas.drawPath(d, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
    }

    private void drawLegendAndTitles(Canvas canvas) {
        float ls = renderer.getLegendTextSize(), ats = renderer.getAxisTitleTextSize();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(ls);
        paint.setTextAlign(Paint.Align.LEFT);
        float x = plot.left, y = getHeight() - ls / 2;
        for (int s = 0; s < dataset.getSeriesCount() && s < renderer.getSeriesRendererCount(); s++) {
            paint.setColor(renderer.getSeriesRendererAt(s).getColor());
            canvas.drawRect(x, y - ls / 2, x + ls * 1.5f, y - ls / 2 + 3, paint);
            paint.setColor(renderer.getLabelsColor());
            String title = dataset.getSeriesAt(s).getTitle();
            canvas.drawText(title, x + ls * 2, y, paint);
            x += ls * 3 + paint.measureText(title);
        }
        paint.setTextSize(ats);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(renderer.getXTitle().trim(), plot.centerX(), y - ls * 1.5f, paint);
        canvas.save();
        canvas.rotate(-90, ats, plot.centerY());
        canvas.drawText(renderer.getYTitle(), ats, plot.centerY(), paint);
        canvas.restore();
    }

    private void drawButton(Canvas canvas, RectF r, String label) {
        paint.setColor(renderer.getAxesColor());
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(r, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(r.height() * 0.8f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(label, r.centerX(), r.centerY() + r.height() * 0.3f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only the first pointer is followed: a second finger's ACTION_POINTER_DOWN falls through,
        // so there is no pinch zoom as in the library.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchX = lastX = e.getX();
                touchY = e.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(e.getX() - touchX) > slop) dragging = true;
                if (dragging) {
                    computeRange();
                    double d = (lastX - e.getX()) / plot.width() * (xMax - xMin);
                    setXRange(xMin + d, xMax + d);
                    lastX = e.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) break;
                computeRange();
                boolean in = renderer.isZoomButtonsVisible() && zoomIn.contains(touchX, touchY);
                if (in || (renderer.isZoomButtonsVisible() && zoomOut.contains(touchX, touchY))) {
                    double c = (xMin + xMax) / 2, half = (xMax - xMin) / 2 * (in ? 1 / 1.5 : 1.5);
                    setXRange(c - half, c + half);
                } else if (renderer.isClickEnabled()) performClick();
                break;
        }
        return true;
    }

    private void setXRange(double min, double max) {
        renderer.setXAxisMin(min);
        renderer.setXAxisMax(max);
        invalidate();
    }

    /** The point nearest the last touch, within the point size plus the selectable buffer; else null. */
    public SeriesSelection getCurrentSeriesAndPoint() {
        if (Float.isNaN(touchX)) return null;
        computeRange();
        // The nearest point by pixel distance over all series wins, unlike the library, which
        // returns the first point in series order whose clickable rectangle holds the touch.
        double best = renderer.getSelectableBuffer() + renderer.getPointSize();
        SeriesSelection found = null;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            TimeSeries ts = dataset.getSeriesAt(s);
            for (int i = 0; i < ts.getItemCount(); i++) {
                double d = Math.hypot(toX(ts.getX(i)) - touchX, toY(ts.getY(i)) - touchY);
                if (d <= best) {
                    best = d;
                    found = new SeriesSelection(s, ts.getX(i), ts.getY(i));
                }
            }
        }
        return found;
    }
}
