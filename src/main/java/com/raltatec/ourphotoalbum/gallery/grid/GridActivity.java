/*
 * Shows a GridFragment for the folder in the "Photos Path" extra. After the activity is recreated,
 * the same fragment instance comes back from the fragment manager through the key written in
 * onSaveInstanceState. The fragment is subscribed to the event bus under the fixed topic
 * "current_grid_topic" and unsubscribed in onDestroy. Back and the home arrow first let the
 * fragment clear its selection.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.raltatec.ourphotoalbum.gallery.R;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;

public class GridActivity extends AppCompatActivity {

    private GridFragment gridFragment;

    @Override
    public void onBackPressed() {
        if (!gridFragment.clearSelection()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout dummyLayout = new RelativeLayout(this);
        dummyLayout.setId(R.id.album_grid_dummy_layout);
        setContentView(dummyLayout);

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        // On a first start a new fragment is made; after recreation the instance saved under the
        // class name is restored.
        if (savedInstanceState == null)
            gridFragment = new GridFragment();
        else
            gridFragment = (GridFragment) getSupportFragmentManager().getFragment(savedInstanceState, GridFragment.class.getName());
        // The setters run on both paths, so the intent's values are applied again to a restored
        // fragment.
        gridFragment.setTopic("current_grid_topic");
        gridFragment.setFolderPath(getIntent().getStringExtra("Photos Path"));
        gridFragment.setTitle(getIntent().getStringExtra("Title"));
        // selectAllOnLoad comes from the "Recurse" extra, which defaults to false.
        gridFragment.selectAllOnLoad = getIntent().getBooleanExtra("Recurse", false);
        trans.replace(R.id.album_grid_dummy_layout, gridFragment);
        trans.commit();
        // Every GridActivity uses the same fixed topic; onDestroy must unsubscribe with this topic
        // and this instance.
        EventBusProvider.getInstance().subscribeTopic("current_grid_topic", gridFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusProvider.getInstance().unsubscribeTopic("current_grid_topic", gridFragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(menuItem);
        }
        return handled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key is the one that onCreate passes to getFragment.
        getSupportFragmentManager().putFragment(outState, GridFragment.class.getName(), gridFragment);
    }
}
