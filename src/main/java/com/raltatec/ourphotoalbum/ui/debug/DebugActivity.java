/*
 * Debug screen with three swipeable tabs (folder grid, trip list, shooter list) under a TabLayout,
 * plus a navigation drawer filled by NavigationDrawerFragment. onCreate restores the four
 * fragments from saved state by class name and creates any that are missing. onSaveInstanceState
 * writes them back together with the current tab index. An anonymous pager adapter returns the
 * fragment fields by position, and a DrawerToggle subclass links the drawer to the home button,
 * the menu key and the back key. onActivityResult handles request code 42 by exporting the picked
 * images as PNG files and deleting the sources.
 */
package com.raltatec.ourphotoalbum.ui.debug;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.provider.DocumentFile;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.analytics.Analytics;
import com.raltatec.ourphotoalbum.common.BaseToolbarActivity;
import com.raltatec.ourphotoalbum.gallery.grid.BucketGridFragment;
import com.raltatec.ourphotoalbum.gallery.grid.BucketSelectorActivity;
import com.raltatec.ourphotoalbum.ui.NavigationDrawerFragment;
import com.raltatec.ourphotoalbum.ui.shooters.list.ShooterListFragment;
import com.raltatec.ourphotoalbum.ui.trips.list.TripListFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

public class DebugActivity extends BaseToolbarActivity {
    /**
     * These fragment fields are the instances the pager adapter returns and that
     * onSaveInstanceState stores, so they must be assigned in onCreate before the pager first asks
     * for a page.
     */
    private BucketGridFragment menuFragment;
    private TripListFragment tripsFragment;
    private DrawerLayout drawerLayout;
    private NavigationDrawerFragment drawerFragment;
    private ShooterListFragment shootersFragment;
    private ViewPager pager;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * The (View) parameter is the form a layout onClick handler needs; the view itself is ignored.
     */
    public void folderPicker(View view) {
        startActivity(new Intent(this, BucketSelectorActivity.class));
    }
    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the screen when the drawer is already
        // closed.
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Sets the drawer width to five action-bar heights, capped at the screen's short side minus
     * one action-bar height. With a 1080x1920 screen and a 168px bar, the cap is 1080-168=912 and
     * 5*168=840, so the width is 840. If the bar height is not resolved, the width becomes 0.
     */
    public static void setOptimalDrawerWidth(View drawerView) {
        Context context = drawerView.getContext();
        int maxWidth;
        final int actionBarHeight;

        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        } else {
            // The theme's action bar size attribute couldn't be resolved; default to 0.
            actionBarHeight = 0;
        }
        ViewGroup.LayoutParams lp = drawerView.getLayoutParams();
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        maxWidth = Math.min(displaymetrics.widthPixels, displaymetrics.heightPixels) - actionBarHeight;
        lp.width = Math.min(maxWidth, 5 * actionBarHeight);
        // requestLayout is needed so the changed LayoutParams width takes effect.
        drawerView.requestLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Every picked item shares one timestamp T, and the index i keeps file names unique
            // within the batch, so the second item becomes T_1.png.
            case 42:
                try {
                    // getClipData can be null, for example when data is null or a single item was
                    // returned; the NullPointerException is caught below, nothing is exported, and
                    // no toast is shown.
                    ClipData clip = data.getClipData();
                    Date d = new Date();
                    long time = d.getTime();
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        ClipData.Item item = clip.getItemAt(i);
                        Uri uri = item.getUri();
                        DocumentFile.fromSingleUri(this, uri);
                        InputStream inputStream = getContentResolver().openInputStream(uri);
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        File f = Environment.getExternalStoragePublicDirectory("Pictures/exported/" + time + "_" + i + ".png");
                        f.createNewFile();
                        FileOutputStream fout = new FileOutputStream(f);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                        fout.close();
                        inputStream.close();
                        new StringBuilder().append("Written ").append(uri.toString()).append(" to ").append(f.getAbsolutePath());
                        // The source is deleted only after its PNG was written. If a later item
                        // throws, the earlier items stay exported and deleted, and the loop stops.
                        getContentResolver().delete(uri, null, null);
                    }
                    Toast.makeText(this, "Successful", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();

                }
                return;

