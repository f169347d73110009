/*
 * Base for activities whose layout holds a view with id toolbar. After creation it installs that
 * toolbar as the support action bar with an up arrow, turns the up arrow into back navigation, and
 * sends taps on the toolbar to the shared debug-tap counter.
 */
package com.raltatec.ourphotoalbum.common;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.raltatec.ourphotoalbum.R;

public abstract class BaseToolbarActivity extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        // Only the up arrow is handled; any other item returns false so normal menu handling
        // continues.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            returnValue = true;
        }
        return returnValue;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after the subclass's onCreate has set its content view, so this lookup
        // can find the toolbar; layouts without one skip all of this.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setOnClickListener(DebugTapListener.getInstance());
            try {
                setSupportActionBar(toolbar);
            } catch (NoClassDefFoundError e) {
                Log.w("ToolbarBindingActivity", e);
            }
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
