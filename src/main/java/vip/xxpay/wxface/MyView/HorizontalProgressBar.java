/*
 * Draws a track and a fill over it each time onDraw runs; every setter stores its value and calls
 * invalidate so the next frame shows it. Sizes given in dp are multiplied by display density only
 * at draw time, so the setters can be called before layout.
 */
package vip.xxpay.wxface.MyView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Flat horizontal progress bar used by the update dialogs. The bar is frameHeight dp tall and
 * centred vertically in the view; the background style is the corner radius in dp (0 = square).
 * Progress runs from 0 to 100, e.g. 45.6 fills 45.6% of the width.
 */
public class HorizontalProgressBar extends View {

    /**
     * Shared by the track and the fill; onDraw sets its colour again before each shape.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused across frames to avoid allocating in onDraw; the fill step changes only its right
     * edge.
     */
    private final RectF rect = new RectF();

    private int bankgroundStyle = 0;
    private int bankgroundColor = Color.parseColor("#A5A5A5");
    private int progressColor = Color.parseColor("#17CE39");
    private int frameHeight = 3;
    private float progress = 0;

    public HorizontalProgressBar(Context context) {
        super(context);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressBarBankgroundStyle(int style) {
        bankgroundStyle = style;
        invalidate();
    }

    public void setProgressBankgroundColor(int color) {
        bankgroundColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setProgressBarFrameHeight(int height) {
        frameHeight = height;
        invalidate();
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        // Only horizontal padding is subtracted; the bar is centred in the full view height.
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Capped at the view's height, e.g. 3 dp at density 2 gives 6 px, but a 4 px tall view
        // draws only 4 px.
        float height = Math.min(frameHeight * density, getHeight());
        float top = (getHeight() - height) / 2;
        // Keeping the radius at most half the bar height stops the corners from overshooting, e.g.
        // style 10 at density 2 on a 6 px bar gives 3 px.
        float radius = Math.min(bankgroundStyle * density, height / 2);

        paint.setColor(bankgroundColor);
        rect.set(getPaddingLeft(), top, getPaddingLeft() + width, top + height);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // Skipped at zero, where the fill would have no width.
        if (progress > 0) {
            paint.setColor(progressColor);
            // Only the right edge moves, so the fill shares the track's top, bottom and left; e.g.
            // width 200 px and progress 45.6 end it 91.2 px past the left padding.
            rect.right = getPaddingLeft() + width * progress / 100;
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
