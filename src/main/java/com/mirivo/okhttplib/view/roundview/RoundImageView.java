/*
 * Clips the drawn image to a circle or a rounded rectangle. The radius comes from
 * RoundView_rv_cornerRadius in px; the public getter and setter work in dp. onDraw rebuilds the
 * clip path from the current size on every draw, so it follows size changes without extra
 * bookkeeping.
 */
package com.mirivo.okhttplib.view.roundview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.mirivo.okhttplib.R;

/**********************************
 * 文件描述：圆角/圆形图片，type 0 为圆形，1 为圆角（圆角以dp为单位）
 **********************************/
public class RoundImageView extends AppCompatImageView {
    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;

    /**
     * Any type other than TYPE_CIRCLE takes the rounded-rectangle branch. With a radius of 0 that
     * branch clips to the plain view rectangle.
     */
    private int type = TYPE_ROUND;
    private float cornerRadiusPx;
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // From the one-argument constructor attrs is null, and the radius falls back to 0.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundView);
        cornerRadiusPx = ta.getDimension(R.styleable.RoundView_rv_cornerRadius, 0);
        ta.recycle();
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    //dp
    public int getCornerRadius() {
        // px to dp. Example: 24px at density 3 gives 8.
        return Math.round(cornerRadiusPx / getResources().getDisplayMetrics().density);
    }

    public void setCornerRadius(int cornerRadius) {
        cornerRadiusPx = cornerRadius * getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        if (type == TYPE_CIRCLE) {
            // The circle's diameter is the shorter side, centred. Example: for 200x100 the radius
            // is 50 at (100, 50), and the left and right ends are cropped.
            path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        } else {
            rect.set(0, 0, getWidth(), getHeight());
            path.addRoundRect(rect, cornerRadiusPx, cornerRadiusPx, Path.Direction.CW);
        }
        // Saving and restoring keeps the clip from applying to anything drawn after this view's
        // image.
        int save = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
