/*
 * Wraps the first child given in XML, adds a header above it and a footer below it, and moves all
 * three together through one offset value. onInterceptTouchEvent records where the finger went
 * down and takes over a vertical drag once it passes the touch slop, but only when the content
 * can't scroll further that way. onTouchEvent then turns the finger distance into the offset.
 * Release either starts a refresh or load or slides the content back. animateTo runs every
 * animated change, and the refreshing or loading flags block touch handling until finishRefresh
 * clears them.
 */
package com.valbenia.smartpro.base.widget.pulltorefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.valbenia.smartpro.base.widget.pulltorefresh.view.FooterView;
import com.valbenia.smartpro.base.widget.pulltorefresh.view.HeadRefreshView;
import com.valbenia.smartpro.base.widget.pulltorefresh.view.HeadView;
import com.valbenia.smartpro.base.widget.pulltorefresh.view.LoadMoreView;

/**
 * Wraps one content view. Pulling down at the top of the content shows the header; let go past
 * the header's height and the listener's refresh runs while the header shows "loading". Pulling
 * up at the end does the same with the footer and loadMore. finishRefresh puts the content back.
 */
public class PullToRefreshLayout extends FrameLayout {
    /**
     * Duration of every offset animation run by animateTo.
     */
    private static final long ANIMATION_MS = 200;
    /**
     * The content moves half as far as the finger.
     */
    private static final float DRAG_RATE = 0.5f;

    private HeadView headView;
    private FooterView footerView;
    private View childView;
    /**
     * Fixed at 60dp in pixels. Pulling at least this far and releasing starts a refresh, and the
     * same pull holds the header fully in view.
     */
    private final int headHeight;
    private final int footHeight;
    /**
     * Minimum drag in pixels before a move counts as a pull rather than a tap.
     */
    private final int touchSlop;

    private boolean canRefresh = true;
    private boolean canLoadMore = true;
    private boolean isRefreshing;
    private boolean isLoadingMore;
    private BaseRefreshListener refreshListener;

    /**
     * Y of the last ACTION_DOWN, set in onInterceptTouchEvent. Every later move measures the pull
     * from here, so the slop distance counts toward the pull.
     */
    private float touchY;
    /**
     * Current offset of the content: positive pulls down (refresh), negative pulls up (load).
     */
    private float offset;
    /**
     * Only one offset animation runs at a time, because animateTo cancels this one before it
     * starts another.
     */
    private ValueAnimator animator;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converts 60dp to pixels. For example, density 2 gives 120 px for both the header and the
        // footer.
        float density = context.getResources().getDisplayMetrics().density;
        headHeight = (int) (60 * density);
        footHeight = (int) (60 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content must be the first child. The header and footer are added after it, so they
        // land at indexes 1 and 2 and draw above the content.
        childView = getChildAt(0);
        headView = new HeadRefreshView(getContext());
        footerView = new LoadMoreView(getContext());
        LayoutParams headParams = new LayoutParams(LayoutParams.MATCH_PARENT, headHeight, Gravity.TOP);
        addView(headView.getView(), headParams);
        LayoutParams footParams = new LayoutParams(LayoutParams.MATCH_PARENT, footHeight, Gravity.BOTTOM);
        addView(footerView.getView(), footParams);
        headView.normal();
        footerView.normal();
        // An offset of 0 puts the header just above the top edge and the footer just below the
        // bottom edge, so neither shows.
        applyOffset(0);
    }

