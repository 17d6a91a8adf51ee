/*
 * Draws a 270-degree stroked arc inside the view's bounds and spins it about its centre with a
 * one-second linear rotation attached at construction; setColor sets the stroke colour, and
 * startAnimation starts that rotation.
 */
package com.prisaria.hwassassin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * A turning arc: the loading indicator. It carries its own turn animation from the start.
 */
public class ArcView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Converts 8 density-independent pixels to pixels; for example, at density 2 the stroke is
        // 16 px.
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);

        // Pivots at half the width and half the height so the arc turns in place. No repeat count
        // is set, so each start gives one 1000 ms turn.
        RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        turn.setDuration(1000);
        turn.setInterpolator(new LinearInterpolator());
        setAnimation(turn);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void startAnimation() {
        // getAnimation() returns the rotation set in the constructor, so this starts that rotation
        // again.
        startAnimation(getAnimation());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval's edge, so insetting by half its width keeps it inside
        // the view. For example, a 16 px stroke gets an 8 px inset.
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The arc sweeps 270 degrees clockwise from three o'clock, which leaves a quarter gap.
        canvas.drawArc(oval, 0, 270, false, paint);
    }
}
