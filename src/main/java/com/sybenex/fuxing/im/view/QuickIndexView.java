/*
 * Draws A to Z in 26 equal-height cells down the view and turns touches into letter callbacks.
 * onTouchEvent maps the finger's y to a cell. When that cell differs from mTouchIndex, it stores
 * the new index, tells the listener and redraws, and onDraw then highlights that letter. Up or
 * cancel resets mTouchIndex to -1 and calls onUp. Cell height is recomputed from the current view
 * height on every draw and touch.
 */
package com.sybenex.fuxing.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sybenex.fuxing.R;

/**
 * 通讯录右侧的 A–Z 快速索引：按下或滑动时报告手指下的字母（每换一个字母报告一次），抬起时回调 onUp
 */
public class QuickIndexView extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public interface OnIndexChangedListener {
        void onIndexChanged(String word);

        void onUp();
    }

    private OnIndexChangedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no letter is pressed; onDraw never matches it, so every letter keeps the normal
     * colour.
     */
    private int mTouchIndex = -1;

    public QuickIndexView(Context context) {
        this(context, null);
    }

    public QuickIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnIndexChangedListener(OnIndexChangedListener listener) {
        mListener = listener;
    }

    private float cellHeight() {
        return getHeight() / (float) LETTERS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellHeight();
        // The text has to fit both the cell and the width: a view 520 pixels high and 40 wide
        // gives 20-pixel cells and a size of min(16, 28) = 16.
        mPaint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.7f));
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(getResources().getColor(i == mTouchIndex ? R.color.ui_index_selected : R.color.ui_index_text));
            // Subtracting half of ascent plus descent moves the baseline so that each glyph sits
            // vertically centred in its cell.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float cell = cellHeight();
                if (cell <= 0) {
                    break;
                }
                // Out-of-range y is clamped: with 20-pixel cells, y = 530 gives 26, which is kept
                // as 25 (Z), and y = -5 gives 0 (A).
                int index = Math.max(0, Math.min(LETTERS.length - 1, (int) (event.getY() / cell)));
                if (index != mTouchIndex) {
                    mTouchIndex = index;
                    if (mListener != null) {
                        mListener.onIndexChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchIndex = -1;
                if (mListener != null) {
                    mListener.onUp();
                }
                invalidate();
                break;
        }
        // Returning true keeps the later move and up events coming to this view.
        return true;
    }
}
