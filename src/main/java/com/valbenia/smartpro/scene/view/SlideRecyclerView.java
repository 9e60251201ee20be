/*
 * RecyclerView whose rows slide sideways to reveal a menu. onInterceptTouchEvent records the down
 * point and the row under it, closing any other open row, and claims the gesture once movement is
 * mostly horizontal past the touch slop on a row that has a menu. onTouchEvent then scrolls that
 * row's content with the finger, clamped between 0 and the menu width, and snaps it open or shut
 * on release. The fields carry the gesture between the two methods, and rows must be ViewGroups
 * whose last child is the menu, laid out to the right of the row's content.
 */
package com.valbenia.smartpro.scene.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list whose rows slide left to show the menu held by the row's last child (the delete
 * button). A row opens when slid past half of its menu; closeMenu() slides the open row back.
 */
public class SlideRecyclerView extends RecyclerView {
    /**
     * The system's minimum movement in pixels before a touch counts as a drag.
     */
    private final int touchSlop;
    private ViewGroup touchedRow;
    /**
     * At most one row is open at a time: it is recorded on snap-open and cleared by closeMenu.
     */
    private ViewGroup openRow;
    /**
     * downX and downY anchor the slop test; lastX holds the previous move's x for incremental
     * scrolling.
     */
    private float downX, downY, lastX;
    private boolean sliding;

    public SlideRecyclerView(Context context) {
        this(context, null);
    }

    public SlideRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private int menuWidth(ViewGroup row) {
        // A row with fewer than two children has no menu; a width of 0 also stops it from ever
        // sliding.
        if (row.getChildCount() < 2) return 0;
        // Before layout this width is 0, so such a row cannot slide yet.
        return row.getChildAt(row.getChildCount() - 1).getWidth();
    }

    public void closeMenu() {
        if (openRow != null) {
            openRow.scrollTo(0, 0);
            openRow = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = e.getY();
                sliding = false;
                View child = findChildViewUnder(e.getX(), e.getY());
                touchedRow = child instanceof ViewGroup ? (ViewGroup) child : null;
                // Touching the open row itself leaves it open, so its menu button can be tapped.
                if (openRow != null && openRow != touchedRow) {
                    closeMenu();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(e.getX() - downX);
                float dy = Math.abs(e.getY() - downY);
                // Example: with a slop of 8, dx 20 and dy 5 starts a slide, while dx 20 and dy 30
                // is left to normal vertical scrolling.
                if (touchedRow != null && menuWidth(touchedRow) > 0 && dx > touchSlop && dx > dy) {
                    sliding = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (sliding && touchedRow != null) {
            int max = menuWidth(touchedRow);
            switch (e.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Moving the finger left increases the scroll; for example, lastX 300 and a
                    // current x of 290 add 10 px.
                    int x = (int) (touchedRow.getScrollX() + lastX - e.getX());
                    touchedRow.scrollTo(Math.max(0, Math.min(max, x)), 0);
                    lastX = e.getX();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Example: with a menu width of 161, integer division gives a threshold of 80,
                    // so a scroll of 90 snaps open and 70 snaps shut.
                    if (touchedRow.getScrollX() > max / 2) {
                        touchedRow.scrollTo(max, 0);
                        openRow = touchedRow;
                    } else {
                        touchedRow.scrollTo(0, 0);
                    }
                    sliding = false;
                    return true;
            }
        }
        // Events outside a slide keep normal RecyclerView behaviour, including vertical scrolling
        // and item clicks.
        return super.onTouchEvent(e);
    }
}
