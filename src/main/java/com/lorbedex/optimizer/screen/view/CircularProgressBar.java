/*
 * Draws a faint full-length track and a progress arc in the same oval. setProgress stores the
 * clamped target in progress, while shownProgress follows a ValueAnimator toward it and is the
 * value onDraw uses. The other setters change paints or angles and redraw.
 */
package com.lorbedex.optimizer.screen.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress (0 to 100) over a track, moving to each new value
 * in an animation. The ring starts at startAngle (0 is the top) and a full 100 covers sweepAngle
 * degrees.
 */
public class CircularProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    /**
     * The value drawn right now; it lags behind progress while an animation runs.
     */
    private float shownProgress;
    private int animationDuration = 1000;
    private int startAngle = 0;
    private int sweepAngle = 360;
    private ValueAnimator animator;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.argb(60, 255, 255, 255));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
        // Converts 8 dp to pixels for the stroke: on a screen density of 2.0 this gives 16.
        setProgressWidth((int) (8 * getResources().getDisplayMetrics().density));
    }

    public int getProgress() {
        return progress;
    }

    /** Clamps to 0..100 and animates the ring from the value shown now. */
    public void setProgress(int progress) {
        // Clamping turns 150 into 100 and -5 into 0.
        this.progress = Math.max(0, Math.min(100, progress));
        // Cancelling first stops two animators from writing shownProgress at once. The new
        // animation starts from wherever the old one stopped.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(shownProgress, this.progress);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(a -> {
            shownProgress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public int getProgressColor() {
        return progressPaint.getColor();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public int getProgressWidth() {
        // The cast truncates, so a stroke of 16.5 px reads back as 16.
        return (int) progressPaint.getStrokeWidth();
    }

    public void setProgressWidth(int width) {
        progressPaint.setStrokeWidth(width);
        trackPaint.setStrokeWidth(width);
        invalidate();
    }

    public int getAnimationDuration() {
        return animationDuration;
    }

    public void setAnimationDuration(int animationDuration) {
        // Only the next setProgress uses the new duration; an animation already running keeps its
        // own.
        this.animationDuration = animationDuration;
    }

    public void setAngle(int startAngle, int sweepAngle) {
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is drawn centred on the oval's edge, so insetting by half its width keeps the
        // ring inside the padding.
        float inset = progressPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // drawArc puts 0 degrees at three o'clock, so subtracting 90 moves the start to the top.
        canvas.drawArc(oval, startAngle - 90, sweepAngle, false, trackPaint);
        // With sweepAngle 360 and shownProgress 25, the arc spans 90 degrees, a quarter of the
        // ring.
        canvas.drawArc(oval, startAngle - 90, sweepAngle * shownProgress / 100f, false, progressPaint);
    }
}