    public void setRefreshListener(BaseRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    /**
     * Shows the header loading and runs the listener's refresh, as a full pull would.
     */
    public void autoRefresh() {
        // The busy check and the start run later on the UI thread's queue. A call made while a
        // refresh or load is running is then ignored.
        post(new Runnable() {
            @Override
            public void run() {
                if (isRefreshing || isLoadingMore) {
                    return;
                }
                headView.begin();
                startRefresh();
            }
        });
    }

    /**
     * Ends a refresh or a load: the header or footer goes back to its normal state and the
     * content slides back into place.
     */
    public void finishRefresh() {
        if (isRefreshing) {
            // The header gets the positive pull distance. The footer below gets the offset
            // negated, so it also receives a positive amount.
            headView.finishing(offset, headHeight);
        }
        if (isLoadingMore) {
            footerView.finishing(-offset, footHeight);
        }
        // The flags are cleared before the slide back starts, so touch handling works again while
        // the content is still moving.
        isRefreshing = false;
        isLoadingMore = false;
        animateTo(0, new Runnable() {
            @Override
            public void run() {
                headView.normal();
                footerView.normal();
            }
        });
    }

    private void startRefresh() {
        isRefreshing = true;
        // animateTo first: cancelling a running finish animation runs its end, which resets the
        // header to normal.
        animateTo(headHeight, null);
        headView.loading();
        if (refreshListener != null) {
            refreshListener.refresh();
        }
    }

    private void startLoadMore() {
        isLoadingMore = true;
        // An offset of -footHeight holds the footer fully in view while the load runs.
        animateTo(-footHeight, null);
        footerView.loading();
        if (refreshListener != null) {
            refreshListener.loadMore();
        }
    }

    private boolean canChildScrollUp() {
        // With no child, this returns false, so a pull is always allowed.
        return childView != null && childView.canScrollVertically(-1);
    }

    private boolean canChildScrollDown() {
        return childView != null && childView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a refresh or load runs, nothing is intercepted and the content scrolls as usual.
        if (isRefreshing || isLoadingMore) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - touchY;
                // Returning true takes the gesture away from the content, so the moves that follow
                // go to onTouchEvent. For example, with a slop of 16 px, a 20 px downward move at
                // the top of the content begins a pull.
                if (dy > touchSlop && canRefresh && !canChildScrollUp()) {
                    headView.begin();
                    return true;
                }
                if (dy < -touchSlop && canLoadMore && !canChildScrollDown()) {
                    footerView.begin();
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isRefreshing || isLoadingMore) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // With DRAG_RATE 0.5, a 300 px finger move gives a 150 px offset.
                float distance = (event.getY() - touchY) * DRAG_RATE;
                if (distance > 0 && canRefresh) {
                    // The pull is capped at twice the header height, for example 240 px when
                    // headHeight is 120.
                    distance = Math.min(distance, headHeight * 2);
                    headView.progress(distance, headHeight);
                } else if (distance < 0 && canLoadMore) {
                    distance = Math.max(distance, -footHeight * 2);
                    footerView.progress(-distance, footHeight);
                } else {
                    // A move in a disabled direction, or back past the start point, keeps the
                    // content in place.
                    distance = 0;
                }
                applyOffset(distance);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only the offset at release counts. For example, 150 ≥ 120 starts a refresh,
                // while 100 slides back to 0.
                if (offset >= headHeight) {
                    startRefresh();
                } else if (-offset >= footHeight) {
                    startLoadMore();
                } else {
                    animateTo(0, null);
                }
                return true;
        }
        // Returning true, including on ACTION_DOWN, keeps the rest of the gesture coming to this
        // layout.
        return true;
    }

    private void animateTo(float target, final Runnable end) {
        if (animator != null) {
            animator.cancel();
        }
        // Each animation starts from the current offset, so one that interrupts another carries on
        // without a jump.
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        if (end != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    end.run();
                }
            });
        }
        animator.start();
    }

    /**
     * Moves the content by offset and brings the header down (or the footer up) with it.
     */
    private void applyOffset(float offset) {
        this.offset = offset;
        if (childView != null) {
            childView.setTranslationY(offset);
        }
        // The header follows the content down but stops once fully shown. With headHeight 120, an
        // offset of 0 gives -120 (hidden), 60 gives -60, and 150 gives 0.
        headView.getView().setTranslationY(Math.min(offset, headHeight) - headHeight);
        // The footer mirrors the header. With footHeight 120, an offset of 0 gives 120 (below the
        // edge) and -120 or less gives 0 (fully shown).
        footerView.getView().setTranslationY(footHeight + Math.max(offset, -footHeight));
    }
}
