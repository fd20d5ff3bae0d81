/*
 * Draws two rounded rectangles each frame: the full-width track, then a fill whose width is
 * progress divided by max, clamped to the range 0 to 1. setMax and setProgress store their value
 * unchecked and call invalidate, so clamping happens only at draw time.
 */
package rox.smart.filemanager.roundcornerprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar with round ends: a light track the full width and, over it, a darker part for
 * progress out of max.
 */
public class ROX_RoundCornerProgressBar extends View {
    /**
     * With these defaults the bar is empty out of 100 until the setters are called.
     */
    private float max = 100;
    private float progress = 0;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ROX_RoundCornerProgressBar(Context context) {
        this(context, null);
    }

    public ROX_RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Color.parseColor("#DDDDDD"));
        progressPaint.setColor(Color.parseColor("#1E88E5"));
    }

    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A radius of half the height turns each end of both rectangles into a half circle.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        // A max of 0 (an unreadable volume) draws the empty track only.
        float ratio = max > 0 ? Math.min(1f, Math.max(0f, progress / max)) : 0f;
        // Example: width 400, progress 30 and max 120 give a ratio of 0.25 and a 100-pixel fill.
        // Progress 150 is clamped to the full 400.
        rect.set(0, 0, getWidth() * ratio, getHeight());
        canvas.drawRoundRect(rect, radius, radius, progressPaint);
    }
}
