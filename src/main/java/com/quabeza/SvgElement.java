package com.quabeza;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.belrazo.binder.meet.ApiCallbacks;
import com.belrazo.binder.sdk.BinderSdkManager;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.annotation.pageview.listener.ShapeEditor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base class of all SVG elements, all other SVG element must extends this class and overwrite needed function
 */
public abstract class SvgElement extends ShapeState implements Serializable {

    /**
     * Enum type of SVGElement.
     */
    public static enum ElementType {
        svgGroup, /// A SVGGroup object.
        svgPath, /// A path.
        svgRect, /// A rectangle.
        svgCircle, /// A SVGCircle object.
        svgEllipse, /// A SVGEllipse object.
        svgLine, /// A SVGLine object.
        svgPolyline, /// A SVGPolyline object.
        svgPolygon, /// A SVGPolygon object.
        svgText, /// A SVGTextElement object.
        svgImage, /// A SVGImage object.
        svgAudio /// A SVGAudio object.
    }

    /**
     *  SVG Id, ref from http://www.w3.org/TR/SVG/struct.html#GElement. For a SVG Path is <path id="Rectangle"> the svgId Rectangle
     */
    private String svgId;
    /**
     * Element Style, ref from http://www.w3.org/TR/SVG/struct.html#GElement
     */
    private Style style;
    /**
     * Boundary rectangle of this svg path.
     */
    private RectF bounds;
    /**
     * Stroke color of this path. All this value hint cmes from style and attribute attribute. if it is not null, it will overwrite style's color.
     */
    private Integer strokeColor;
    /**
     * Fill Color of this path. All this value hint cmes from style and attribute attribute. if it is not null, it will overwrite style's color.
     */
    private Integer fillColor;
    /**
     * Stroke width, ref from http://www.w3.org/TR/SVG/painting.html#StrokeProperties
     */
    private float strokeWidth = 2;
    /**
     * OPacity for stroke color. ref from http://www.w3.org/TR/SVG/painting.html#StrokeOpacityProperty
     */
    private Integer opacity = 255;
    /**
     * Stroke line cap. ref from http://www.w3.org/TR/SVG/painting.html#StrokeLinecapProperty.
     */
    private Paint.Cap strokeCap = Paint.Cap.ROUND;
    /**
     * Scale of current view, used for auto scale handle size.
     */
    private float scale = 1;
    /**
     * A SVG path is a SVG element to describe a curve. More reference from http://www.w3.org/TR/SVG/paths.html#PathElement
     */
    protected Path path = null;
    /**
     * True if drawing it on canvas has no effect, false if you need paint it on canvas.
     */
    private boolean skipDrawing = false;
    /**
     * SVG elements attributes.
     */
    protected Map<String, String> attributes = null;

    /**
     * If the current element is contains by a group, create a reference to the parent group. Elements have a reference to their parent if they are in a group, otherwise this is nil.
     */
    private SvgGroup parent = null;

    // for group hidden
    private Boolean hidden2 = false;
    /**
     *  Child SVG Elements, only not null and good to use if current element is a group.
     */
    ArrayList<SvgElement> children = null;

    private Paint handlePaint = new Paint();

    protected static int handleRadius = 16;
    protected PointF touchedHandle;

    private static int handleStrokeWidth = 2;
    private static int handleDotRadius = 10;
    protected Paint handleFillPaint;
    protected Paint inactiveHandlePaint;
    protected ShapeEditor pageContext;

    /**
     * Return a deep copy of current SVGElement.
     *
     * @return
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly; copyFrom then rebuilds the children list so a
        // cloned group does not share its child list with the source.
        SvgElement o = (SvgElement) super.clone();
        if (o != null) {
            o.copyFrom(this);
        }
        return o;
    }

    /**
     * Create a new SvgElement which has same props won't be shared.
     *
     * @return
     */
    public SvgElement copy() {
        SvgElement svgElement = null;
        try {
            svgElement = (SvgElement) clone();
        } catch (CloneNotSupportedException ex) {
            Log.e("SvgElement", "cloneElement: ", ex);
        }

        return svgElement;
    }

