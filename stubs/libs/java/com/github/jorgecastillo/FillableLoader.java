/*
 * Stand-in for com.github.jorgecastillo.FillableLoader of FillableLoaders (not served by any
 * registry): draws an SVG path, first its outline growing in, then its fill rising from the
 * bottom, and reports each state to its listener until FINISHED.
 */
package com.github.jorgecastillo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.PathParser;

import com.github.jorgecastillo.listener.OnStateChangeListener;

public class FillableLoader extends View {
    public static final int STATE_NOT_STARTED = 0;
    public static final int STATE_TRACE_STARTED = 1;
    public static final int STATE_FILL_STARTED = 2;
    public static final int STATE_FINISHED = 3;

    private static final long TRACE_DURATION = 1000;
    private static final long FILL_DURATION = 1000;

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path;
    private final RectF pathBounds = new RectF();
    private OnStateChangeListener listener;
    private ValueAnimator animator;
    private int state = STATE_NOT_STARTED;
    private float progress;

    public FillableLoader(Context context) {
        this(context, null);
    }

    public FillableLoader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This stub reads none of the loader's XML attributes, so stroke and fill are always white,
     * the stroke 2dp wide and each phase a fixed second, where FillableLoaders takes colours,
     * stroke width and trace and fill durations from the layout.
     */
    public FillableLoader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        strokePaint.setColor(Color.WHITE);
        fillPaint.setColor(Color.WHITE);
    }

    public void setSvgPath(String svgPath) {
        path = PathParser.createPathFromPathData(svgPath);
        path.computeBounds(pathBounds, true);
        invalidate();
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Runs the trace then the fill, reporting TRACE_STARTED, FILL_STARTED and FINISHED. A new start
     * replaces a run still under way, which then reports nothing more.
     */
    public void start() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 2f);
        animator.setDuration(TRACE_DURATION + FILL_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                if (progress >= 1f && state == STATE_TRACE_STARTED) changeState(STATE_FILL_STARTED);
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (state == STATE_TRACE_STARTED) changeState(STATE_FILL_STARTED);
                progress = 2f;
                changeState(STATE_FINISHED);
                invalidate();
            }
        });
        progress = 0f;
        changeState(STATE_TRACE_STARTED);
        animator.start();
    }

    private void changeState(int newState) {
        state = newState;
        if (listener != null) listener.onStateChange(newState);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (path == null || state == STATE_NOT_STARTED) return;
        // The path is fitted to the view, centred, keeping its proportions.
        Path shown = new Path();
        Matrix matrix = new Matrix();
        matrix.setRectToRect(pathBounds, new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom()), Matrix.ScaleToFit.CENTER);
        path.transform(matrix, shown);

        if (progress < 1f) {
            // Outline: each contour drawn up to the traced fraction of its length.
            PathMeasure measure = new PathMeasure(shown, false);
            Path traced = new Path();
            do {
                measure.getSegment(0, measure.getLength() * progress, traced, true);
            } while (measure.nextContour());
            canvas.drawPath(traced, strokePaint);
            return;
        }
        canvas.drawPath(shown, strokePaint);
        RectF fitted = new RectF();
        matrix.mapRect(fitted, pathBounds);
        canvas.save();
        // The fill always rises behind a straight edge here, where FillableLoaders shapes that
        // edge with a clipping transform that can be set, such as waves.
        canvas.clipRect(fitted.left, fitted.bottom - fitted.height() * (progress - 1f), fitted.right, fitted.bottom);
        canvas.drawPath(shown, fillPaint);
        canvas.restore();
    }
}