            default:
                // Any other request code throws, so new startActivityForResult callers need a case
                // here.
                throw new RuntimeException("Not Yet Handled");
        }

    }

    private final class DrawerToggle extends ActionBarDrawerToggle {
        public DrawerToggle(Activity activity, DrawerLayout drawerLayout) {
            // The app name doubles as the accessibility text for both the open and the close
            // actions.
            super(activity, drawerLayout, R.string.app_name, R.string.app_name);

        }
        @Override
        public final void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
        }
        @Override
        public final void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
        }
        // Always report a zero offset so the toggle icon does not animate while sliding.
        @Override
        public final void onDrawerSlide(View drawerView, float slideOffset) {
            super.onDrawerSlide(drawerView, 0.0f);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can refresh its indicator after a rotation or other
        // configuration change.
        this.drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FragmentManager fragmentManager;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.pager = (ViewPager) findViewById(R.id.pager);
        // The adapter asks getItem only when the fragment manager has no fragment for that page
        // yet, so restored pages reuse the instances it already holds.
        this.pager.setAdapter(this.pagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabContainer);
        tabLayout.setupWithViewPager(this.pager);
        if (savedInstanceState != null) {
            fragmentManager = getSupportFragmentManager();
            // The keys are the class names that onSaveInstanceState uses; a key that is missing
            // leaves the field null.
            this.menuFragment = (BucketGridFragment) fragmentManager.getFragment(savedInstanceState, BucketGridFragment.class.getName());
            this.tripsFragment = (TripListFragment) fragmentManager.getFragment(savedInstanceState, TripListFragment.class.getName());
            this.shootersFragment = (ShooterListFragment) fragmentManager.getFragment(savedInstanceState, ShooterListFragment.class.getName());
            this.drawerFragment = (NavigationDrawerFragment) fragmentManager.getFragment(savedInstanceState, NavigationDrawerFragment.class.getName());
            // Restores the tab saved under "currentTab", and runs after setAdapter so the index
            // refers to the pager's pages.
            this.pager.setCurrentItem(savedInstanceState.getInt("currentTab"));
        }
        // On a first start, and for a fragment that was not added when the state was saved, the
        // fragment is created afresh.
        if (this.menuFragment == null) {
            this.menuFragment = new BucketGridFragment();
        }
        if (this.tripsFragment == null) {
            this.tripsFragment = new TripListFragment();
        }
        if (this.shootersFragment == null) {
            this.shootersFragment = new ShooterListFragment();
        }
        // The shooter list is switched to its detailed display here on every create, whether it
        // was restored or new.
        this.shootersFragment.showDetails = true;
        if (this.drawerFragment == null) {
            this.drawerFragment = new NavigationDrawerFragment();
        }
        // commitAllowingStateLoss lets the drawer transaction go through even if the state has
        // already been saved, at the risk of losing it on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.drawer, this.drawerFragment).commitAllowingStateLoss();
        this.drawerToggle = new DrawerToggle(this, this.drawerLayout);
        this.drawerLayout.addDrawerListener(this.drawerToggle);
        // This runs after setContentView so the R.id.drawer view and its LayoutParams exist.
        setOptimalDrawerWidth(findViewById(R.id.drawer));
        // The launch intent goes through the same onNewIntent handling as intents delivered later.
        onNewIntent(getIntent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the drawer.
        if (keyCode != KeyEvent.KEYCODE_MENU) {
            return super.onKeyDown(keyCode, event);
        }
        if (!this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        this.drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets first chance so the home button opens or closes the drawer; other items
        // go to the superclass.
        return this.drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState is called after onCreate's state restore so the indicator matches whether the
        // drawer is open.
        this.drawerToggle.syncState();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
        }
        Analytics.trackActivity(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Each added fragment is written under its class name, matching the lookups in onCreate;
        // onCreate creates any that were not written.
        if (this.menuFragment != null && this.menuFragment.isAdded()) {
            fragmentManager.putFragment(outState, BucketGridFragment.class.getName(), this.menuFragment);
        }
        if (this.drawerFragment != null && this.drawerFragment.isAdded()) {
            fragmentManager.putFragment(outState, NavigationDrawerFragment.class.getName(), this.drawerFragment);
        }
        if (this.tripsFragment != null && this.tripsFragment.isAdded()) {
            fragmentManager.putFragment(outState, TripListFragment.class.getName(), this.tripsFragment);
        }
        if (this.shootersFragment != null && this.shootersFragment.isAdded()) {
            fragmentManager.putFragment(outState, ShooterListFragment.class.getName(), this.shootersFragment);
        }
        // Read back in onCreate to reselect the same tab.
        outState.putInt("currentTab", this.pager.getCurrentItem());
    }

    /**
     * Built as a field initializer, so it exists before onCreate attaches it to the pager.
     */
    private final FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public final Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return menuFragment;
                case 1:
                    return tripsFragment;
                case 2:
                    // The shooter list starts getting page-change callbacks once its page is
                    // created.
                    pager.addOnPageChangeListener(shootersFragment);
                    return shootersFragment;
                default:
                    return null;
            }
        }

        @Override
        public final int getCount() {
            // This must match the cases in getItem and getPageTitle; a higher count would make
            // getItem return null.
            return 3;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.folders_fragment_title);
                case 1:
                    return getResources().getString(R.string.albums);
                case 2:
                    return getResources().getString(R.string.shooters_fragment_title);
                default:
                    // Positions outside 0 to 2 fall back to the number as the title.
                    return String.valueOf(position);
            }
        }
    };
}
