/*
 * Settings screen that shows a switch for preferring the SD card when SdCardManager reports one,
 * sends the card's status to Analytics on each creation, and links to the known-device list and to
 * sharing the installed APK. Changes to the switch go through SecondaryStorageSwitchListener.
 * Permission results come back through onActivityResult, which hands them to SdCardManager first.
 * A launch intent carrying MountReceiver's prefer action clicks the switch once and then clears
 * that action.
 */
package com.raltatec.ourphotoalbum.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Switch;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.analytics.Analytics;
import com.raltatec.ourphotoalbum.analytics.ReportTypes;
import com.raltatec.ourphotoalbum.android.fs.sdcard.SdCardManager;
import com.raltatec.ourphotoalbum.common.BaseToolbarActivity;
import com.raltatec.ourphotoalbum.receiver.MountReceiver;
import com.raltatec.ourphotoalbum.ui.shooters.list.ShooterListActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvancedSettingsActivity extends BaseToolbarActivity implements View.OnClickListener {

  private SharedPreferences pref;

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    pref = PreferenceManager.getDefaultSharedPreferences(this);
    setContentView(R.layout.advanced_settings_layout);

    // Without a card the whole container is hidden, and the switch is only wired up in the branch
    // where a card exists.
    if (!SdCardManager.getInstance().isSdExists()) {
      findViewById(R.id.preference_secondary_storage_container).setVisibility(View.GONE);
    } else {
      findViewById(R.id.preference_secondary_storage_container).setVisibility(View.VISIBLE);
      Switch switchToggle = (Switch) findViewById(R.id.preference_secondary_storage);
      switchToggle.setEnabled(SdCardManager.getInstance().isSdExists());
      // The switch takes the stored preference before the listener is attached, so no change
      // callback fires during setup.
      switchToggle.setChecked(SdCardManager.getInstance().isPreferred());
      switchToggle.setOnCheckedChangeListener(SecondaryStorageSwitchListener.create(this, switchToggle));
    }

    JSONObject props = new JSONObject();
    try {
      props.put("is_present", SdCardManager.getInstance().isSdExists());
      // has_write_perms starts false and turns true only when a tree URI is stored, and
      // perms_for_path stays the empty string without one. A JSONException skips the remaining
      // puts, but the event is still tracked with whatever was added.
      props.put("has_write_perms", false);
      props.put("is_preferred", SdCardManager.getInstance().isPreferred());
      String permsPath = "";
      if (SdCardManager.getInstance().getTreeUri() != null) {
        permsPath = SdCardManager.getInstance().getTreeUri().toString();
        props.put("has_write_perms", true);
      }
      props.put("perms_for_path", permsPath);
    } catch (JSONException ignore) {
    }
    Analytics.track("sdcard_status", props);
    findViewById(R.id.action_known_devices).setOnClickListener(this);
    findViewById(R.id.action_share_the_app_directly).setOnClickListener(this);
  }

  @Override
  public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    getSupportActionBar().setTitle(R.string.settings);
    Intent intent = getIntent();
    if (intent != null) {
      String action = intent.getAction();
      if (MountReceiver.MountAction.prefer.actionName.equals(action)) {
        Switch switchToggle = (Switch) findViewById(R.id.preference_secondary_storage);
        // performClick toggles the switch and runs SecondaryStorageSwitchListener just as a manual
        // tap would. Notification 11 is cancelled afterwards.
        switchToggle.performClick();
        NotificationManager manager =
            (NotificationManager) AppConfig.app.getSystemService(
                Context.NOTIFICATION_SERVICE);
        manager.cancel(11);
      }
      // Clearing the action means code that reads this intent again no longer sees the prefer
      // action.
      intent.setAction(null);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.action_known_devices:
        startActivity(new Intent(AdvancedSettingsActivity.this, ShooterListActivity.class));
        break;
      case R.id.action_share_the_app_directly:
        Intent intent =
            new Intent(Intent.ACTION_SEND).setType("application/vnd.android.package-archive")
                .putExtra(Intent.EXTRA_STREAM,
                    Uri.fromFile(new File(AppConfig.app.getApplicationInfo().sourceDir)));
        // The APK path is the installed application's sourceDir, shared as a file URI through a
        // chooser.
        startActivity(Intent.createChooser(intent, "Share apk using.."));
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // SdCardManager gets the first look at the result. When it consumes the result, the card
    // becomes preferred and super is not called.
    if (SdCardManager.getInstance().onActivityResult(requestCode, resultCode, data)) {
      SdCardManager.getInstance().setPreferred(true);
    } else {
      if (requestCode == 11) {
        Switch switchToggle = (Switch) findViewById(R.id.preference_secondary_storage);
        // For an unconsumed request 11, the switch is reset to the stored preference. For example,
        // a checked switch with isPreferred false becomes unchecked.
        if (SdCardManager.getInstance().isPreferred() != switchToggle.isChecked()) {
          switchToggle.setChecked(SdCardManager.getInstance().isPreferred());
        }
      }
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Turns on the sync preference and tracks an event named sync_ plus the enum constant's name,
   * i.e. sync_enabled.
   */
  public static void enableSync(Context context) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    pref.edit().putBoolean("com.raltatec.pref.sync", true).apply();
    Analytics.track("sync_" +
        ReportTypes.NearbyState.enabled.name(), null);
  }
}
