/*
 * Draws a vertical strip of 28 index labels (an arrow, A to Z and #) and turns touches on it into
 * letter selections. onSizeChanged splits the measured height into equal rows, onDraw paints each
 * label centred in its row with a filled circle behind the selected one, and onTouchEvent maps a
 * touch's y to a row, tells the listener and redraws. Lifting the finger resets the selection and
 * reports that the selection was cleared.
 */
package com.selsatec.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.selsatec.chat.R;

public class LetterIndexBar extends View {

    // A-Z
    private final static String[] INDEX_LETTERS = new String[]{
            "↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"
    };
    /**
     * Height of one row in pixels, 0 until onSizeChanged runs; for a bar 560 px tall it is 560 /
     * 28 = 20.
     */
    private float itemHeight;
    private int width;
    // current selected text position
    private int selectedIndex = -1;
    /**
     * 12 dp converted to pixels for the screen's density, e.g. 24 px at density 2.
     */
    private float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterSelectedListener listener;

    public LetterIndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterIndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(resolveColor(R.color.quick_index_side_bar));
        paint.setTextSize(textSize);
    }

    private int resolveColor(int resColorId) {
        return getResources().getColor(resColorId);
    }

    public void clearSelection() {
        selectedIndex = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.setBackgroundColor(0x00);
        for (int index = 0; index < INDEX_LETTERS.length; index++) {
            String text = INDEX_LETTERS[index];
            // x centres the label: half the bar width minus half the measured text width.
            int x = (int) (width / 2f - paint.measureText(text) / 2f);
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            int textHeight = bounds.height();
            // y is the text baseline: row top (itemHeight * index) plus half the row plus half the
            // text height; with 20 px rows, index 2 and a 10 px glyph it is 40 + 10 + 5 = 55.
            int y = (int) (itemHeight / 2f + textHeight / 2f + itemHeight * index);
            // Unselected rows paint the circle with color 0, which is fully transparent, so only
            // the selected row shows a circle.
            paint.setColor(this.selectedIndex == index ? resolveColor(R.color.colorAccent_light) : 0x00);
            // The circle sits at the row centre, 20 * 2.5 = 50 px for index 2, with a diameter 1.6
            // times the text height.
            canvas.drawCircle(width / 2f, itemHeight * (1f * index + 0.5f), (textHeight * 1.6f) / 2f, paint);
            paint.setColor(resolveColor(this.selectedIndex == index ? R.color.white : R.color.quick_index_side_bar));
            canvas.drawText(text, x, y, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = getMeasuredWidth();
        this.itemHeight = getMeasuredHeight() * 1f / INDEX_LETTERS.length;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // Dividing y by the row height picks the row: y = 45 with 20 px rows gives 2, the
                // label B.
                int selected = (int) (y / itemHeight);
                // Rows past the bottom are ignored, and moving within the same row does not fire
                // the listener again.
                if (selected >= 0 && selected < INDEX_LETTERS.length && selected != selectedIndex) {
                    if (listener != null) {
                        listener.onLetterSelected(INDEX_LETTERS[selected]);
                        selectedIndex = selected;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                selectedIndex = -1;
                if (listener != null) {
                    listener.onSelectionCleared();
                }
                invalidate();
                break;
        }

        // Returning true claims the gesture, so the view keeps receiving the following move and up
        // events.
        return true;
    }

    public void setOnLetterIndexSelectionListener(OnLetterSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnLetterSelectedListener {
        /**
         * Called when a letter of the LetterIndexBar is selected.
         *
         * @param letter letter str that current selected
         */
        void onLetterSelected(String letter);

        /**
         * letter selection has been cleared
         */
        void onSelectionCleared();
    }
}