    /**
     * Style, bounds and attributes are copied by reference, so the copy and the source share and
     * mutate the same objects. Only the path and children get new instances.
     */
    public void copyFrom(SvgElement source) {
        super.copyFrom(source);
        this.svgId = source.svgId;
        // uniqueId is private to this class, so it is copied here explicitly rather than relying
        // on the ShapeState copy.
        this.uniqueId = source.uniqueId;
        this.style = source.style;
        this.bounds = source.bounds;
        this.strokeColor = source.strokeColor;
        this.opacity = source.opacity;
        this.strokeCap = source.strokeCap;
        this.strokeWidth = source.strokeWidth;
        this.fillColor = source.fillColor;
        this.path = source.path == null ? null : new Path(source.path);
        this.skipDrawing = source.skipDrawing;
        if (null != source.children) {
            this.children = new ArrayList<>();
            for (SvgElement child : source.children) {
                // Each child is copied recursively and re-parented to this element, so isHidden
                // and getUniqueId on the copy resolve through the new group.
                SvgElement copyChild = child.copy();
                // The cast requires that any element with a non-null children list is an SvgGroup;
                // copying a non-group with children throws ClassCastException.
                copyChild.setParent((SvgGroup) this);
                this.children.add(copyChild);
            }
        }
        this.attributes = source.attributes; //todo clone
        this.hidden2 = source.hidden2;
    }

    /**
     * Set the parent for this SVGElement.
     * @param parent a SVGGroup of this elements.
     */
    public void setParent(SvgGroup parent) {
        this.parent = parent;
    }

    /**
     * Get current parent for this SVGElement.
     * @return
     */
    public SvgGroup getParent() {
        return this.parent;
    }

    /**
     * The element's resources are kept in the SDK's resource folder; null while no SDK runs.
     */
    public ResourceProvider getResourceProvider() {
        MxBinderSdk sdk = BinderSdkManager.getSdk();
        return sdk == null ? null : new ResourceProvider(sdk.getResourceTempFolder());
    }

    // used for hide & show group
    public void setHidden(boolean hidden) {
        // The flag is pushed down to every descendant, and isHidden also ORs in the parent chain,
        // so a child stays hidden while any ancestor is hidden.
        this.hidden2 = hidden;
        if (getChildren() != null) {
            for (SvgElement child : children) {
                child.setHidden(hidden);
            }
        }
    }

    // used for hide & show group
    public Boolean isHidden() {
        if (getParent() != null) {
            // Walks up the parent chain, so the result is true if this element or any ancestor has
            // its own flag set.
            return hidden2 || getParent().isHidden();
        } else {
            return hidden2;
        }
    }

    /**
     * Set a list of SVG elements as current SVGElement children. It is only not null and good to use if current element is a group.
     * @param children
     */
    public void setChildren(ArrayList<SvgElement> children) {
        this.children = children;
    }

    public ArrayList<SvgElement> getChildren() {
        return children;
    }

    /**
     * Give a key value pair to set current SVGElement attributes. Ref from http://www.w3schools.com/svg/svg_reference.asp
     * @param attributes svg element's attributes,a dictionary which contains key-value pair of attribute name and attribute value.
     */
    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public Map<String, String> getAttributes() {
        return this.attributes;
    }

    /**
     * SVG Id, ref from http://www.w3.org/TR/SVG/struct.html#GElement
     * @return
     */
    public String getSvgId() {
        return svgId;
    }

    public void setSvgId(String svgId) {
        this.svgId = svgId;
    }

    /**
     * Element Style, ref from http://www.w3.org/TR/SVG/struct.html#GElement
     * @return
     */
    public Style getStyle() {
        return style;
    }

