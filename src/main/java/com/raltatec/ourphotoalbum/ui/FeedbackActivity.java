/*
 * Collects free-text feedback and hands it to an email app through a chooser, with a subject built
 * from the app name and version. The screen closes once the chooser starts, and the up button also
 * closes it.
 */
package com.raltatec.ourphotoalbum.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.common.BaseToolbarActivity;

public class FeedbackActivity extends BaseToolbarActivity {
  private EditText feedbackField;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_feedback);
    Button send_feedback_button = (Button) findViewById(R.id.email_send_feedback_button);
    send_feedback_button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // feedbackField is assigned after this listener is set, which works because clicks can
        // only arrive after onCreate has finished.
        final String feedback = feedbackField.getText().toString();
        boolean cancel = false;
        View focusView = null;
        // Empty text shows the required-field error and moves focus to the field instead of
        // sending.
        if (TextUtils.isEmpty(feedback)) {
          feedbackField.setError(getString(R.string.error_field_required));
          focusView = feedbackField;
          cancel = true;
        }
        if (cancel){
          focusView.requestFocus();
        } else {
          Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@app-help.example"));
          String appName = getString(R.string.app_name);
          try {
            // If the package lookup fails, the subject falls back to the app name alone followed
            // by ": Feedback", without the " - version" part.
            appName += " - " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
          } catch (PackageManager.NameNotFoundException e) {
            Log.e("FEEDBACK", "Couldn't get package: " + e.getMessage());
          }
          i.putExtra(Intent.EXTRA_SUBJECT, appName + ": Feedback");
          i.putExtra(Intent.EXTRA_TEXT,feedback);
          startActivity(Intent.createChooser(i, "Email Feedback Using"));
          finish(); // close this activity
        }
      }
    });
    feedbackField = (EditText) findViewById(R.id.feedback);

  }

  @Override
  public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      default:
        break;
    }
    // Every item reports true, whether it was handled or not.
    return true;
  }
}
