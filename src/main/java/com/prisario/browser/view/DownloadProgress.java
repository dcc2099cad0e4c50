/*
 * Keeps only a status code and a progress fraction; the setters invalidate, and onDraw rebuilds
 * the picture each time. The ring is fitted into the square between the paddings, the arc and sign
 * are red for an error and blue otherwise, and the sign is chosen by state. The paints, rect and
 * path are reused across draws.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round button at the end of a download row. It shows what a tap does for the download's
 * status (the same codes as {@link model.DownloadInfo#status}): 1 waiting and 2 loading show a
 * pause sign inside a ring (2 with its progress arc), 0 and 3 paused show a start arrow, 4 error
 * shows a retry mark, 5 finished shows nothing.
 */
public class DownloadProgress extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint signPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared bounds of the ring and the progress arc, reset on every draw.
     */
    private final RectF arcRect = new RectF();
    /**
     * Reused for the triangle and the arrow head; reset before each shape.
     */
    private final Path path = new Path();

    /**
     * Starts at 0, so a fresh view shows the start arrow.
     */
    private int state = 0;
    private float progress = 0f;

    public DownloadProgress(Context context) {
        this(context, null);
    }

    public DownloadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 2 dp stroke, 6 px at density 3.
        float stroke = 2f * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        // A faint translucent grey ring that forms the track under the arc.
        ringPaint.setColor(0x33888888);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xff2196f3);
        signPaint.setStyle(Paint.Style.FILL);
        signPaint.setColor(0xff2196f3);
    }

    /**
     * Sets the download status the button shows; see the class comment for the codes.
     */
    public void setState(int state) {
        // Repaints only on a change, so repeated updates with the same status cause no redraw.
        if (this.state != state) {
            this.state = state;
            invalidate();
        }
    }

    public int getState() {
        return state;
    }

    /**
     * Sets the part done, 0 to 1; values outside are clamped.
     */
    public void setProgress(float progress) {
        // Unlike setState, this always invalidates; -0.2 becomes 0 and 1.5 becomes 1.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == 5) {
            return;
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        // Nothing is drawn when the padding leaves no room.
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        // Inset by a whole stroke width, so the stroke, which straddles the path, stays clear of
        // the edges: size 48 with stroke 6 gives radius 18.
        float radius = size / 2f - ringPaint.getStrokeWidth();
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(arcRect, ringPaint);
        // Error (4) draws red and every other state blue; both paints are recoloured on each draw
        // because the state may have changed.
        int color = state == 4 ? 0xffde2424 : 0xff2196f3;
        arcPaint.setColor(color);
        signPaint.setColor(color);
        if (state == 2) {
            // Starts at 270 degrees, the top, and sweeps clockwise: progress 0.25 draws a quarter
            // circle ending at the right edge.
            canvas.drawArc(arcRect, 270f, 360f * progress, false, arcPaint);
        }
        // The sign's half-size is 45% of the radius: radius 18 gives 8.1.
        float s = radius * 0.45f;
        if (state == 1 || state == 2) {
            // pause sign: two bars
            float bar = s * 0.4f;
            // Each bar is 0.4 s wide and 2 s tall, running from 0.7 s to 0.3 s on either side of
            // the centre.
            canvas.drawRect(cx - s * 0.7f, cy - s, cx - s * 0.7f + bar, cy + s, signPaint);
            canvas.drawRect(cx + s * 0.7f - bar, cy - s, cx + s * 0.7f, cy + s, signPaint);
        } else if (state == 4) {
            // retry mark: an open ring with a head
            RectF inner = new RectF(cx - s, cy - s, cx + s, cy + s);
            // Starts at 300 degrees and sweeps 300, leaving a 60-degree gap centred on the top,
            // where the head sits.
            canvas.drawArc(inner, 300f, 300f, false, arcPaint);
            path.reset();
            path.moveTo(cx + s * 0.5f, cy - s * 1.3f);
            path.lineTo(cx + s * 1.2f, cy - s * 0.6f);
            path.lineTo(cx + s * 0.3f, cy - s * 0.4f);
            path.close();
            canvas.drawPath(path, signPaint);
        } else {
            // start sign: a triangle pointing right
            path.reset();
            // Code 0, code 3 and any other code not handled above end here; the triangle spans
            // from cx - 0.6 s to its tip at cx + s and is 2 s tall.
            path.moveTo(cx - s * 0.6f, cy - s);
            path.lineTo(cx + s, cy);
            path.lineTo(cx - s * 0.6f, cy + s);
            path.close();
            canvas.drawPath(path, signPaint);
        }
    }
}
