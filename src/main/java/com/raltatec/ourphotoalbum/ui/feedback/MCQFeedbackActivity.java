/*
 * Presents a multiple-choice feedback form. The question and options arrive as intent extras, are
 * shown through AnswerOptionsAdapter, and the submit button reports each ticked option to
 * Analytics before closing the form. startFeedback builds that intent, and createShowRunnable
 * returns a ShowFeedbackRunnable so callers can launch the form from stored preferences.
 */
package com.raltatec.ourphotoalbum.ui.feedback;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.analytics.Analytics;
import com.raltatec.ourphotoalbum.common.BaseToolbarActivity;
import com.raltatec.ourphotoalbum.common.NonScrollListView;

import java.util.Arrays;
import java.util.List;

public class MCQFeedbackActivity extends BaseToolbarActivity {

    private TextView questionView;
    private NonScrollListView answerList;
    private String question;
    private String[] answerOptions;
    private AnswerOptionsAdapter adapter;

    public static Runnable createShowRunnable(Activity activity, SharedPreferences preferences) {
        return ShowFeedbackRunnable.create(preferences, activity);
    }

    /**
     * The extra keys set here are the ones onCreate reads back, so renaming either side means
     * changing both.
     */
    public static void startFeedback(Activity activity, String question, String[] options) {
        activity.startActivity(
                new Intent(activity, MCQFeedbackActivity.class)
                        .setAction("com.raltatec.ourphotoalbum.feedback")
                        .putExtra("question", question)
                        .putExtra("answer_options", options));
    }

    /**
     * Only the submit id is handled; clicks on any other view do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Submitting with nothing ticked only shows a toast, and the form stays open.
                if (adapter.selectedOptions.isEmpty()) {
                    Toast.makeText(this, "Please select at least one option", Toast.LENGTH_LONG).show();
                } else {
                    // Sends one analytics event per selected option, in the order the options were
                    // ticked.
                    for (String answer: adapter.selectedOptions) {
                        Analytics.trackFeedback(answer);
                    }
                    Toast.makeText(this, "Thanks for your feedback!", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcq_feedback_layout);
        Intent intent = getIntent();
        questionView = (TextView) findViewById(R.id.question);
        question = intent.getStringExtra("question");
        questionView.setText(question);
        answerList = (NonScrollListView) findViewById(R.id.answer_options);
        answerOptions = intent.getStringArrayExtra("answer_options");
        // The adapter shows the array's contents in their given order.
        List<String> options = Arrays.asList(answerOptions);
        adapter = new AnswerOptionsAdapter(this, options);
        answerList.setAdapter(adapter);
        ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(110);
    }
}
