package com.wellazo.readbodylanguage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that clears the adapter on detaching. This improves its memory
 * footprint.
 */
public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing true removes and recycles the existing views. The adapter is not put back on
        // reattach, so the owner must set it again.
        swapAdapter(null, true);
    }
}
