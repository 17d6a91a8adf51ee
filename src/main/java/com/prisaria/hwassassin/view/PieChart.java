/*
 * Draws one slice per value, each sweep proportional to its share of the total, starting at twelve
 * o'clock and going clockwise, with colours cycling through three entries. setSlices replaces the
 * values, and anima animates drawn from 0 to 1 over one second so the whole pie grows from empty.
 */
package com.prisaria.hwassassin.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws each slice as its share of the whole, in a colour of its own.
 */
public class PieChart extends View {

    // Eliminated players in red, remaining players in green.
    private static final int[] colors = {0xFFCC0000, 0xFF669900, 0xFF0099CC};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Starts empty, and an empty array or one whose values sum to 0 draws nothing.
     */
    private float[] slices = new float[0];
    // Share of the pie drawn so far; anima() runs it from 0 to 1.
    private float drawn = 1;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlices(float[] values) {
        // The array is kept as given, so later changes to the caller's array show at the next
        // redraw.
        slices = values;
        invalidate();
    }

    public void anima() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofFloat produces boxed Float values, so each one is cast before being stored.
                drawn = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = 0;
        for (float slice : slices)
            total += slice;
        // Returning here avoids dividing by a zero total.
        if (total == 0)
            return;

        oval.set(0, 0, getWidth(), getHeight());
        // drawArc measures angles clockwise from three o'clock, so -90 is twelve o'clock.
        float start = -90;
        for (int i = 0; i < slices.length; i++) {
            // For example, slices {2, 3} with drawn 1 give 144 and 216 degrees; at drawn 0.5 they
            // give 72 and 108, filling half the pie.
            float sweep = 360 * drawn * slices[i] / total;
            // The colour cycles, so a fourth slice reuses the first colour.
            paint.setColor(colors[i % colors.length]);
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
    }
}
