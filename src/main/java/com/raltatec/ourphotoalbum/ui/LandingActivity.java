/*
 * Main screen with a navigation drawer and a single fragment frame that starts on the trip list.
 * On creation it subscribes to TripAction and SyncingEvent bus events, shows a syncing-disabled
 * bar based on wifi state, and lets RateThisApp decide on a rating prompt. It also creates a
 * welcome trip when none is stored or when the launch asks for one. Static helpers give package
 * collaborators access to the wifi and sync-bar methods. A delayed feedback prompt is scheduled on
 * resume and withdrawn on pause.
 */
package com.raltatec.ourphotoalbum.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.analytics.Analytics;
import com.raltatec.ourphotoalbum.common.BaseToolbarActivity;
import com.raltatec.ourphotoalbum.message.bus.Event;
import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.SyncingEvent;
import com.raltatec.ourphotoalbum.message.events.TripAction;
import com.raltatec.ourphotoalbum.sync.status.v2.SyncStatusObserver;
import com.raltatec.ourphotoalbum.trips.WelcomeTripManager;
import com.raltatec.ourphotoalbum.ui.debug.DebugActivity;
import com.raltatec.ourphotoalbum.ui.feedback.MCQFeedbackActivity;
import com.kobakei.ratethisapp.RateThisApp;

