/*
 * Lists the galleries on the home screen and opens the tapped one through Navigator, so each tap
 * passes the interstitial helper before the gallery starts. The titles given to the adapter and
 * GALLERIES must stay in the same order, because a tap's list position indexes GALLERIES directly.
 */
package com.selrevex.cartoon.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The home screen, activity 000: it lists the galleries by their titles, and a tap opens that
 * gallery.
 */
public class MainActivity extends AndromoActivity {
    /**
     * Indexed by list position: position 0 opens Gallery129585 and position 1 opens Gallery129589,
     * one entry per title in onCreate.
     */
    private static final Class<?>[] GALLERIES = { Gallery129585.class, Gallery129589.class };

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Home";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // An empty array is safe only because isParentReachable returns false, so AndromoActivity
        // never shows Up here and never reads element zero.
        return new String[0];
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate calls setContentView, so R.id.list exists by the time findViewById runs
        // below.
        super.onCreate(savedInstanceState);

        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[] {
                getString(R.string.Gallery129585_activity_title), getString(R.string.Gallery129589_activity_title) }));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An index past the end of GALLERIES would throw, so the list must never hold more
                // rows than GALLERIES has entries.
                Navigator.start(MainActivity.this, new Intent(MainActivity.this, GALLERIES[position]));
            }
        });
    }
}
