/*
 * A text box annotation. It holds the box, the font settings and the text, draws the text wrapped
 * to the box width with StaticLayout, and writes it out as an SVG textArea element with the text
 * escaped. prepareTextPaint sets the typeface, size, color and stroke flag on a reused TextPaint,
 * and drawContent calls it first on every draw. The path is just the box rectangle. draw and
 * drawHighlight use the element's bounds to paint a translucent gray rounded rectangle over the
 * box. toAnnotation and fromAnnotation move the style to and from a TagData.
 */
package com.quabeza;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.annotation.model.TagData;

import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class TextShape extends SvgElement {
    /**
     * x and y are the box's top-left corner. width is also the width the text wraps at.
     */
    float x;
    float y;
    float width;
    float height;
    String fontFamily = null;
    String textAlign = null;
    String fontWeight = null;
    String fontStyle = null;

    /**
     * Raw stored size. getFontSize returns 13 when it is zero or below.
     */
    float fontSize;
    String text = null;
    /**
     * Made once and reused. prepareTextPaint sets all of its settings again before each draw.
     */
    private TextPaint textPaint;
    /**
     * Set only by prepareTextPaint. It is true when there is a stroke color and the stroke width
     * is positive.
     */
    private boolean hasStroke;
    private Layout.Alignment layoutAlignment = Layout.Alignment.ALIGN_NORMAL;
    /**
     * Made lazily once. It keeps the stroke width from its first use, so later stroke changes do
     * not reach it.
     */
    private Paint highlightPaint;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void copyFrom(SvgElement obj) {
        super.copyFrom(obj);
        // Throws ClassCastException if obj is not a TextShape. The paints and hasStroke are not
        // copied, and prepareTextPaint rebuilds them on the next draw.
        TextShape shape = (TextShape) obj;
        this.x = shape.x;
        this.y = shape.y;
        this.width = shape.width;
        this.height = shape.height;
        this.fontFamily = shape.fontFamily;
        this.textAlign = shape.textAlign;
        this.layoutAlignment = shape.layoutAlignment;
        this.fontWeight = shape.fontWeight;
        this.fontStyle = shape.fontStyle;
        this.fontSize = shape.fontSize;
        this.text = shape.text;
    }

    @Override
    public ElementType getType() {
        return ElementType.svgText;

    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        // null becomes "start". Then start maps to NORMAL, center to CENTER, and right or end to
        // OPPOSITE. Only "end" is matched ignoring case. An unknown value such as "left" keeps the
        // alignment that was there before.
        this.textAlign = textAlign;
        if (this.textAlign == null) {
            this.textAlign = "start";
        }
        if (this.textAlign == null) {
            layoutAlignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (this.textAlign.equals("start")) {
            layoutAlignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (this.textAlign.equals("center")) {
            layoutAlignment = Layout.Alignment.ALIGN_CENTER;
        } else if (this.textAlign.equals("right")) {
            layoutAlignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else if (this.textAlign.equalsIgnoreCase("end")) {
            layoutAlignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
    }

    public void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }

    public String getFontStyle() {
        return fontStyle;
    }

    public void setFontWeight(String fontWeight) {
        this.fontWeight = fontWeight;
    }

    public String getFontWeight() {
        return fontWeight;
    }

    public float getFontSize() {
        // The getter gives 13 for a size of zero or below, while setFontSize stores 20 instead. So
        // the 13 shows only when the field reaches zero some other way, such as setScale(0).
        if (fontSize <= 0.0f)
            return 13;
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
        if (this.fontSize <= 0.0f) {
            this.fontSize = 20;
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getStyleString() {
        StringBuffer sb = new StringBuffer();
        String strokeColorString = "none";
        // Stroke is written only when the width is positive and the color is set.
        // Integer.MIN_VALUE counts as no color, as it does in fromAnnotation.
        if (getStrokeWidth() > 0 && getStrokeColor() != null && getStrokeColor() != Integer.MIN_VALUE)
            strokeColorString = SvgElement.Style.toRgbString(getStrokeColor());
        // The fill is always written, because getFillColor falls back to black. Font size is
        // truncated to an int, and opacity is scaled from 0–255 down to 0–1.
        sb.append(String.format(Locale.US, "style=\"fill:%s;stroke:%s;stroke-opacity:%f;font-family:%s;font-weight:%s;font-style:%s;font-size:%d;text-align:%s\"", SvgElement.Style.toRgbString(getFillColor()),
                strokeColorString, getOpacity() / 255.0f, getFontFamily(), getFontWeight(), getFontStyle(), (int) getFontSize(), getTextAlign()));
        return sb.toString();
    }

    @Override
    public String getAttributesString() {
        if (attributes == null || attributes.size() == 0)
            return "";
        // These keys are removed from the map itself, for good, because toSvgString writes the
        // geometry from the fields.
        attributes.remove("x");
        attributes.remove("y");
        attributes.remove("width");
        attributes.remove("height");

        if (attributes.size() == 0)
            return "";
        Boolean firstPair = true;
        StringBuffer sb = new StringBuffer();

        // Each pair ends with a space, and the first pair also starts with one, giving for example
        // " id=\"a\" fill=\"b\" ".
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (firstPair) {
                firstPair = false;
                sb.append(String.format(Locale.US, " %s=\"%s\" ", key, value));
            } else {
                sb.append(String.format(Locale.US, "%s=\"%s\" ", key, value));
            }
        }
        return sb.toString();
    }

    @Override
    public String toSvgString() {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format(Locale.US, "<textArea x=\"%d\" y=\"%d\" width=\"%d\" height=\"%d\" ", (int) x, (int) y, (int) width, (int) height));
        sb.append(getStyleString());
        String attribute = getAttributesString();
        if (attribute.length() > 0) {
            sb.append(" ").append(attribute);
        }
        sb.append(">");
        String realText = getText();

        if (!TextUtils.isEmpty(realText)) {
            // XML escaping keeps characters such as < and & in the text from breaking the element.
            sb.append(StringEscapeUtils.escapeXml(realText));
        }
        sb.append("</textArea>");
        return sb.toString();
    }

    @Override
    public void computePath() {
        if (this.path == null)
            this.path = new Path();
        else
            this.path.rewind();
        // The path is only the text box rectangle, drawn counterclockwise. It is used for the
        // bounds and the highlight, not for the glyphs.
        this.path.addRect(x, y, x + width, y + height, Path.Direction.CCW);
        setPath(this.path);
    }

    public boolean isBold() {
        // Matched ignoring case, so the lowercase "bold" written by fromAnnotation is detected.
        return "Bold".equalsIgnoreCase(fontWeight);
    }

    public boolean isItalic() {
        return "italic".equalsIgnoreCase(fontStyle);
    }

    @Override
    public void drawContent(Canvas canvas) {
        // Runs before the early returns, so textPaint exists even when nothing is drawn.
        prepareTextPaint();
        if (!isDrawable()) return;
        // StaticLayout wraps to (int) width, so a box with no positive width is skipped.
        if (width <= 0.0f)
            return;
        if (TextUtils.isEmpty(text)) return;
        if (this.path == null)
            computePath();
        if (path.isEmpty())
            return;
        // The stroke pass is drawn first and the fill pass second, so the fill glyphs lie over the
        // inner half of the outline. Each pass builds its own layout.
        if (hasStroke) {
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(getStrokeWidth());
            textPaint.setColor(getStrokeColor());
            StaticLayout staticLayout = new StaticLayout(text, textPaint, (int) width, layoutAlignment, 1.0f, 0.0f, true);
            canvas.save();
            // StaticLayout draws from (0,0), so the canvas is moved to the box corner and then
            // restored.
            canvas.translate(x, y);
            staticLayout.draw(canvas);
            canvas.restore();
        }

        canvas.save();
        textPaint.setStyle(Paint.Style.FILL);
        // getFillColor never returns null here, so setColor always gets a value.
        textPaint.setColor(getFillColor());
        StaticLayout staticLayout = new StaticLayout(text, textPaint, (int) width, layoutAlignment, 1.0f, 0.0f, true);
        canvas.translate(x, y);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    private void prepareTextPaint() {
        if (textPaint == null)
            textPaint = new TextPaint();
        // Despite the name, this holds Typeface style flags. Bold and italic together give
        // BOLD_ITALIC.
        int alignFlag = 0;
        if (isBold() && isItalic())
            alignFlag = Typeface.BOLD_ITALIC;
        else if (isBold())
            alignFlag = Typeface.BOLD;
        else if (isItalic())
            alignFlag = Typeface.ITALIC;

        // Reset on every call, so clearing the stroke turns the outline pass off on the next draw.
        hasStroke = false;

        Integer finalColor = getFillColor();
        if (finalColor == null)
            finalColor = getStrokeColor();
        if (finalColor != null)
            textPaint.setColor(finalColor);
        Integer strokeColor = getStrokeColor();
        if (strokeColor != null && getStrokeWidth() > 0)
            hasStroke = true;

        // With no family, only the style flags on the default typeface are used. With a named
        // family, fake bold and a -0.25 skew are also applied, so the style shows even when the
        // font has no bold or italic variant.
        if (this.fontFamily == null || this.fontFamily.equals("")) {
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, alignFlag));
            textPaint.setFakeBoldText(false);
            textPaint.setTextSkewX(0f);
        } else {
            Typeface typeFace = Typeface.create(this.fontFamily, alignFlag);
            textPaint.setTypeface(typeFace);
            textPaint.setFakeBoldText(isBold());
            textPaint.setTextSkewX(isItalic() ? -0.25f : 0f);
        }
        // getFontSize is used, so a size of zero or below still lays out at 13.
        textPaint.setTextSize(getFontSize());
        textPaint.setAntiAlias(true);
    }

    @Override
    public void translate(float dx, float dy) {
        x += dx;
        y += dy;
        computePath();
    }


    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        x *= scale;
        y *= scale;
        width *= scale;
        height *= scale;
        // The raw field is scaled, so 12 at scale 1.5 becomes 18. A size of 0 stays 0 and is read
        // back as 13.
        fontSize *= scale;
        computePath();
    }

    private Paint getHighlightPaint() {
        if (highlightPaint == null) {
            highlightPaint = new Paint();
            highlightPaint.setAntiAlias(true);
            highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            highlightPaint.setStrokeWidth(getStrokeWidth());
            highlightPaint.setColor(Color.GRAY);
            highlightPaint.setAlpha(64);
        }
        return highlightPaint;
    }

    @Override
    public void draw(Canvas canvas) {
        // The highlight is painted after the content, so the gray overlay sits on top of the text.
        drawContent(canvas);
        canvas.drawRoundRect(getBounds(), 20f, 20f, getHighlightPaint());
    }

    public void drawHighlight(Canvas canvas) {
        // The path is rebuilt first, so the highlight follows the current box even if no draw has
        // happened since it moved.
        computePath();
        canvas.drawRoundRect(getBounds(), 20f, 20f, getHighlightPaint());
    }

    @Override
    public boolean isSelectable() {
        // Only a shape with non-empty text can be selected.
        return !TextUtils.isEmpty(text);
    }

    @Override
    public ShapeDrawTool getAnnotationType() {
        return ShapeDrawTool.Text;
    }

    public Typeface getTypeface() {
        // Builds a full TagData just to ask it for the typeface from the current font settings.
        return toAnnotation().getTypeface();
    }

    public TagData toAnnotation() {
        TagData tag = new TagData();
        tag.fillColor = getFillColor();
        tag.strokeColor = getStrokeColor();
        tag.bold = isBold();
        tag.italic = isItalic();
        tag.fontFamily = fontFamily;
        tag.fontSize = getFontSize();
        // A null alignment becomes "center" here. setTextAlign would have turned null into
        // "start", so the stored value and the tag can differ.
        tag.textAlign = textAlign == null ? "center" : textAlign;
        tag.strokeWidth = getStrokeWidth();
        return tag;
    }

    public void fromAnnotation(TagData tag) {
        setFillColor(tag.fillColor);
        // Integer.MIN_VALUE in the tag counts as no stroke color, the same rule getStyleString
        // uses.
        if (tag.strokeColor != null && tag.strokeColor.intValue() != Integer.MIN_VALUE) {
            setStrokeColor(tag.strokeColor);
        } else {
            setStrokeColor(null);
        }
        // Writes "bold" or "normal", which isBold reads ignoring case. Italic follows the same
        // pattern.
        setFontWeight(tag.bold ? "bold" : "normal");
        setFontStyle(tag.italic ? "italic" : "normal");
        // A tag size of zero or below is stored as 20.
        setFontSize(tag.fontSize);
        setFontFamily(tag.fontFamily);
        setTextAlign(tag.textAlign);
        setStrokeWidth(tag.strokeWidth);
    }

    @Override
    public Integer getFillColor() {
        // A missing fill comes back as opaque black, so text always has a fill color.
        return super.getFillColor() == null ? Color.BLACK : super.getFillColor();
    }
}