public class LandingActivity extends BaseToolbarActivity implements
    EventBus.TypedSubscriber {

  private ActionBarDrawerToggle drawerToggle;

  private SharedPreferences pref;

  /**
   * Holds the last type passed to showScreen.
   */
  protected FragmentType screen;

  // turns wifi on and tells the user about it
  static void turnOnWifiAndNotify(LandingActivity activity) {
    activity.turnOnWifi();
    Toast.makeText(activity, R.string.toast_wifi_is_on, Toast.LENGTH_SHORT).show();
  }

  /**
   * Static entry point to the private setSyncNotificationVisible.
   */
  static void updateSyncNotification(LandingActivity activity, boolean visible) {
    activity.setSyncNotificationVisible(visible);
  }

  // asks the user whether wifi should be turned on
  static void showWifiDisabledDialog(LandingActivity activity) {
    // The negative button has no listener and only dismisses the dialog; the positive button
    // delegates to LandingDialogClickListener.
    new AlertDialog.Builder(activity).setCancelable(true).setTitle(R.string.alert_title_wifi_disabled)
        .setMessage(activity.getString(R.string.alert_content_wifi_disabled))
        .setNegativeButton(activity.getString(R.string.alert_negative_text_wifi_disabled), null)
        .setPositiveButton(activity.getString(R.string.alert_positive_text_wifi_disabled),
            LandingDialogClickListener.create(activity))
        .show();
  }

  /**
   * Fragments are tagged with their class's simple name, and the primary navigation fragment marks
   * the one on screen, so later calls can find both. Trace: with nothing added, TRIP_LIST is
   * created, added and made primary. Calling again with TRIP_LIST finds a primary of the same
   * class and returns without change.
   */
  private void showScreen(FragmentType type) {
    //if does not have the fragment of specified type then create it
    //if it does then hide the other fragment and show it
    screen = type;
    android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
    android.support.v4.app.FragmentTransaction trans = fm.beginTransaction();// fragment transaction

    android.support.v4.app.Fragment destFragment = fm.findFragmentByTag(
        type.fragmentClass.getSimpleName());
    android.support.v4.app.Fragment currentFragment = fm.getPrimaryNavigationFragment();

    //do nothing if current screen is desired screen
    if (currentFragment != null && destFragment != null
        && currentFragment.getClass().equals(destFragment.getClass())) {
      return;
    }

    if (destFragment == null) {
      //create the requested fragment
      android.support.v4.app.Fragment fragment = type.newFragment();
      trans.add(R.id.fragment_frame, fragment,
          fragment.getClass().getSimpleName());
      destFragment = fragment;
    } else {
      // we can simply re-attach it as there
      // is a fragment already
      trans.attach(destFragment);
    }

    // The trip list is only detached, which keeps its instance in the manager so it can be
    // re-attached. Any other screen is removed and will be created anew next time.
    if (currentFragment != null) {
      if (currentFragment.getClass()
          .equals(FragmentType.TRIP_LIST.fragmentClass)) {
        trans.detach(currentFragment);
      } else {
        trans.remove(currentFragment);
      }
    }
    trans.setPrimaryNavigationFragment(destFragment);

    // commitNow applies the transaction at once, so the next call's lookups already see it.
    trans.commitNow();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Undoes the two subscriptions made in onCreate.
    EventBusProvider.getInstance()
        .unsubscribeType(TripAction.class, this);
    EventBusProvider.getInstance()
        .unsubscribeType(SyncingEvent.class, this);
  }

  final void turnOnWifi() {
    WifiManager wifiManager = (WifiManager) this.getApplicationContext()
        .getSystemService(Context.WIFI_SERVICE);
    // Wifi is only switched on when getWifiState returns 1; any other state is left alone.
    if (wifiManager.getWifiState() == 1) {
      wifiManager.setWifiEnabled(true);
    }
  }

  /**
   * Passing true hides the bar. Passing false shows it with the syncing-disabled text and routes
   * taps to LandingClickListener. onCreate passes the current wifi-enabled state.
   */
  private void setSyncNotificationVisible(boolean visible) {
    if (visible) {
      findViewById(R.id.notification_bar).setVisibility(View.GONE);
    } else {
      TextView notiBar = (TextView) findViewById(R.id.notification_bar);
      notiBar.setText(R.string.syncing_disabled);
      notiBar.setVisibility(View.VISIBLE);
      notiBar.setOnClickListener(LandingClickListener.create(this));
    }

  }

  private NavigationDrawerFragment drawerFragment;
  private DrawerLayout drawerLayout;

  @Override
  public void onBackPressed() {
    // Back closes an open drawer before it can leave the screen.
    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
      drawerLayout.closeDrawer(GravityCompat.START);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    pref = PreferenceManager.getDefaultSharedPreferences(this);
    setContentView(R.layout.activity_landing_layout);
    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    if (savedInstanceState == null) {
      showScreen(FragmentType.TRIP_LIST);
    }

    showScreen(FragmentType.TRIP_LIST);

    drawerFragment = new NavigationDrawerFragment();
    android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager()
        .beginTransaction();
    // Using replace keeps a single drawer fragment in its container.
    transaction.replace(R.id.drawer, drawerFragment).commitAllowingStateLoss();

    drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
        R.string.app_name, R.string.app_name);

    drawerLayout.addDrawerListener(drawerToggle);

    DebugActivity.setOptimalDrawerWidth(findViewById(R.id.drawer));

    // The launch intent goes through the same onNewIntent handling as intents delivered later.
    onNewIntent(getIntent());

    setSyncNotificationVisible(SyncStatusObserver.isWifiEnabled());

    EventBusProvider.getInstance()
        .subscribeType(TripAction.class, this);
    EventBusProvider.getInstance()
        .subscribeType(SyncingEvent.class, this);

    // A first_start extra forces a welcome trip. Otherwise one is created only when no welcome
    // trip id is stored, and that case also records welcome.existing. For example, with no extra
    // and no stored id, existing is set and a trip is created with its id stored, so the next
    // launch creates none.
    Intent appStart = this.getIntent();
    boolean startFreshInstall = false;
    if (appStart != null) {
      startFreshInstall = appStart.getBooleanExtra("first_start", false);
    }
    if (!startFreshInstall) {
      //no welcome trip recorded yet: treat this as a fresh start of an existing user
      String oldWelcomeTripId = PreferenceManager
          .getDefaultSharedPreferences(AppConfig.app)
          .getString("com.raltatec.prefs.welcome.tripId", null);
      startFreshInstall = (oldWelcomeTripId == null);
      if (startFreshInstall) {
        PreferenceManager.getDefaultSharedPreferences(AppConfig.app)
            .edit()
            .putBoolean("com.raltatec.prefs.welcome.existing", true)
            .apply();
      }
    }
    if (startFreshInstall) {
      //create the welcome trip and remember its id
      String welcomeTripId = WelcomeTripManager.createWelcomeTrip();
      // The id is kept both in memory on WelcomeTripManager and in preferences; later launches
      // check the preference.
      WelcomeTripManager.welcomeTripId = welcomeTripId;
      PreferenceManager.getDefaultSharedPreferences(AppConfig.app)
          .edit()
          .putString("com.raltatec.prefs.welcome.tripId",
              welcomeTripId)
          .apply();
    }

    // The config is set up before the launch is recorded and the rating dialog is considered.
    RateThisApp.Config cfg = new RateThisApp.Config();
    cfg.setUrl(
        "market://details?id=com.raltatec.ourphotoalbum");
    RateThisApp.init(cfg);

    RateThisApp.onCreate(this);

    RateThisApp.showRateDialogIfNeeded(this);
  }

  @Override

  public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Sync the toggle state after onRestoreInstanceState has occurred.
    drawerToggle.syncState();
    // With the drawer indicator off, the toolbar shows the menu icon instead, and home taps are
    // handled in onOptionsItemSelected.
    drawerToggle.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
    drawerToggle.setDrawerIndicatorEnabled(false);
    Analytics.trackActivity(this);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    drawerToggle.onConfigurationChanged(newConfig);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    // Home toggles the drawer directly. Other items go to the drawer toggle first and then to the
    // base class.
    if (item.getItemId() == android.R.id.home) {
      if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
        drawerLayout.closeDrawer(GravityCompat.START);
      } else {
        drawerLayout.openDrawer(GravityCompat.START);
      }

      handled = true;
    } else {
      handled = drawerToggle.onOptionsItemSelected(item);
      if (!handled) {
        handled = super.onOptionsItemSelected(item);
      }
    }

    return handled;
  }

  /**
   * The Handler is created on the thread that builds the activity, so posted runnables run on that
   * thread.
   */
  Handler handler = new Handler();

  Runnable feedbackRunnable;

  @Override
  protected void onPause() {
    super.onPause();
    // Removing the pending prompt stops it from starting after the screen has left the foreground.
    if (feedbackRunnable != null) {
      handler.removeCallbacks(feedbackRunnable);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    /* show the MCQ feedback activity if necessary */
    if (pref.getBoolean("com.raltatec.prefs.feedback.popup", false)) {
      feedbackRunnable = MCQFeedbackActivity.createShowRunnable(this, pref);
      handler.postDelayed(feedbackRunnable, 1000);
    }

  }

  @Override
  final public void onEvent(String chatId, Event message) {
    // Events that arrive while the activity is finishing are dropped.
    if (isFinishing()){
      return;
    }
    if (message instanceof TripAction){
      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
      String autoImportTripId = pref.getString("com.raltatec.pref.auto.import.trip", null);
      final boolean rightTrip = chatId.equals(autoImportTripId);
    } else if (message instanceof SyncingEvent) {
      boolean syncing = ((SyncingEvent) message).syncing;
      // runOnUiThread keeps the bar update on the main thread, whichever thread delivered the
      // event.
      this.runOnUiThread(LandingActivityRunnable.create(this, syncing));
    }
  }
}
