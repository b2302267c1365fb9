/*
 * A SwipeRefreshLayout that stops claiming a gesture once the finger has moved sideways past the
 * system touch slop, which leaves horizontal swipes to its children. The x position is recorded on
 * ACTION_DOWN and compared on each ACTION_MOVE.
 */
package com.sybenex.fuxing.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class DullySwipeRefreshLayout extends SwipeRefreshLayout {

    private float mPrevX;
    private int mTouchSlop;

    public DullySwipeRefreshLayout(Context context){
        super(context);
        init(context);
    }

    public DullySwipeRefreshLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event){
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                mPrevX = event.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                // With a slop of 24 px and a press at x = 100, a move to x = 130 gives dx = 30 >
                // 24, so the event is not intercepted. Vertical distance plays no part in this
                // check.
                float dx = Math.abs(event.getX() - mPrevX);
                if (dx > mTouchSlop){
                    return false;
                }
        }

        return super.onInterceptTouchEvent(event);
    }
}
