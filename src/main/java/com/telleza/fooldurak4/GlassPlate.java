/*
 * An image plate showing the title graphic with centred bold italic text drawn over it. Its size
 * and font are static and shared by every plate. The static initialize() must run before plates
 * are measured, once the screen size is known, or they measure as zero by zero.
 */
package com.telleza.fooldurak4;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GlassPlate extends ImageView {
    private static int fontSize = 0;
    private static int height = 0;
    private static int width = 0;
    private String text = "";

    public GlassPlate(Context context, AttributeSet attrs) {
        super(context, attrs);

        setImageResource(R.drawable.rules_title);
    }

    @Override
    public void onMeasure(int w, int h) {
        w = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(w, h);

    }

    public void setText(String t) {
        text = t;
    }

    public void setText(int r) {
        text = getResources().getString(r);
    }

    public static void initialize() {
        fontSize = MyStaff.getScreenHeight() / 15;
        // Example: a 1000 pixel screen height gives a 66 pixel font, a 140 pixel height and a
        // width of 778.
        height = (int) (MyStaff.getScreenHeight() * 0.14);
        width = (int) (height * 5.56);
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(fontSize);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setDither(true);
        paint.setTypeface(MyStaff.getTypefaceBoldItalic());
        paint.setAntiAlias(true);
        // The baseline uses the static height, not the view's own height; with the numbers above
        // it sits at 70 + 16 = 86.
        canvas.drawText(text, this.getWidth() / 2, (height / 2 + fontSize / 4), paint);

    }
}
