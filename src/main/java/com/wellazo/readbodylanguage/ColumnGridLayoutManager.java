package com.wellazo.readbodylanguage;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * A layout manager that behaves the same as a grid layout manager,
 * except it tries to maintain an optimal column width
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Reapplies the span count after the next layout when the view had no width yet. It removes
     * itself first, so each registration fires once.
     */
    protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanCountUpdater(RecyclerView view) {
            this.recyclerView = view;
        }

        @Override
        public final void onGlobalLayout() {
            // Below API 16 only the older remove method exists.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
        }
    }
    
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<RecyclerView>(null);
    protected int spanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    protected final int computeSpanCount(final int requestedSpanCount) {
        RecyclerView view = this.recyclerViewRef.get();
        if (view == null) {
            // the view is not set or has been garbage collected
            return requestedSpanCount;
        }

        if (view.getWidth() == 0) {
            // we need to wait for layout
            view.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountUpdater(view));
            return requestedSpanCount;
        }

        Context context = view.getContext();
        if (DeviceUtils.isLargeScreen(context)) {
            int totalSpace = view.getWidth();
            // requestedSpanCount must be above zero because it divides the reference width.
            // Example: reference width 1200 with 3 requested gives a 400 px target column.
            int targetColumnSize = DeviceUtils.getReferenceWidth(context) / requestedSpanCount;
            int bestSpanCount = requestedSpanCount;
            int smallestDifference = Integer.MAX_VALUE;
            int lastDifference = Integer.MAX_VALUE;
            // Tries at most nine counts, starting at the requested one, so the result is never
            // below it. Example: width 1700 px with a 400 px target gives 3 → 566 (diff 166), 4 →
            // 425 (diff 25), 5 → 340 (diff 60). The difference rises at 5, so 4 is returned.
            for (int i = requestedSpanCount; i < requestedSpanCount + 9; i++) {
                int currentDifference = Math.abs(totalSpace / i - targetColumnSize);
                if (currentDifference < smallestDifference) {
                    smallestDifference = currentDifference;
                    bestSpanCount = i;
                } else if (currentDifference > lastDifference) {
                    // we have found the lowest distance to the target size
                    return bestSpanCount;
                }
                // Assumes the difference falls and then rises, so the first rise ends the search
                // early.
                lastDifference = currentDifference;
            }

            return bestSpanCount;
        } else {
            return requestedSpanCount;
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        this.recyclerViewRef = new WeakReference<>(view);
        super.setSpanCount(computeSpanCount(this.spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // With no view held, computeSpanCount returns the requested count unchanged until the next
        // attach.
        this.recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // Stores the requested count, the base for each computation; the computed count is applied
        // through super, so it never becomes the base.
        this.spanCount = spanCount;
    }
}
