/*
 * Draws an SVG elliptical arc from the path's current point to (x, y). appendTo finds the
 * ellipse's centre and angles from the two end points, radii, rotation and flags. It draws the arc
 * around the origin, then rotates and moves it into place.
 */
package com.quabeza;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Elliptical arc to (x, y), as in SVG: radii, x-axis rotation in degrees and the two flags.
 */
public class ArcSegment extends PathSegment {
    private final float rx, ry, rotation;
    private final boolean largeArc, sweep;

    public ArcSegment(float x, float y, float rx, float ry, float rotation, boolean largeArc, boolean sweep) {
        super(x, y);
        this.rx = rx;
        this.ry = ry;
        this.rotation = rotation;
        this.largeArc = largeArc;
        this.sweep = sweep;
    }

    public SegmentType getType() {
        return SegmentType.arcTo;
    }

    /** Converts the end-point form to centre form (SVG 1.1 appendix F.6.5) and draws the arc. */
    void appendTo(Path path, float fromX, float fromY) {
        double a = Math.abs(rx), b = Math.abs(ry), phi = Math.toRadians(rotation);
        // A zero radius, on either axis, gives a straight line to the end point.
        if (a == 0 || b == 0) {
            path.lineTo(x, y);
            return;
        }
        double cos = Math.cos(phi), sin = Math.sin(phi);
        // Takes half the chord from end to start and turns it into the ellipse's own axes.
        double dx = (fromX - x) / 2, dy = (fromY - y) / 2;
        double x1 = cos * dx + sin * dy, y1 = -sin * dx + cos * dy;
        double scale = x1 * x1 / (a * a) + y1 * y1 / (b * b);
        // A scale above 1 means the radii cannot reach both points, so both grow until the ellipse
        // just fits. With a = b = 1 and start and end 4 apart on x, x1 = 2 and scale = 4, so the
        // radii become 2 and the centre is the midpoint.
        if (scale > 1) {
            a *= Math.sqrt(scale);
            b *= Math.sqrt(scale);
        }
        double num = a * a * b * b - a * a * y1 * y1 - b * b * x1 * x1;
        // Math.max stops rounding from taking the root of a negative. The sign picks which of the
        // two possible centres is used: negative when both flags match.
        double k = Math.sqrt(Math.max(0, num / (a * a * y1 * y1 + b * b * x1 * x1))) * (largeArc == sweep ? -1 : 1);
        double cx1 = k * a * y1 / b, cy1 = -k * b * x1 / a;
        double start = Math.atan2((y1 - cy1) / b, (x1 - cx1) / a);
        double sweepAngle = Math.atan2((-y1 - cy1) / b, (-x1 - cx1) / a) - start;
        // With sweep set the angle must be positive, and with it clear negative; a full turn keeps
        // the same end point but changes the direction.
        if (sweep && sweepAngle < 0) sweepAngle += 2 * Math.PI;
        if (!sweep && sweepAngle > 0) sweepAngle -= 2 * Math.PI;
        double cx = cos * cx1 - sin * cy1 + (fromX + x) / 2, cy = sin * cx1 + cos * cy1 + (fromY + y) / 2;
        Path arc = new Path();
        // Drawn on the unrotated ellipse around the origin, so the matrix below must rotate first
        // and only then translate to the centre.
        arc.arcTo(new RectF((float) -a, (float) -b, (float) a, (float) b), (float) Math.toDegrees(start), (float) Math.toDegrees(sweepAngle), true);
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.setRotate(rotation);
        m.postTranslate((float) cx, (float) cy);
        arc.transform(m);
        path.addPath(arc);
        path.lineTo(x, y);
    }
}
