// Stand-in for chrisbanes' PhotoView, which Maven Central does not serve: an ImageView that fits the
// image in the centre and zooms it about the view centre with setScale. No gestures.
package com.github.chrisbanes.photoview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private float scale = 1f;
    private ValueAnimator animator;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
        updateMatrix();
    }

    public float getScale() {
        return scale;
    }

    /**
     * With animate the change runs over 200 ms; getScale returns the value drawn at that moment.
     */
    public void setScale(float scale, boolean animate) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animate) {
            applyScale(scale);
            return;
        }
        animator = ValueAnimator.ofFloat(this.scale, scale);
        animator.setDuration(200);
        animator.addUpdateListener(a -> applyScale((float) a.getAnimatedValue()));
        animator.start();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void applyScale(float scale) {
        this.scale = scale;
        updateMatrix();
    }

    // Fit-centre base, then the zoom about the centre of the view. The ImageView constructor can set
    // a drawable before this class's fields are set, hence the local matrix; the end of the
    // constructor computes it again.
    private void updateMatrix() {
        Matrix drawMatrix = new Matrix();
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && width > 0 && height > 0) {
            drawMatrix.setRectToRect(
                    new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        }
        drawMatrix.postScale(scale, scale, width / 2f, height / 2f);
        setImageMatrix(drawMatrix);
    }
}
