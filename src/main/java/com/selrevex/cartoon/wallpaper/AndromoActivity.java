package com.selrevex.cartoon.wallpaper;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

/**
 * Base of every screen. A detail screen applies its detail style to the theme before its content
 * is set; the action bar shows when the screen enables it, with Up when the parent is reachable.
 * Up opens the first of the screen's parent classes.
 */
public abstract class AndromoActivity extends FragmentActivity {

    /**
     * Tells whether a screen may offer Up: only under the app theme that it names.
     */
    public static class ParentNavHelper {
        /**
         * False when the manifest sets no application theme, id 0. The theme's entry name is
         * compared, not its id.
         */
        public boolean isParentReachable(Context context, String themeName) {
            int theme = context.getApplicationInfo().theme;
            return theme != 0 && themeName.equals(context.getResources().getResourceEntryName(theme));
        }
    }

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();

    /**
     * A detail screen may override this to pick another detail style.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The detail style must be applied before setContentView, or the views inflated from the
        // layout miss its attributes.
        super.onCreate(savedInstanceState);
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        setContentView();

        // Null under a theme without an action bar; then neither hiding nor Up applies.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            if (!isToolbarEnabled()) {
                actionBar.hide();
            }
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            // Only the first parent is opened. An empty array throws here, so a screen that
            // reports itself reachable must name a parent.
            Intent intent = new Intent().setClassName(this, getParentClassNamesArray()[0]);
            // CLEAR_TOP returns to an existing parent instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Navigator.start(this, intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
