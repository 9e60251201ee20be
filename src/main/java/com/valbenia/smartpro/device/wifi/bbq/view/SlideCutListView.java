/*
 * Tracks one touch sequence at a time. ACTION_DOWN picks the row under the finger and starts a
 * VelocityTracker. ACTION_MOVE becomes a horizontal slide once the drag passes the touch slop
 * sideways while staying within it vertically. ACTION_UP or ACTION_CANCEL springs the row back and
 * frees the tracker. Events during a slide are consumed; all other events go to ListView, so
 * vertical scrolling and clicks keep working.
 */
package com.valbenia.smartpro.device.wifi.bbq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows can be swiped sideways off the screen. A row dragged past half its width,
 * or flung sideways, is reported to the RemoveListener with the side it left by; the listener
 * removes it from the data. A shorter drag springs the row back.
 */
public class SlideCutListView extends ListView {

    public enum RemoveDirection {
        RIGHT, LEFT
    }

    public interface RemoveListener {
        void removeItem(RemoveDirection direction, int position);
    }

    /**
     * Pixels per second, since the tracker's velocity is computed over 1000 ms.
     */
    private static final int FLING_VELOCITY = 600;

    private RemoveListener removeListener;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private int downX;
    private int downY;
    private int slidePosition = INVALID_POSITION;
    private View itemView;
    private boolean isSlide;

    public SlideCutListView(Context context) {
        this(context, null);
    }

    public SlideCutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                isSlide = false;
                slidePosition = pointToPosition(downX, downY);
                // pointToPosition gives an adapter position, while getChildAt counts only visible
                // children, hence the offset; a touch outside any row leaves itemView null, and
                // MOVE then ignores the gesture.
                itemView = slidePosition == INVALID_POSITION ? null : getChildAt(slidePosition - getFirstVisiblePosition());
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (itemView == null) {
                    break;
                }
                velocityTracker.addMovement(ev);
                // Positive when the finger moved left; scrollTo with this value shifts the row's
                // content the same way.
                int deltaX = downX - (int) ev.getX();
                if (!isSlide && Math.abs(deltaX) > touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
                    isSlide = true;
                }
                if (isSlide) {
                    itemView.scrollTo(deltaX, 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isSlide && itemView != null) {
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    int scrollX = itemView.getScrollX();
                    // The row is put back at rest before the listener is told, whatever the
                    // listener then does with it.
                    itemView.scrollTo(0, 0);
                    isSlide = false;
                    recycleTracker();
                    // Only a lift removes the row; a cancel just springs it back. On a 1080px-wide
                    // row, for example, a drag of 541px or a fling faster than 600 px/s counts.
                    if (ev.getAction() == MotionEvent.ACTION_UP && removeListener != null
                            && (Math.abs(scrollX) > itemView.getWidth() / 2 || Math.abs(velocity) > FLING_VELOCITY)) {
                        // A negative scroll means the finger went right; with no offset at all,
                        // the fling's sign decides, positive being rightward.
                        RemoveDirection direction = (scrollX != 0 ? scrollX < 0 : velocity > 0) ? RemoveDirection.RIGHT : RemoveDirection.LEFT;
                        removeListener.removeItem(direction, slidePosition);
                    }
                    // Consumed, so ListView never sees this lift and does not treat it as a click.
                    return true;
                }
                // Not sliding: the tracker is freed and ListView handles the event as usual.
                recycleTracker();
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
