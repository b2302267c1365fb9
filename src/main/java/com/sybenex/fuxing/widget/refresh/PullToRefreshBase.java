/*
 * Vertical LinearLayout that holds the subclass's view inside a FrameLayout and adds
 * pull-to-refresh. The header is inflated here and hidden with a negative top padding, and the
 * subclass must place it inside its own view. createRefreshableView is called from this
 * constructor, so subclass fields are not yet initialized when it runs. The touch state is split
 * across onInterceptTouchEvent and onTouchEvent. A down touch records the start point, a downward
 * move past the touch slop at the top starts a drag, and the header follows the finger at half
 * speed. Releasing past the header height starts a refresh, which lasts until onRefreshComplete.
 */
package com.sybenex.fuxing.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sybenex.fuxing.R;

/**
 * 下拉刷新的基类：可刷新的 View 放在一个 FrameLayout 里（空视图也放在这里），
 * 在顶部向下拖过头部高度后松手即开始刷新，调用 OnRefreshListener，
 * 直到 onRefreshComplete() 才收起头部；刷新中的再次下拉不会重复回调。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        /**
         * Called once per refresh, on release past the threshold. It is not called again until
         * onRefreshComplete resets the state.
         */
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * 手指移动距离与头部露出距离之比
     */
    private static final float FRICTION = 2.0f;

    protected T mRefreshableView;
    /**
     * Exposed so subclasses can stack extra views, such as an empty view, over the refreshable
     * view.
     */
    protected FrameLayout mRefreshableViewWrapper;
    private View mHeaderLayout;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderText;
    /**
     * Header height in pixels, taken from 60dp. For example, at density 2 it is 120 px, and this
     * is also the pull needed to refresh.
     */
    private int mHeaderHeight;
    private int mTouchSlop;

    private OnRefreshListener<T> mOnRefreshListener;
    /**
     * True from a qualifying release until onRefreshComplete, and blocks every new pull meanwhile.
     */
    private boolean mRefreshing = false;
    private boolean mBeingDragged = false;
    private float mInitialY;
    /**
     * Last shown height computed during a move, read on release to decide whether to refresh.
     */
    private int mPullDistance;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        // Inflated without a parent, so it gets no layout params until the subclass adds it.
        mHeaderLayout = LayoutInflater.from(context).inflate(R.layout.ptr_header, null);
        mHeaderProgress = (ProgressBar) mHeaderLayout.findViewById(R.id.ptr_progress);
        mHeaderText = (TextView) mHeaderLayout.findViewById(R.id.ptr_text);
        // Hidden before it is added anywhere, so it never flashes at full height.
        setHeaderShown(0);
        // 子类在这里把头部放进可刷新的 View（列表的头部行）
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mRefreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 可刷新的 View 已经滚到顶部时返回 true
     */
    protected abstract boolean isReadyForPull();

    protected View getHeaderLayout() {
        return mHeaderLayout;
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * 刷新结束：收起头部，之后的下拉可以再次刷新
     */
    public void onRefreshComplete() {
        // Does nothing when no refresh is running, so extra calls are harmless.
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderProgress.setVisibility(View.GONE);
            mHeaderText.setText("下拉刷新");
            setHeaderShown(0);
        }
    }

    /**
     * 头部露出的高度：用负的上边距把头部藏起来
     */
    private void setHeaderShown(int shown) {
        // The top padding is shown minus the height. For example, with height 120, shown 0 gives
        // -120 (hidden), 50 gives -70, 120 gives 0, and 180 adds 60 px of space above.
        mHeaderLayout.setPadding(0, shown - mHeaderHeight, 0, 0);
    }

    private boolean canStartPull(float y) {
        // An upward move gives a negative difference, so only a downward pull beyond the slop,
        // while at the top and not refreshing, can start a drag.
        return !mRefreshing && y - mInitialY > mTouchSlop && isReadyForPull();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged && canStartPull(ev.getY())) {
                    mBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        // Once a drag starts, true steals the rest of the gesture from the child. Until then, the
        // child keeps its events.
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 没有子 View 接手的按下事件：在顶部时由这里处理后续拖动
                mInitialY = ev.getY();
                // Accepts a down touch that no child handled only when a pull could start.
                // Returning false stops the rest of that gesture from coming here.
                return !mRefreshing && isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged && canStartPull(ev.getY())) {
                    mBeingDragged = true;
                }
                if (mBeingDragged) {
                    // Finger distance is halved and floored at 0. For example, 300 px down shows
                    // 150 px, and moving back above the start point shows 0.
                    mPullDistance = Math.max(0, Math.round((ev.getY() - mInitialY) / FRICTION));
                    setHeaderShown(mPullDistance);
                    // The label switches once the shown height reaches the header height.
                    mHeaderText.setText(mPullDistance >= mHeaderHeight ? "松开刷新" : "下拉刷新");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    // Only an ACTION_UP past the threshold starts a refresh. A short pull or a
                    // cancel hides the header again.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && mPullDistance >= mHeaderHeight) {
                        mRefreshing = true;
                        // The header stays fully shown while refreshing.
                        setHeaderShown(mHeaderHeight);
                        mHeaderProgress.setVisibility(View.VISIBLE);
                        mHeaderText.setText("正在刷新...");
                        // Without a listener, the view still stays refreshing until
                        // onRefreshComplete is called.
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.onRefresh(this);
                        }
                    } else {
                        setHeaderShown(0);
                    }
                    return true;
                }
                break;
        }
        return false;
    }
}
