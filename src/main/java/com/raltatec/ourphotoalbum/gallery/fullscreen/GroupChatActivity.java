/*
 * Chat screen for one topic. The topic extra is used to look up the toolbar title, and the
 * imageFilePath extra selects which messages the embedded CommentListFragment loads and where new
 * comments go. Sending trims the input and ignores blank text. Otherwise it hides the keyboard,
 * adds the comment to the shared store, clears the input and reloads the list scrolled to the
 * newest message. Focusing the input also reloads the list, and onPostCreate sets up the toolbar
 * with up navigation.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.raltatec.ourphotoalbum.db.model.Trip;
import com.raltatec.ourphotoalbum.gallery.R;
import com.raltatec.ourphotoalbum.gallery.TripDatabase;
import com.raltatec.ourphotoalbum.gallery.tracking.CommentStoreHolder;

import java.io.IOException;

public class GroupChatActivity extends AppCompatActivity {
  CommentListFragment commentsFragment;
  EditText commentInput;
  private View sendButton;

  private String topic;
  String imageFilePath;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    topic = getIntent().getStringExtra("topic");
    
    setContentView(R.layout.activity_group_chat);
    // The fragment is declared in the layout, so it exists once setContentView returns.
    commentsFragment = (CommentListFragment) getSupportFragmentManager().findFragmentById(R.id.commentsList);
    commentInput = (EditText) findViewById(R.id.new_comment);
    sendButton = findViewById(R.id.new_comment_send);
    commentInput.clearFocus();
    // The listeners read imageFilePath, which is assigned further down; they only fire after
    // onCreate finishes, so they see the assigned value.
    commentInput.setOnFocusChangeListener((view, hasFocus) -> {
      if (hasFocus) {
        commentsFragment.loadComments(imageFilePath, true);
      }
    });
    sendButton.setOnClickListener(view -> {
      String comment = commentInput.getText().toString().trim();
      if (!comment.isEmpty()) {
        new StringBuilder("Adding comment for ").append(imageFilePath);
        try {
          ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
              .hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
          // If addMessage throws, the lines after it are skipped, so the typed text stays in the
          // input.
          CommentStoreHolder.commentStore.addMessage(comment, imageFilePath);
          commentInput.setText("");
          commentInput.clearFocus();
          commentsFragment.loadComments(imageFilePath, true);
        } catch (IOException e) {
          Toast.makeText(this, "Could not add comment", Toast.LENGTH_SHORT).show();
          Log.e("GROUP_CHAT", "Error while adding comment", e);
        }
      }
    });
    this.imageFilePath = getIntent().getStringExtra("imageFilePath");
    commentsFragment.loadComments(imageFilePath, true);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's up arrow behaves like the back button.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    try {
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      TripDatabase tripDb = new TripDatabase();
      // If no trip matches the topic, the default title is kept.
      Trip trip = tripDb.tripDao.findByGeneratedId(topic);
      if (trip != null) {
        getSupportActionBar().setTitle("Chat - " + trip.getName());
      }
   } catch (NoClassDefFoundError e) {
      Log.w("GROUP_CHAT", e);
    }
  }

}
