/*
 * Models an SVG image with a position, a size and a rotation about its centre, whose pixels come
 * from a local file resolved from its href. Each geometry change (translate, setScale,
 * scaleFromCenter, rotate) first updates the position or size, then recomputes the centre, then
 * rebuilds the outline path. Drawing resolves the file through a resource provider, decodes it,
 * and draws it rotated about the centre. The decoded bitmap is kept only while the element is
 * selected. processChildren fetches the local path asynchronously, and toSvgString writes the
 * element out as an image tag.
 */
package com.quabeza;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class SvgImageElement extends SvgElement {
    /**
     * Kept in sync with posX, posY, width and height only by updateCenter, which the geometry
     * methods call; the plain setters leave it stale.
     */
    private PointF center = new PointF();
    private float posX;
    private float posY;
    private float width;
    private float height;
    private int rotation;
    /**
     * Holds the decoded bitmap only while the element is selected, so drawing can reuse it;
     * otherwise it is null and each draw decodes the file again.
     */
    private Bitmap bitmap = null;
    private String href;
    private Paint paint = new Paint();

    // local file path of the image referenced by href
    String imagePath;

    public SvgImageElement() {
        super();
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void copyFrom(SvgElement other) {
        super.copyFrom(other);

        // Callers must pass another SvgImageElement, or this cast throws ClassCastException.
        SvgImageElement image = (SvgImageElement) other;
        this.posX = image.posX;
        this.posY = image.posY;
        this.width = image.width;
        this.height = image.height;
        this.rotation = image.rotation;
        // The center is copied into a new object, so updateCenter on one element leaves the other's.
        this.center = new PointF(image.center.x, image.center.y);
        this.href = image.href;
        this.imagePath = image.imagePath;
    }

    @Override
    public ElementType getType() {
        return ElementType.svgImage;
    }

    public float getPosX() {
        return posX;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public PointF getCenter() {
        return center;
    }

    public void setCenter(PointF center) {
        this.center = center;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setImagePath(String path) {
        this.imagePath = path;
    }

    @Override
    public boolean canCombine(ArrayList<String> audioids, ArrayList<String> audioPaths) {
        if (audioids == null || audioPaths == null) {
            return false;
        }
        if (this.imagePath == null || this.href == null) {
            return false;
        }
        File f = new File(this.imagePath);
        if (f.exists()) {
            audioids.add(this.href);
            audioPaths.add(this.imagePath);
        }
        return true;
    }

    @Override
    public void translate(float dx, float dy) {
        posX += dx;
        posY += dy;
        updateCenter();
        computePath();
    }


    @Override
    public String getAttributesString() {
        if (attributes == null || attributes.size() == 0)
            return "";

        // These keys are written explicitly by toSvgString, so they are removed here to avoid
        // duplicates; this changes the shared attributes map itself.
        attributes.remove("x");
        attributes.remove("y");
        attributes.remove("width");
        attributes.remove("height");
        attributes.remove("preserveAspectRatio");
        attributes.remove("transform");
        attributes.remove("xlink:href");

        if (attributes.size() == 0) {
            return "";
        }
        Boolean first = true;
        StringBuffer sb = new StringBuffer();
        Iterator<Map.Entry<String, String>> it = attributes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> item = it.next();
            String key = item.getKey();
            String value = item.getValue();
            // Only the first pair gets a leading space, and every pair ends with a space, e.g.
            // {a=1, b=2} gives " a=\"1\" b=\"2\" ".
            if (first) {
                first = false;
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
        // Each float is truncated to int, so posX 10.9 is written as x="10". The rotation pivot is
        // the stored centre, so it is correct only if updateCenter has run since the last geometry
        // change.
        sb.append(String.format(Locale.US,
                "<image x=\"%d\" y=\"%d\" width=\"%d\" height=\"%d\" preserveAspectRatio=\"none\" transform=\"rotate(%d, %d, %d)\" ",
                (int)posX, (int)posY, (int)width, (int)height, rotation, (int)center.x, (int)center.y));

        sb.append(getStyleString());
        sb.append("xlink:href=\"");
        sb.append(href);
        sb.append("\"");

        // toSvgString has already removed the keys it writes itself, so only extra attributes come
        // back here.
        String attributeString = getAttributesString();
        if (attributeString.length() > 0) {
            sb.append(" ");
            sb.append(attributeString);
        }
        sb.append("/>");

        return sb.toString();
    }

    @Override
    public void computePath() {
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }
        // The path is the axis-aligned box of the rotated image, recentred on the unrotated
        // centre. The matrix rotates about the origin, so only the width and height of the mapped
        // rect are used. For example, width 100, height 50 and rotation 90 give a 50 by 100 box
        // with the same centre.
        RectF bound = new RectF(posX, posY, posX + width, posY + height);
        PointF center = new PointF(bound.centerX(), bound.centerY());
        Matrix matrix = new Matrix();
        matrix.postRotate(getRotation());
        matrix.mapRect(bound);
        float boundWidth = bound.width();
        float boundHeight = bound.height();
        bound.left = center.x - boundWidth / 2;
        bound.right = bound.left + boundWidth;
        bound.top = center.y - boundHeight / 2;
        bound.bottom = bound.top + boundHeight;
        path.addRect(bound, Path.Direction.CCW);
        setPath(path);
    }

    @SuppressLint("NewApi")
    public boolean isFilePresent(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        } else {
            File file = new File(fileName);
            return file.exists();
        }
    }

    @Override
    public void drawContent(Canvas canvas) {
        drawImage(canvas, false, null);
    }

    private void drawImage(Canvas canvas, boolean isHighlighted, Paint paint) {
        if (canvas == null) {
            return;
        }

        // When there is no usable local file, the path is asked for by href, first from this
        // element's resource provider and then from the parent's.
        if (imagePath == null || !isFilePresent(imagePath)) {
            if (getResourceProvider() != null) {
                imagePath = getResourceProvider().getLocalPath(href);
            } else if (getParent() != null && getParent().getResourceProvider() != null) {
                imagePath = getParent().getResourceProvider().getLocalPath(href);
            }
        }


        // If the file is still missing, the method returns before canvas.save, so nothing is drawn
        // and there is no save to balance.
        if (!isFilePresent(imagePath)) {
            if (!isFilePresent(imagePath)) {
                return;
            }
        }

        // save and restore bracket the translate and rotate below, so later drawing on this canvas
        // is not left rotated.
        canvas.save();
        if (imagePath != null) {
            Bitmap bmp;
            if (bitmap != null) {
                bmp = bitmap;
            } else {
                bmp = BitmapFactory.decodeFile(imagePath);
            }
            if (bmp != null) {
                Rect srcRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
                // The destination rect is relative to the centre, because the canvas is then moved
                // to the centre and rotated there. For example, pos (10,20), size 100x50 and
                // centre (60,45) give the rect (-50,-25,50,25).
                Rect destRect = new Rect((int) (posX - getCenter().x), (int) (posY - getCenter().y), (int) getWidth() + (int) (posX - getCenter().x), (int) getHeight() + (int) (posY - getCenter().y));
                canvas.translate(getCenter().x, getCenter().y);
                canvas.rotate(getRotation());
                if (isHighlighted) {
                    // The highlight is a rect 5 px larger on every side, drawn under the bitmap
                    // with the caller's paint, so it shows as a border.
                    canvas.drawRect(destRect.left - 5, destRect.top - 5, destRect.right + 5, destRect.bottom + 5, paint);
                }
                canvas.drawBitmap(bmp, srcRect, destRect, this.paint);

                // keep the decoded bitmap while selected
                if (isSelected()) {
                    if (this.bitmap != bmp) {
                        this.bitmap = bmp;
                    }
                }

                // A bitmap decoded just for this draw, and not cached, is recycled at once to free
                // its pixels.
                if (this.bitmap != bmp) {
                    if (bmp != null && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                }
            }
        }

        canvas.restore();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // Deselecting frees the cached bitmap, so later draws decode from file again.
        if (!selected) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }
    }

    @Override
    public void setScale(float scale) {
        // Scales about the canvas origin, so the position moves as well as the size.
        posX *= scale;
        posY *= scale;
        width *= scale;
        height *= scale;
        updateCenter();
        computePath();
    }

    @Override
    public void scaleFromCenter(float scale) {
        // Keeps the centre fixed: with width 100 and scale 2, delta is 1, posX moves left by 50
        // and width becomes 200, so posX + width/2 is unchanged.
        float delta = scale - 1;
        posX -= width * delta / 2;
        posY -= height * delta / 2;
        width *= scale;
        height *= scale;
        updateCenter();
        computePath();
    }

    @Override
    public void rotate(int degrees) {
        // Positive degrees lower the stored rotation; the same value drives both the canvas rotate
        // and the SVG rotate().
        rotation -= degrees;
        updateCenter();
        computePath();
    }

    private void updateCenter() {
        center.x = posX + width / 2;
        center.y = posY + height / 2;
    }

    public void drawHighlighted(Canvas canvas, Paint p) {
        drawImage(canvas, true, p);
    }

    @Override
    public void draw(Canvas canvas) {
        // Regular drawing always goes through the highlighted path, framing the image with the
        // handle fill paint.
        drawImage(canvas, true, getHandleFillPaint());
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public ShapeDrawTool getAnnotationType() {
        return ShapeDrawTool.Image;
    }

    @Override
    public void processChildren(final com.belrazo.binder.meet.ApiCallbacks.ResultCallback<Void> callback) {
        // With no page context nothing is fetched and the callback is never called. Otherwise
        // ImageLoadCallback stores the fetched path and then signals the callback.
        if (pageContext != null)
            pageContext.fetchResourcePath(getUniqueId(), href, new ImageLoadCallback(this, callback));
    }

    /**
     * Builds a SignatureShape and copies this element's state into it through copyFrom.
     */
    public SignatureShape snapshot() {
        SignatureShape ret = new SignatureShape();
        ret.copyFrom(this);
        return ret;
    }
}
