package com.selrevex.cartoon.wallpaper;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo screens' pager. It keeps its page across recreation: the page restored from saved
 * state waits in pendingState until the adapter has that page, and a page selected before then
 * drops it.
 */
public class PhotoViewPager extends ViewPager {
    /**
     * Null when no page is waiting.
     */
    Integer pendingState;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        applyPendingState();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("superState", super.onSaveInstanceState());
        state.putInt("currentItem", getCurrentItem());
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast holds only for state that onSaveInstanceState above wrote.
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("superState"));
        // The adapter may be missing, or have fewer pages, at this point. The page then waits for
        // setAdapter.
        pendingState = bundle.getInt("currentItem");
        applyPendingState();
    }

    private void applyPendingState() {
        // A saved page at or past the adapter's count keeps waiting rather than being clamped.
        if (pendingState != null && getAdapter() != null && pendingState < getAdapter().getCount()) {
            int page = pendingState;
            // Cleared before the page is set, so it is applied only once.
            pendingState = null;
            setCurrentItem(page, false);
        }
    }
}
