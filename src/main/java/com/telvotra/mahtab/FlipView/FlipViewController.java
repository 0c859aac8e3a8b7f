package com.telvotra.mahtab.FlipView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Stand-in for the page-flip library's OpenGL flip view (the renderer is not part of this app):
 * it shows the adapter's page at the current position, a vertical swipe flips to the next (up) or
 * previous (down) page and tells the listener, and the page is rebuilt when the adapter's data
 * changes. There is no flip animation to draw.
 */
public class FlipViewController extends FrameLayout {

    public interface ViewFlipListener {
        void onViewFlipped(View view, int position);
    }

    private Adapter adapter;
    private int position;
    private View page;
    private ViewFlipListener listener;
    private final GestureDetector detector;

    /**
     * Rebuilds the page on any data change. showPage clamps the position if the list shrank.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showPage();
        }

        @Override
        public void onInvalidated() {
            showPage();
        }
    };

    public FlipViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the rest of the gesture coming, so the fling can
                // be seen.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only mostly vertical flings flip. Mostly horizontal ones are left alone.
                if (Math.abs(velocityY) <= Math.abs(velocityX)) {
                    return false;
                }
                // An upward fling (negative velocity) goes to the next page; a downward one goes
                // to the previous page.
                flipTo(position + (velocityY < 0 ? 1 : -1));
                return true;
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        // The old adapter is unregistered so its changes no longer rebuild this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        position = 0;
        // The adapter must not be null.
        adapter.registerDataSetObserver(observer);
        showPage();
    }

    public void setOnViewFlipListener(ViewFlipListener listener) {
        this.listener = listener;
    }

    /** The library bounces past the first and last page when enabled; this stand-in never does. */
    public void setOverFlipEnabled(boolean enabled) {
    }

    /** Shows the page at the position without a flip, so the listener is not told. */
    public void setSelection(int selection) {
        if (adapter != null && selection >= 0 && selection < adapter.getCount()) {
            position = selection;
            showPage();
        }
    }

    /** The library hides its flip surface here; this stand-in has none. */
    public void postHideFlipAnimation() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees every event before the children do. Returning true keeps the whole
        // gesture here even when no child takes the down event.
        detector.onTouchEvent(event);
        super.dispatchTouchEvent(event);
        return true;
    }

    private void flipTo(int target) {
        // Flips past the first or last page are ignored, and the listener is not told.
        if (adapter == null || target < 0 || target >= adapter.getCount()) {
            return;
        }
        position = target;
        showPage();
        if (listener != null) {
            listener.onViewFlipped(page, position);
        }
    }

    private void showPage() {
        // An empty or missing adapter shows nothing.
        if (adapter == null || adapter.getCount() == 0) {
            removeAllViews();
            page = null;
            return;
        }
        // For example, with 3 pages left while at position 4, page 2 is shown.
        position = Math.min(position, adapter.getCount() - 1);
        View view = adapter.getView(position, page, this);
        // The current page is offered for reuse. It is swapped out only when the adapter returns a
        // different view.
        if (view != page) {
            removeAllViews();
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            page = view;
        }
    }
}
