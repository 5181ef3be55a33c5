/*
 * A SeekBar that paints its progress as a row of repeated bitmap tiles instead of the standard
 * track and thumb, since onDraw never calls the parent drawing. initialize() sizes the bar from
 * the screen width. It must run before the first draw, once the view has layout params, because
 * createScaledBitmap rejects a zero tile size.
 */
package com.telleza.fooldurak4;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class CustomProgressbar extends SeekBar {
    Bitmap filler;
    int fillerWidth;
    int fillerHeight;
    Paint bmpPaint = new Paint();
    Paint textPaint = new Paint();

    public CustomProgressbar(Context context) {
        super(context);
        init(context);
    }

    public CustomProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomProgressbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        setBackgroundColor(Color.TRANSPARENT);
    }

    private void init(Context c) {
        filler = BitmapFactory.decodeResource(c.getResources(), R.drawable.clip_progress);

        if (!isInEditMode()) {
            textPaint.setShadowLayer(2, 0, 0, Color.WHITE);
        }
        textPaint.setColor(Color.BLUE);
        textPaint.setTextSize(10);
    }

    public void initialize() {
        getLayoutParams().width = MyStaff.getScreenWidth() / 2;
        // Example: an 800 pixel screen width gives a 400 pixel bar, 50 pixel tiles and a 75 pixel
        // bar height.
        fillerWidth = getLayoutParams().width / 8;
        fillerHeight = (int) (fillerWidth * 1.5);
        getLayoutParams().height = fillerHeight;
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        if (!isInEditMode()) {
            int w = this.getWidth();
            Bitmap scaledFiller = Bitmap.createScaledBitmap(filler, fillerWidth, fillerHeight, true);
            int pos = w * this.getProgress() / this.getMax();
            // Tiles start 5 pixels in and repeat while their left edge is before pos. With width
            // 400 and progress 50 of 100, pos is 200 and tiles land at 5, 55, 105 and 155.
            for (int i = 5; i < pos; i = i + scaledFiller.getWidth()) {
                canvas.drawBitmap(scaledFiller, i, 0, bmpPaint);
            }
            Rect r = new Rect(0, 0, 0, 0);
            if (!isInEditMode()) {
                textPaint.getTextBounds("" + this.getProgress(), 0, ("" + this.getProgress()).length(), r);
            }
        }
    }
}
