/*
 * Seek bar that draws small square markers over its track at given progress positions. init reads
 * the marker color from the CustomSeekBar styleable, setDots and setDotsColor store new values and
 * trigger a redraw, and onDraw maps each position onto the padded width. A transparent color or an
 * empty or null position array draws no markers.
 */
package com.elvotro.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.elvotro.R;

public class CustomSeekBar extends AppCompatSeekBar {

    private static final String TAG = CustomSeekBar.class.getName();
    private int[] mDotsPositions = null;
    private int mDotsColor = Color.YELLOW;

    public CustomSeekBar(Context context) {
        super(context);
        init(null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attributeSet) {
        TypedArray attributes = getContext().obtainStyledAttributes(attributeSet,
                R.styleable.CustomSeekBar, 0, 0);
        // The default is transparent, which overrides the yellow field initializer, so markers
        // stay hidden unless the layout or setDotsColor supplies a color.
        mDotsColor = attributes.getColor(0, Color.TRANSPARENT);
        attributes.recycle();
    }

    public void setDots(int[] dotsPositions) {
        mDotsPositions = dotsPositions;
        invalidate();
    }

    public void setDotsColor (int dotsColor){
        mDotsColor = dotsColor;
        invalidate();
    }

    /**
     * Paint and Rect are reused on every draw rather than allocated inside onDraw.
     */
    Paint paint = new Paint();
    Rect rectangle = new Rect();

    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int realWidth = getMeasuredWidth() - (getPaddingLeft() + getPaddingRight());

        // Markers are 8 pixels high, so subtracting 4 centres them vertically.
        int y = (getMeasuredHeight() / 2) - 4;

        // Pixels per progress unit: a 600-pixel track with max 100 gives 6, so a dot at 25 lands
        // at x 150 plus the left padding.
        float scale = (float) realWidth / getMax();

        if (mDotsPositions == null || mDotsPositions.length == 0|| mDotsColor == Color.TRANSPARENT) {
            return;
        }

        for (int dot : mDotsPositions) {
            int x = Math.round((dot * scale) + getPaddingLeft());
            rectangle.set(x, y, x  + 8, y + 8);
            paint.setColor(mDotsColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rectangle, paint);
        }
    }
}