    /**
     * More reference from http://www.w3schools.com/svg/svg_reference.asp
     * @return
     */
    public Integer getFillColor() {
        // An explicit fill color overrides the style's "fill" property; null means no fill, and
        // createFillPaint then returns null.
        if (fillColor != null) {
            return fillColor;
        }

        if (style != null) {
            return style.getColor("fill");
        }

        return null;
    }

    /**
     * More reference from http://www.w3schools.com/svg/svg_reference.asp
     * @param fillColor
     */
    public void setFillColor(Integer fillColor) {
        this.fillColor = fillColor;
    }

    public Integer getStrokeColor() {
        // An explicit stroke color overrides the style's "stroke" property; null means no stroke
        // is drawn and getBounds adds no stroke margin.
        if (strokeColor != null) {
            return strokeColor;
        }

        if (style != null) {
            return style.getColor("stroke");
        }

        return null;
    }

    /**
     * Stroke color of this path. All this value hint cmes from style and attribute attribute. if it is not null, it will overwrite style's color.
     * More reference from http://www.w3schools.com/svg/svg_reference.asp
     * @param strokeColor
     */
    public void setStrokeColor(Integer strokeColor) {
        this.strokeColor = strokeColor;
    }

    /**
     * OPacity for stroke color. ref from http://www.w3.org/TR/SVG/painting.html#StrokeOpacityProperty
     * More reference from http://www.w3schools.com/svg/svg_reference.asp
     * @return The opacity for stroke color.
     */
    public Integer getOpacity() {
        return opacity;
    }

    /**
     * OPacity for stroke color. ref from http://www.w3.org/TR/SVG/painting.html#StrokeOpacityProperty
     * More reference from http://www.w3schools.com/svg/svg_reference.asp
     * @param opacity
     */
    public void setOpacity(Integer opacity) {
        this.opacity = opacity;
    }

    /**
     * Stroke width, ref from http://www.w3.org/TR/SVG/painting.html#StrokeProperties
     * More reference from http://www.w3schools.com/svg/svg_reference.asp
     * @return current stroke width.
     */
    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Stroke width, ref from http://www.w3.org/TR/SVG/painting.html#StrokeProperties
     * More reference from http://www.w3schools.com/svg/svg_reference.asp
     * @param strokeWidth new value of stroke stroke width.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * Stroke line cap. ref from http://www.w3.org/TR/SVG/painting.html#StrokeLinecapProperty.
     * More reference from http://www.w3schools.com/svg/svg_reference.asp
     * @return current stroke line cap style.
     */
    public Paint.Cap getStrokeCap() {
        return strokeCap;
    }

    /**
     * Stroke line cap. ref from http://www.w3.org/TR/SVG/painting.html#StrokeLinecapProperty.
     * More reference from http://www.w3schools.com/svg/svg_reference.asp
     * @param strokeCap new stroke line cap style.
     */
    public void setStrokeCap(Paint.Cap strokeCap) {
        this.strokeCap = strokeCap;
    }

    /**
     * Element Style, ref from http://www.w3.org/TR/SVG/struct.html#GElement
     * @param style new value for the elements style.
     */
    public void setStyle(String style) {
        // Replaces the whole style by parsing the string; a null string yields an empty style, so
        // every color lookup returns null.
        this.style = new Style(style);
    }

    /**
     * A SVG path is a SVG element to describe a curve. More reference from http://www.w3.org/TR/SVG/paths.html#PathElement
     * It is must defined in Inherit class. Make sure in the implementation of this method, set the bounds value as well.
     * @param path the new path for this Element in canvas. It could be a reference from outside, or just create a new path.
     */
    public void setPath(Path path) {
        // Subclasses call this from computePath. getBounds does not call computePath again here
        // because path is already non-null.
        this.path = path;

        if (this.path != null) {
            if (bounds == null) {
                bounds = new RectF();
            }
            bounds.set(this.getBounds());
        } else {
            // When path is null and bounds was never created, there is nothing to clear.
            if (bounds != null) {
                bounds.setEmpty();
            }
        }
    }

