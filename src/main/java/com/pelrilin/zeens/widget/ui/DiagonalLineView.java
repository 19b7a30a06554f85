/*
 * Draws the normal TextView content and then a 2-pixel, anti-aliased gray line rising from the
 * lower left to the upper right.
 */
package com.pelrilin.zeens.widget.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class DiagonalLineView extends TextView {

    private Paint paint;
    private int dividerColor;

    public DiagonalLineView(Context context) {
        super(context);
        init(context);
    }

    public DiagonalLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DiagonalLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        context.getResources();
        dividerColor = Color.parseColor("#6e6d6e");
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(dividerColor);
        paint.setStrokeWidth(2.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line is inset 10 pixels from the top and the bottom; for a 100×40 view it runs from
        // (0, 30) to (100, 10). It is drawn after super.onDraw, so it lies over the text.
        canvas.drawLine(0, getHeight()-10, getWidth(), 10, paint);
    }


}
