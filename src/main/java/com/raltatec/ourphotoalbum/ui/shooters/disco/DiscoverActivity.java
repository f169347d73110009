/*
 * Hosts a DiscoverFragment in a toolbar activity. onCreate inflates the discovery layout and
 * places the fragment in its frame container. onPostCreate reports the screen to analytics once
 * creation is complete.
 */
package com.raltatec.ourphotoalbum.ui.shooters.disco;

import android.os.Bundle;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.analytics.Analytics;
import com.raltatec.ourphotoalbum.common.BaseToolbarActivity;

/**
 * The activity for discovering shooters on the network
 */
@Deprecated
public class DiscoverActivity extends BaseToolbarActivity {
    /**
     * A single fragment instance is created with the activity, and onCreate hands that instance to
     * the replace transaction.
     */
    private DiscoverFragment fragment = new DiscoverFragment();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discovery_layout);
        // replace swaps out whatever fragment the frame already holds. commitAllowingStateLoss
        // lets the commit run even after state was saved, but then the transaction may be lost if
        // the activity is restored.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Analytics.trackActivity(this);
    }
}