    /**
     * Enums SVGElementType to distinguish the type of current SVGElement.
     * @return ElementType of current SVGElement.
     */
    public ElementType getType() {
        return ElementType.svgPath;
    }

    Paint createFillPaint() {
        Integer color = getFillColor();
        if (color != null) {
            Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            pathPaint.setStyle(Paint.Style.FILL);
            pathPaint.setColor(color);
            return pathPaint;

        }

        return null;
    }

    Paint createStrokePaint() {
        Integer color = getStrokeColor();
        if (color != null) {
            Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            pathPaint.setStyle(Paint.Style.STROKE);
            pathPaint.setColor(color);
            pathPaint.setStrokeWidth(strokeWidth);
            // Alpha is applied after setColor, so opacity (0 to 255) replaces the alpha byte of
            // the stroke color.
            pathPaint.setAlpha(opacity);
            pathPaint.setStrokeCap(strokeCap);
            return pathPaint;
        }

        return null;
    }

    /**
     * Refresh and update the Bounds.
     */
    public void refresh() {
        computePath();
    }

    /**
     * Get Bounds of the element
     * @return boundary of the element. It will not return null, but the rect value
     *
     */
    public android.graphics.RectF getBounds() {
        // Builds the path lazily. Subclasses whose computePath does nothing get an empty rect,
        // grown only by the stroke width.
        if (path == null) {
            computePath();
        }

        android.graphics.RectF rect = new android.graphics.RectF();
        if (path != null) {
            path.computeBounds(rect, true);
        }

        // The stroke straddles the outline, so the rect grows by the full stroke width on each
        // side. Width 4 turns a 10x10 rect into 18x18.
        if (this.getStrokeColor() != null) { // inset for strock
            float stroke = this.getStrokeWidth();
            rect.inset(-stroke, -stroke);
        }

        return rect;
    }

    public Rect getDirtyRect() {
        android.graphics.Rect dirtyRect = new android.graphics.Rect();
        this.getBounds().roundOut(dirtyRect);
        // Pads the rounded-out bounds so handles drawn at the corners are also repainted.
        // handleRadius 16 at scale 1.5 gives a padding of 25.
        int circleRadius = Math.round(handleRadius * scale) + 1;
        dirtyRect.left -= circleRadius;
        dirtyRect.top -= circleRadius;
        dirtyRect.right += circleRadius;
        dirtyRect.bottom += circleRadius;

        return dirtyRect;
    }

    public void setScale(float scale) {
        this.scale = scale;
        // The stroke width is multiplied, not replaced, so calling this twice with 2 makes the
        // width four times the original.
        strokeWidth *= scale;
    }

    /**
     * Check if current Drawable, in other words, if you need call draw in current element.
     * @return true if it is current SVGElement drawable, false not.
     */
    public boolean isDrawable() {
        // Selected elements are skipped here, so they are drawn separately. SvgGroup clears the
        // flag briefly to draw selected children.
        return !isSelected() && !skipDrawing;
    }

    private float distance(PointF p1, PointF p2) {
        return (float) Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
    }

    /**
     * Check if point which location is x, y is in the range of element boundary, in other words, check the element
     * @param x point x
     * @param y point y
     * @return true if point is in this element, false if point is outside element.
     */
    public boolean containsPoint(float x, float y) {
        android.graphics.RectF bounds = this.getBounds();
        return bounds.contains(x, y);
    }

    /**
     * Select handle from x y position.
     * @param point position of the selectHandle.
     * @return true if user touch current handle, other wise false.
     */
    public boolean selectHandle(PointF point) {
        List<PointF> handles = getHandles();
        if (handles == null) {
            return false;
        }

        for (PointF pt : handles) {
            float distance = distance(point, pt);
            // The hit radius is twice the drawn radius: with handleRadius 16, a touch within 32
            // units picks the handle. The first handle in list order wins.
            if (distance <= handleRadius * 2) // hotspot is bigger than the circle
            {
                // Keeps the handle instance from getHandles; subclasses match it against their
                // current corners in moveHandle.
                touchedHandle = pt;
                return true;
            }
        }

        return false;
    }

