/*
 * Drawer menu fragment that inflates the drawer layout and routes clicks on its five menu views
 * through one onClick switch. Each branch builds an Intent and starts it: the feedback email, the
 * app share, advanced settings, device photos, or a multiple-choice feedback screen. The click
 * wiring in onViewCreated has to name the same ids as the switch cases, or those views do nothing.
 */
package com.raltatec.ourphotoalbum.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.ui.feedback.FeedbackOptions;
import com.raltatec.ourphotoalbum.ui.feedback.MCQFeedbackActivity;

public class NavigationDrawerFragment extends Fragment implements
        View.OnClickListener {

    @Override
    public void onClick(View v) {
        new StringBuilder().append("On click of menu element ").append(v.getId());
        // Ids without a case fall through the switch and are ignored.
        switch (v.getId()) {
            case R.id.drawer_action_send_feedback:
                // Send feedback screen.
                Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("mailto:feedback@mail.example"));
                // The subject becomes "<app name> - <versionName>: Feedback"; if the package
                // lookup fails, the version part is skipped and it is "<app name>: Feedback".
                String subject = getString(R.string.app_name);
                // Add the app version to the email subject.
                try {
                    // The getActivity() calls assume the fragment is attached, which holds while
                    // its views can be clicked.
                    PackageInfo pInfo = getActivity().getPackageManager()
                            .getPackageInfo(getActivity().getPackageName(), 0);
                    subject += " - " + pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("FEEDBACK", "Couldn't get package: " + e.getMessage());
                }
                feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, subject + ": Feedback");
                // The chooser lets the user pick which mail app handles the SENDTO intent instead
                // of using a default.
                startActivity(Intent.createChooser(feedbackIntent, "Email Feedback Using"));
                break;
            case R.id.drawer_action_share_app:
                // Share the app.
                Intent shareIntent = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain");
                // The subject is "<app name> - <app description>", and the body is the
                // share_the_app_content string.
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.app_name)
                        + " - " + getString(R.string.app_description));
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_the_app_content));
                startActivity(Intent.createChooser(shareIntent, "Share using..."));
                break;
            case R.id.drawer_action_advanced_settings:
                // Switch to advanced settings.
                getActivity().startActivity(new Intent(getActivity(), AdvancedSettingsActivity.class));
                break;
            case R.id.drawer_action_device_photos:
                // Switch to device photos.
                getActivity().startActivity(new Intent(getActivity(), DevicePhotosActivity.class));
                break;
            case R.id.drawer_action_mcq_feedback:
                // The question text is fixed here, and the answers come from
                // FeedbackOptions.ANSWER_OPTIONS.
                MCQFeedbackActivity.startFeedback(getActivity(), "which features are most useful to you?",
                        FeedbackOptions.ANSWER_OPTIONS);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_ghumakkad_drawer, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        // Each of these ids must exist in fragment_ghumakkad_drawer, or findViewById returns null
        // and the call throws.
        view.findViewById(R.id.drawer_action_send_feedback).setOnClickListener(this);
        view.findViewById(R.id.drawer_action_share_app).setOnClickListener(this);
        view.findViewById(R.id.drawer_action_device_photos).setOnClickListener(this);
        view.findViewById(R.id.drawer_action_advanced_settings).setOnClickListener(this);
        view.findViewById(R.id.drawer_action_mcq_feedback).setOnClickListener(this);
    }

}
