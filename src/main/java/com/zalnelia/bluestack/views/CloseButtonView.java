/*
 * Draws a round close button as a translucent grey disc, a dark inner disc 5 pixels smaller, and a
 * white X, and always measures itself as a fixed 40dp square with 2dp padding on each side.
 */
package com.zalnelia.bluestack.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.zalnelia.bluestack.util.SDKUtils;

public class CloseButtonView extends View {
    private int            innerCircleColor;
    private int            circleColor;
    /**
     * Side length in pixels for both dimensions, converted from 40dp by SDKUtils in the
     * constructor.
     */
    private int size;
    private int            crossColor;
    /**
     * One Paint is reused for every shape: onDraw sets its color before each shape, and the stroke
     * narrowed to 2 for the cross stays at 2 for later draws.
     */
    private Paint          paint;

    public CloseButtonView(Context context) {
        super(context);
        innerCircleColor = Color.argb(200, 0, 0, 0);
        circleColor = Color.argb(150, 204, 204, 204);
        crossColor = Color.rgb(255, 255, 255);
        size = ((int) SDKUtils.convertDpToPixel(30f+10f, context));
        int padding = (int) SDKUtils.convertDpToPixel(2f,context);
        setPadding(padding,padding,padding,padding);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        // The shorter side bounds the circles, so a non-square view still gets round shapes
        // anchored from the top-left corner rather than centred in the longer dimension.
        int exponent = Math.min(w, h);
        int diffX = getPaddingLeft() - getPaddingRight();
        int diffY = getPaddingTop() - getPaddingBottom();
        int radius = exponent / 2;
        int border = 5;

        // Example: an 80 px square with 4 px padding gives a radius of 40 - 4 - 4 = 32, an inner
        // radius of 27 and a centre at (40, 40).
        radius = radius - getPaddingLeft() - getPaddingRight();

        paint.setColor(circleColor);
        canvas.drawCircle(diffX + exponent / 2, diffY + exponent / 2, radius, paint);

        paint.setColor(innerCircleColor);
        canvas.drawCircle(diffX + exponent / 2, diffY + exponent / 2, radius - border, paint);

        paint.setColor(crossColor);

        // Continuing the example, offset_x is 32 + 4 + 5 - 0.707 * 32 ≈ 18.4, so the first stroke
        // runs from about (22.4, 22.4) to (57.6, 57.6).
        float offset_x = (radius + getPaddingLeft() + border) - (float) (Math.cos(Math.toRadians(45)) * radius);
        float offset_y = (radius + getPaddingTop() + border) - (float) (Math.cos(Math.toRadians(45)) * radius);
        float offset_x2 = (radius + getPaddingRight() + border) - (float) (Math.cos(Math.toRadians(45)) * radius);
        float offset_y2 = (radius + getPaddingBottom() + border) - (float) (Math.cos(Math.toRadians(45)) * radius);
        paint.setStrokeWidth(2);
        canvas.drawLine(getPaddingLeft() + offset_x, getPaddingTop() + offset_y, exponent - getPaddingRight() - offset_x2, exponent - getPaddingBottom() - offset_y2, paint);
        canvas.drawLine(exponent - getPaddingRight() - offset_x2, getPaddingTop() + offset_y, getPaddingLeft() + offset_x, exponent - getPaddingBottom() - offset_y2, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs from the parent are ignored, and the view always reports size by size.
        setMeasuredDimension(size, size);
    }
}