    /**
     * @see SvgElement#drawContent(Canvas)
     * @param canvas parameter to draw current object on it.
     */
    public void draw(Canvas canvas) {
        this.drawContent(canvas);
        drawHandles(canvas);
    }

    protected void drawHandles(Canvas canvas) {
        // Draw circles to strength
        List<PointF> handles = getHandles();
        if (handles != null) {
            for (PointF handle : handles) {

                handlePaint.setAntiAlias(true);
                handlePaint.setAlpha(200);

                handlePaint.setStyle(Paint.Style.STROKE);
                handlePaint.setColor(Color.BLUE);
                handlePaint.setStrokeWidth(handleStrokeWidth * scale);
                // The handle is drawn as a blue ring, then a white disc inset by the stroke width,
                // then a smaller blue dot, all in that order on one reused Paint.
                canvas.drawCircle(handle.x, handle.y, handleRadius * scale, handlePaint);

                handlePaint.setStyle(Paint.Style.FILL);
                handlePaint.setColor(Color.WHITE);
                canvas.drawCircle(handle.x, handle.y, (handleRadius - handleStrokeWidth) * scale, handlePaint);

                handlePaint.setStyle(Paint.Style.FILL);
                handlePaint.setColor(Color.BLUE);
                canvas.drawCircle(handle.x, handle.y, handleDotRadius * scale, handlePaint);
            }
        }
    }

    @Override
    public String toString() {
        return "uniqueId = " + getUniqueId() + ", " + this.getType();
    }

    protected Paint getHandleFillPaint() {
        if (handleFillPaint == null) {
            handleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            handleFillPaint.setStyle(Paint.Style.FILL);
            handleFillPaint.setColor(Color.CYAN);
        }

        return handleFillPaint;
    }

    public abstract ShapeDrawTool getAnnotationType();

    protected Paint getInactiveHandlePaint() {
        if (inactiveHandlePaint == null) {
            inactiveHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            inactiveHandlePaint.setStyle(Paint.Style.FILL);
            inactiveHandlePaint.setColor(Color.GRAY);
            inactiveHandlePaint.setAlpha(127);
        }

        return inactiveHandlePaint;
    }

    public void setPageContext(ShapeEditor pageContext) {
        this.pageContext = pageContext;
        if (children != null) {
            for (SvgElement child : children) {
                child.setPageContext(pageContext);
            }
        }
    }

    /**
     * Number of children that have finished processing.
     */
    int completedChildCount = 0;

    /**
     * Process children for all childs in this element.
     */
    public void processChildren(ApiCallbacks.ResultCallback<Void> callback) {
        // An element with no children reports success right away, so leaves end the recursion.
        if (children == null || children.size() <= 0) {
            callback.onSuccess(null);
            return;
        }

        // The counter is reset before any child is started. A child that completes synchronously
        // increments it during this loop.
        completedChildCount = 0;
        ChildCompletionCallback childCallback = new ChildCompletionCallback(SvgElement.this, callback);
        for (SvgElement child : children) {
            child.processChildren(childCallback);
        }
    }


    private String uniqueId;

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getUniqueId() {
        String uniqueId = this.uniqueId;
        // Elements with no id of their own inherit the nearest ancestor's id.
        if (uniqueId == null && getParent() != null) {
            uniqueId = getParent().getUniqueId();
        }

        return uniqueId;
    }




    public void translate(float offsetX, float offsetY) { }
    public void setHandleIndex(int index) { }
    public void moveHandle(float x, float y) { }
    public void drawContent(Canvas canvas) { }
    public List<PointF> getHandles() { return null; }
    public int getHandleCount() { return 0; }
    public void setRotation(float rotation) { }
    public void computePath() { }
    public void scaleFromCenter(float scale) { }
    public void rotate(int degrees) { }
    public boolean isSelectable() { return true; }

    public String getStyleString() {
        return "";
    }
    public String getAttributesString() {
        return "";
    }
    public String toSvgString() {
        return "";
    }

    public boolean isValid() {
        return true;
    }

    public static class Style implements Serializable {
        HashMap<String, String> properties = new HashMap<>();

        private Style(String style) {
            if (style == null) return;

            // Splits declarations on ';' and accepts either "key:value" or "key=value". Pairs with
            // a colon or equals sign inside the value are dropped.
            String[] components = style.split(";");
            for (String component : components) {
                String[] pair = component.split(":");
                if (pair.length == 2) {
                    properties.put(pair[0].trim(), pair[1].trim());
                } else {
                    pair = component.split("=");
                    if (pair.length == 2) {
                        properties.put(pair[0].trim(), pair[1].trim());
                    }

                }
            }
        }

        public String getProperty(String key) {
            return properties.get(key);
        }

        /**
         * Return the color with the given key. The color code value can in form of #FFFFFF or rgb(255, 255, 255)
         *
         * @param key
         * @return
         */
        public Integer getColor(String key) {
            String color = properties.get(key);
            if (color == null) return null;

            // Hex code
            if (color.startsWith("#")) {

                try {
                    // A six-digit hex value has no alpha byte, so ensureAlpha makes it opaque.
                    // "#ff0000" gives 0xFFFF0000. Eight-digit values above 0x7FFFFFFF overflow
                    // parseInt and return null.
                    return ensureAlpha(Integer.parseInt(color.substring(1), 16));
                } catch (NumberFormatException nfe) {
                    return null;
                }

            }

            // rgb form
            if (color.startsWith("rgb(")) {
                color = color.substring(4);
                color = color.replace(")", "").replace(" ", "").replace("\t", "").replace("\n", "");

                try {
                    String[] components = color.split(",");
                    if (components.length != 3) return null;
                    // Channels are shifted, not clamped, so a component above 255 spills into the
                    // next channel.
                    return ensureAlpha(Integer.parseInt(components[0], 10) << 16 | Integer.parseInt(components[1], 10) << 8 | Integer.parseInt(components[2], 10));
                } catch (NumberFormatException nfe) {
                    return null;
                }
            }

            // rgba form
            if (color.startsWith("rgba(")) {
                color = color.substring(5);
                color = color.replace(")", "").replace(" ", "").replace("\t", "").replace("\n", "");
                try {
                    String[] components = color.split(",");
                    if (components.length != 4) return null;
                    // The fourth component is an integer alpha from 0 to 255 shifted into the top
                    // byte. It is not a 0 to 1 fraction, and zero is kept as fully transparent.
                    return Integer.parseInt(components[0], 10) << 16 | Integer.parseInt(components[1], 10) << 8 | Integer.parseInt(components[2], 10) | Integer.parseInt(components[3], 10) << 24;
                } catch (NumberFormatException nfe) {
                    return null;
                }
            }

            return null;
        }

        private Integer ensureAlpha(int colorValue) {
            // An alpha byte of 0 is taken as "no alpha given", so an explicitly transparent hex
            // color also comes out opaque.
            if ((colorValue & 0xFF000000) == 0x00000000) colorValue |= 0xFF000000;
            return colorValue;
        }

        public static String toRgbString(Integer colorValue) {
            // A null color is written as black.
            if (colorValue == null)
                return "rgb(0,0,0)";

            int red = Color.red(colorValue);
            int green = Color.green(colorValue);
            int blue = Color.blue(colorValue);

            return String.format(Locale.US, "rgb(%d,%d,%d)", red, green, blue);
        }

    }


}
