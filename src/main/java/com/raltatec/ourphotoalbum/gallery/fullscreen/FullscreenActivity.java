/*
 * Full-screen viewer for one media item at a time inside a pager fragment, with an optional
 * comments panel, a sync-status icon and a menu of per-item actions. onCreate wires the views,
 * attaches or reuses the pager fragment and sets the starting panel state from intent extras. Each
 * loadImage call stores a new path in imagePath and rebinds the buttons, sharer text, sync icon
 * and comments for it. Almost every other action reads that shared imagePath and topic, so it acts
 * on whatever loadImage last set. Sync-status events are received only between onResume and
 * onPause, and only for a valid trip id.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltatec.ourphotoalbum.android.fs.FileDetails;
import com.raltatec.ourphotoalbum.android.fs.sdcard.SdCardManager;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.android.utils.LabelAdapter;
import com.raltatec.ourphotoalbum.android.utils.MediaItem;
import com.raltatec.ourphotoalbum.android.utils.MediaUtils;
import com.raltatec.ourphotoalbum.android.utils.ResUtils;
import com.raltatec.ourphotoalbum.db.model.Shooter;
import com.raltatec.ourphotoalbum.db.model.Trip;
import com.raltatec.ourphotoalbum.gallery.R;
import com.raltatec.ourphotoalbum.gallery.GalleryPath;
import com.raltatec.ourphotoalbum.gallery.TripDatabase;
import com.raltatec.ourphotoalbum.gallery.grid.ImportDialog;
import com.raltatec.ourphotoalbum.gallery.grid.ImportProgressDialog;
import com.raltatec.ourphotoalbum.gallery.tracking.CommentStore;
import com.raltatec.ourphotoalbum.gallery.tracking.CommentStoreHolder;
import com.raltatec.ourphotoalbum.gallery.unseen.UnseenTracker;
import com.raltatec.ourphotoalbum.message.bus.Event;
import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.events.TripAction;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FullscreenActivity extends FragmentActivity implements CommentListFragment.CommentCountListener, EventBus.TypedSubscriber {
    final Handler handler = new Handler();
    /**
     * Path of the item on screen, assigned only in loadImage; share, delete, edit, comments and
     * the action menu all read it.
     */
    String imagePath;
    /**
     * Trip id from the launch intent; a value that fails DeviceIds.isIdLengthValid hides the sync
     * icon and the trip-only actions.
     */
    String topic;
    /**
     * Tracks whether the comments fragment is shown; toggleComments flips it and shows or hides
     * the fragment to match.
     */
    boolean commentsOpen;
    ImagePagerFragment pagerFragment;

    /**
     * From the no_comments extra; when true, onCreate hides the comment UI once and loadImage
     * skips all sharer, sync and comment work.
     */
    private boolean noComments;
    /**
     * Only the first loadImage after launch honours this; that call then clears it, so later items
     * open with the panel closed.
     */
    private boolean scrollToEnd;
    /**
     * Set to true in onCreate; together with commentsOpen it decides whether Back closes the panel
     * or finishes the activity.
     */
    boolean hasCommentsPanel;
    TextView commentBadge;
    View controlsView;
    View infoTopView;
    private TextView sharedByView;
    View statusBarOverlay;
    EditText newCommentInput;
    private View sendCommentButton;
    CommentListFragment commentList;
    ImageButton commentButton;
    View imageContainer;

    /**
     * Builds the action list for one path and topic and shows it as a cancelable dialog; the order
     * in which actions are added is the order they are listed in.
     */
    public static void showActionsDialog(final FragmentActivity activity, final String imagePath, final String topic) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        List<Actions> actions = new ArrayList<>();
        // A topic that passes the id-length check means the item belongs to a trip; otherwise only
        // the edit, set-as and move-to-album actions can appear.
        boolean inTrip = DeviceIds.isIdLengthValid(topic);
        boolean canDeleteFromTrip = false;
        if (inTrip) {
            FileDetails details = FileDetails.fromPath(imagePath);
            // Deleting for everyone is allowed only for a trip shooter file whose recorded shooter
            // MAC equals this device's id, so only the device that shared it gets the option.
            if (details.type == FileDetails.FileType.TRIP_SHOOTER && DeviceIds.getDeviceId().equals(details.shooterMac)) {
                // creator of the file so can delete it.
                canDeleteFromTrip = true;
            }
        }
        // Editing and Set-as are left out for videos.
        if (MediaUtils.getMediaType(imagePath) != MediaItem.SortMode.VIDEO) {
            actions.add(Actions.EDIT);
            actions.add(Actions.SET_AS);
        }
        actions.add(Actions.MOVE_TO_ALBUM);
        if (inTrip) {
            actions.add(Actions.SET_AS_ALBUM_COVER);
            // A storage move is offered only when an SD card exists, and always toward the storage
            // the item is not on now.
            if (SdCardManager.getInstance().isSdExists()) {
                MediaItem mediaItem = new MediaItem(imagePath);
                actions.add(mediaItem.isOnExternalStorage() ?
                        Actions.MOVE_TO_SECONDARY_STORAGE : Actions.MOVE_TO_PRIMARY_STORAGE);
            }
            if (canDeleteFromTrip) {
                actions.add(Actions.DELETE_FROM_EVERYONE);
            }
        }
        // Each row's label is the enum's resource label from ResUtils.getEnumLabel, not its name.
        LabelAdapter<Actions> adapter = new LabelAdapter<>(activity, actions, ds -> ResUtils.getEnumLabel(activity, ds));
        // The tapped position is passed on as an index into this same adapter, which is how
        // onActionSelected gets the enum back.
        builder.setAdapter(adapter, (dialog, which) -> onActionSelected(adapter, activity,
                imagePath, topic, which)).setCancelable(true)
                .show();
    }

    static void onActionSelected(ArrayAdapter<?> adapter, FragmentActivity activity, String imagePath, String topic, int which) {
        Actions action = (Actions) adapter.getItem(which);
        switch (action) {
            case SET_AS: {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setDataAndType(Uri.fromFile(new File(imagePath)), "image/*");
                intent.putExtra("mimeType", "image/*");
                activity.startActivity(Intent.createChooser(intent, "Set as ..."));
                break;
            }
            // The album choice is handed to an observer built for this topic and path, and the
            // comment store drives it; no dialog is opened here.
            case MOVE_TO_ALBUM:
                CommentStoreHolder.commentStore.observeMessages(activity,
                        FullscreenObserver.create(activity, topic, imagePath));
                break;
            case SET_AS_ALBUM_COVER:
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putString("com.raltatec.pref.cover.trip_" + topic, imagePath).apply();
                Toast.makeText(activity, "Photo set as Album cover", Toast.LENGTH_SHORT).show();
                break;
            case DELETE_FROM_EVERYONE: {
                // Deleting needs a confirmation; only the positive button calls
                // deleteFromEveryone, and the negative button just closes the dialog.
                new AlertDialog.Builder(activity).setCancelable(true)
                        .setTitle(R.string.confirm_delete_alert_title)
                        .setMessage(R.string.delete_from_everywhere_confirm_msg)
                        .setPositiveButton(android.R.string.yes,
                                (dialog, button) -> deleteFromEveryone(imagePath, topic, activity))
                        .setNegativeButton(android.R.string.no, null).show();
                break;
            }
            case MOVE_TO_PRIMARY_STORAGE: {
                moveToStorage(activity, Collections.singletonList(new File(imagePath)), topic, false);
                break;
            }
            case MOVE_TO_SECONDARY_STORAGE: {
                moveToStorage(activity, Collections.singletonList(new File(imagePath)), topic, true);
                break;
            }
            case EDIT: {
                Intent intent = new Intent(activity, PhotoEditorActivity.class);
                intent.putExtra("imageFilePath", imagePath);
                intent.putExtra("topic", topic);
                // Request code 101 is the one onActivityResult matches to jump the pager to the
                // edited file.
                activity.startActivityForResult(intent, 101);
                break;
            }
            default:
                break;
        }
    }

    /**
     * A null trip means nothing was chosen, so nothing is imported; otherwise the single file goes
     * into a progress dialog for that trip.
     */
    static void onAlbumChosen(FragmentActivity activity, String topic, String imagePath, Object trip) {
        if (trip != null) {
            ImportProgressDialog dialog = new ImportProgressDialog(activity, topic);
            dialog.trip = (Trip) trip;
            dialog.withFiles(Collections.singletonList(new File(imagePath))).show();
        }
    }

    /**
     * The comment store entry for the path is cleared whether or not the file delete succeeded;
     * the toast reports only the file result.
     */
    static void deleteFromEveryone(String imagePath, String topic, FragmentActivity activity) {
        boolean deleted = GalleryPath.deleteFile(imagePath, topic, activity);
        CommentStoreHolder.commentStore.clearTrip(imagePath);
        Toast.makeText(activity, deleted ? "Deleted the image" : "Could not delete the image", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns false without doing anything when the topic is not a trip id, and returns false
     * after opening the permission dialog when SD writing is not permitted; onActivityResult
     * retries the move once the permission flow reports success.
     */
    public static boolean moveToStorage(final FragmentActivity activity, final List<File> files, final String topic, boolean toSdCard) {
        if (!DeviceIds.isIdLengthValid(topic)) {
            return false;
        }
        if (!SdCardManager.getInstance().isSdWritePermitted()) {
            SdCardManager.getInstance().showPermissionDialog(activity, null);
            return false;
        }
        String storageTypeResourceStr;
        if (toSdCard) {
            storageTypeResourceStr = activity.getString(R.string.sd_card);
        } else {
            storageTypeResourceStr = activity.getString(R.string.phone_storage);
        }
        // A horizontal, non-cancelable progress dialog that moves the files to the SD card when
        // toSdCard is true, otherwise to phone storage; its title names that destination.
        ImportDialog party = new ImportDialog(activity, topic, toSdCard);
        party.trip = new TripDatabase().tripDao.findByGeneratedId(topic);
        party.files = files;
        party.setTitle(activity.getString(R.string.move_storage_title, storageTypeResourceStr));
        party.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        party.setIndeterminate(false);
        party.setCancelable(false);
        party.show();
        // Logged once per call with the destination label and the number of files, e.g. 1 for a
        // move started from the action menu.
        CommentStoreHolder.commentStore.logEvent(CommentStore.AnalyticsEvent.move_file_to_storage, storageTypeResourceStr, files.size());
        return true;
    }

    /**
     * Tints the comment button with the accent colour when newCount is above zero, otherwise
     * white; the badge shows commentCount and is hidden for zero or less.
     */
    void updateCommentBadge(int newCount, int commentCount) {
        if (newCount > 0) {
            commentButton.setColorFilter(ContextCompat.getColor(this, R.color.accent));
        } else {
            commentButton.setColorFilter(ContextCompat.getColor(this, android.R.color.white));
        }
        if (commentCount > 0) {
            commentBadge.setText(Integer.toString(commentCount));
            commentBadge.setVisibility(View.VISIBLE);
        } else {
            commentBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Focusing the comment input opens the panel if it is closed and reloads the comments scrolled
     * to the end.
     */
    void onCommentFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            if (!commentsOpen) {
                toggleComments();
            }
            commentList.loadComments(imagePath, true);
        }
    }

    /**
     * With a valid trip id the icon is shown green when the store lists no pending ids for the
     * item, and shown with the plain sync icon otherwise; it is never hidden again here.
     */
    final void updateSyncStatus() {
        if (DeviceIds.isIdLengthValid(topic)) {
            ImageView syncStatusView = (ImageView) findViewById(R.id.icon_sync_status);
            syncStatusView.setVisibility(View.VISIBLE);
            if (CommentStoreHolder.commentStore.getItemIds(topic, imagePath).isEmpty()) {
                syncStatusView.setImageResource(R.drawable.ic_sync_complete_green_24dp);
            } else {
                syncStatusView.setImageResource(R.drawable.ic_sync_white_24dp);
            }
            syncStatusView.setOnClickListener(v -> showSyncStatus());
        }
    }

    void showSyncStatus() {
        // Shows nothing when no trip matches the topic; otherwise the same list drives the dialog,
        // one "- name" line per entry.
        if (new TripDatabase().tripDao.findByGeneratedId(topic) != null) {
            List<String> notReceived = CommentStoreHolder.commentStore.getItemIds(topic, imagePath);
            StringBuilder message = new StringBuilder();
            if (notReceived.isEmpty()) {
                message.append(getString(R.string.everyone_received));
            } else {
                message.append(getString(R.string.not_receeived_by));
                for (String name : notReceived) {
                    message.append("- ").append(name).append("\n");
                }
            }
            new AlertDialog.Builder(this).setMessage(message.toString())
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }

    /**
     * Whitespace-only input is ignored because the text is trimmed first.
     */
    void sendComment() {
        String text = newCommentInput.getText().toString().trim();
        if (!text.isEmpty()) {
            new StringBuilder("Adding comment for ").append(imagePath);
            try {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(newCommentInput.getWindowToken(), 0);
                // The keyboard is hidden and the panel opened before the store call, so both
                // happen even when adding fails.
                if (!commentsOpen) {
                    toggleComments();
                }
                // If this throws IOException, the clear and reload below are skipped, so the typed
                // text stays in the input.
                CommentStoreHolder.commentStore.addMessage(text, imagePath);
                newCommentInput.setText("");
                newCommentInput.clearFocus();
                commentList.loadComments(imagePath, true);
            } catch (IOException e) {
                Toast.makeText(this, "Could not add comment", Toast.LENGTH_SHORT).show();
                Log.e("FULLSCREEN", "Error while adding comment", e);
            }
        }
    }

    void openEditor() {
        Intent intent = new Intent(this, PhotoEditorActivity.class);
        intent.putExtra("imageFilePath", imagePath);
        intent.putExtra("topic", topic);
        startActivityForResult(intent, 101);
    }

    void deleteWithUndo() {
        // Only one delete can wait at a time: an earlier pending one is dismissed before this path
        // becomes the pending key.
        FullscreenSnackbarHolder undoHelper = pagerFragment.fullscreenController;
        final String path = imagePath;
        if (undoHelper.pendingKey != null) {
            undoHelper.dismissSnackbar();
        }
        undoHelper.pendingKey = path;
        // When the path is not in the adapter (-1), the list is left alone but the snackbar and
        // delayed callback are still set up.
        final int index = undoHelper.adapter.files.indexOf(path);
        if (index != -1) {
            // The last remaining item is not removed from the list; only dismissSnackbar is
            // called, with pendingKey already set to this path.
            if (undoHelper.adapter.files.getItemCount() == 1) {
                undoHelper.dismissSnackbar();
                return;
            }
            // After removing the item the adapter is refreshed and the image at the pager's
            // current position is loaded, so imagePath moves to the item now shown.
            undoHelper.adapter.files.removeItem(index);
            undoHelper.adapter.notifyDataSetChanged();
            undoHelper.activity.loadImage(undoHelper.adapter.getItem(undoHelper.viewPager.getCurrentItem()).path);
        }
        // The undo window is 5000 ms, after which dismissRunnable performs the deletion.
        undoHelper.handler.postDelayed(undoHelper.dismissRunnable, 5000L);
        // The snackbar lasts as long as the delayed callback; its undo action gets the path and
        // its former index, and its bottom margin is set to the navigation bar height so it is not
        // hidden behind that bar.
        undoHelper.snackbar = Snackbar.make(undoHelper.activity.findViewById(android.R.id.content), "Deleted.", 5000)
                .setAction(R.string.undo, SnackbarActionListener.create(undoHelper, path, index));
        ((FrameLayout.LayoutParams) undoHelper.snackbar.getView().getLayoutParams())
                .setMargins(0, 0, 0, ResUtils.getNavigationBarHeight());
        undoHelper.snackbar.show();
    }

    /**
     * The chooser always gets the type image/jpeg and a file Uri, also for videos, plus the topic
     * as an extra.
     */
    void share() {
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)))
                .putExtra("topic", topic), "Share using..."));
    }

    /**
     * Flips commentsOpen first, then shows or hides the fragment to match; closing also clears
     * focus from the input so it does not reopen the panel.
     */
    final void toggleComments() {
        commentsOpen = !commentsOpen;
        if (commentsOpen) {
            getSupportFragmentManager().beginTransaction().show(commentList).commit();
        } else {
            getSupportFragmentManager().beginTransaction().hide(commentList).commit();
            newCommentInput.clearFocus();
        }
    }

    @Override
    public final void onCountsChanged(final int newCount, final int latestCommentIndex) {
        // Posted to the UI thread because the badge views may only be changed there; the second
        // value is what the badge shows.
        runOnUiThread(() -> updateCommentBadge(newCount, latestCommentIndex));
    }

    public final void loadImage(String path) {
        imagePath = path;
        // Button listeners are set again on every call; they read imagePath when tapped, so they
        // act on the item loaded last.
        findViewById(R.id.upload).setOnClickListener(v -> share());
        findViewById(R.id.delete).setOnClickListener(v -> deleteWithUndo());
        // The edit icon is shown only for images.
        if (MediaUtils.getMediaType(imagePath) == MediaItem.SortMode.IMAGE) {
            // The edit icon is shown again on every image because a previous video may have hidden
            // it.
            findViewById(R.id.icon_edit).setVisibility(View.VISIBLE);
            findViewById(R.id.icon_edit).setOnClickListener(v -> openEditor());
        } else {
            findViewById(R.id.icon_edit).setVisibility(View.GONE);
        }
        if (!noComments) {
            try {
                FileDetails details = FileDetails.fromPath(path);
                Shooter shooter = CommentStoreHolder.commentStore.getShooter(details.shooterMac);
                // When the store has no shooter for the MAC the default text stays; a shooter
                // whose MAC is this device's id is labelled as you.
                String sharedBy = "<Deleted Device>";
                if (shooter != null) {
                    if (DeviceIds.getDeviceId().equals(shooter.getMacAddr())) {
                        sharedBy = "You";
                    } else {
                        sharedBy = shooter.getDisplayName();
                    }
                }
                // "You" selects the dedicated resource string; any other name is put into the
                // shared-by format string.
                sharedByView.setText(
                        "You".equals(sharedBy) ?
                        getString(R.string.fullscreen_shared_by_you) :
                        getString(R.string.fullscreen_shared_by, sharedBy));
            } catch (Exception e) {
                // ignore. could not find details.
            }
            // Any exception while resolving details leaves the previous sharer text; the sync
            // icon, panel state and comments are refreshed afterwards anyway.
            updateSyncStatus();
            // Moving to another item closes an open panel unless the launch asked to scroll to the
            // end.
            if (!scrollToEnd && commentsOpen) {
                toggleComments();
            }
            commentList.loadComments(path, scrollToEnd);
            scrollToEnd = false; // reset
            // Loading the item counts as seeing it for the unseen tracker.
            UnseenTracker.getInstance().markSeen(topic, path);
        }
    }

    @Override
    public final void onEvent(final String topic, final Event event) {
        TripAction action = (TripAction) event;
        // Only syncStatusChanged for this activity's topic updates the icon, and nothing runs once
        // the activity is finishing.
        if (!isFinishing() && action == TripAction.syncStatusChanged &&
                topic.equals(this.topic)) {
            runOnUiThread(this::updateSyncStatus);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the SD card manager handles the result, the move is retried in the same direction
        // the action menu offers: true when the item is on external storage.
        if (SdCardManager.getInstance().onActivityResult(requestCode, resultCode, data)) {
            moveToStorage(this, Collections.singletonList(new File(imagePath)), topic,
                    new MediaItem(imagePath).isOnExternalStorage());
        } else {
            if (requestCode == 101 && resultCode == RESULT_OK) {
                if (data != null) {
                    String updatedPath = data.getStringExtra("imageFilePath");
                    // The editor returns the saved path; if the pager still has it, the pager
                    // jumps there and that item is loaded, otherwise nothing changes.
                    int pos = pagerFragment.pagerAdapter.files.indexOf(updatedPath);
                    if (pos >= 0) {
                        pagerFragment.currentPosition = pos;
                        pagerFragment.pager.setCurrentItem(pagerFragment.currentPosition);
                        FullscreenActivity fAct = (FullscreenActivity)pagerFragment.getActivity();
                        fAct.loadImage(pagerFragment.pagerAdapter.getItem(pagerFragment.currentPosition).path);
                    }
                }
            }
            // Reached only when the SD card manager did not handle the result.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open comments panel first; a second Back finishes with RESULT_OK.
        if (hasCommentsPanel && commentsOpen) {
            toggleComments();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The topic must be read before the listeners below, which capture it for the action menu.
        topic = getIntent().getStringExtra("topic");
        setContentView(R.layout.activity_fullscreen);
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        hasCommentsPanel = true;
        controlsView = findViewById(R.id.fullscreen_content_controls);
        infoTopView = findViewById(R.id.info_top);
        sharedByView = (TextView)findViewById(R.id.image_shared_by);
        imageContainer = findViewById(R.id.image_modified);
        commentButton = (ImageButton)findViewById(R.id.comment_button);
        commentBadge = (TextView)findViewById(R.id.badge_comments);
        commentList = (CommentListFragment)getSupportFragmentManager().findFragmentById(R.id.commentsList);
        newCommentInput = (EditText)findViewById(R.id.new_comment);
        sendCommentButton = findViewById(R.id.new_comment_send);
        String pagerFragTag = ImagePagerFragment.class.getSimpleName();
        // A pager fragment that already exists under this tag, for example after recreation, is
        // reused; a new one receives all the launch extras.
        pagerFragment = (ImagePagerFragment)getSupportFragmentManager().findFragmentByTag(pagerFragTag);
        if (pagerFragment == null) {
            pagerFragment = new ImagePagerFragment();
            pagerFragment.setArguments(getIntent().getExtras());
        }
        setTitle(R.string.app_name);
        getSupportFragmentManager().beginTransaction().replace(R.id.image_modified, pagerFragment,
                pagerFragTag).commit();
        // The menu reads imagePath when tapped, so it uses the item loaded last.
        findViewById(R.id.icon_more).setOnClickListener(v -> showActionsDialog(this, imagePath, topic));
        noComments = this.getIntent().getBooleanExtra("no_comments", false);
        if (!noComments) {
            scrollToEnd = this.getIntent().getBooleanExtra("com.raltatec.ourphotoalbum.gallery.CommentsList.SCROLL_TO_END", false);
            // The requested state is inverted here so that the toggleComments call below flips it
            // back and shows or hides the fragment to match.
            commentsOpen = this.getIntent().getBooleanExtra("com.raltatec.ourphotoalbum.gallery.image_pager.OPEN_COMMENTS", false);
            commentsOpen = !commentsOpen;
            toggleComments();
            findViewById(R.id.commentsToggle).setOnClickListener(v -> toggleComments());
            // Focus is cleared before the focus listener is attached, so start-up focus cannot
            // open the panel.
            newCommentInput.clearFocus();
            newCommentInput.setOnFocusChangeListener((v, hasFocus) -> onCommentFocusChanged(hasFocus));
            sendCommentButton.setOnClickListener(v -> sendComment());
        } else {
            findViewById(R.id.commentsToggle).setVisibility(View.GONE);
            findViewById(R.id.badge_comments).setVisibility(View.GONE);
            findViewById(R.id.new_comment_row).setVisibility(View.GONE);
            sharedByView.setVisibility(View.GONE);
            // In no-comments mode the fragment is hidden directly, and commentsOpen keeps its
            // default false.
            getSupportFragmentManager().beginTransaction().hide(commentList).commit();
        }
        Window w = getWindow(); // in Activity's onCreate() for instance
        // A translucent status bar lets content draw behind it; the overlay view added below tints
        // that area.
        w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Get the Status Bar height
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The status_bar_height resource is looked up by name; if it is missing the id is 0 and
        // the overlay height stays 0.
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        // Create a Dummy View to set to the Status Bar Color
        statusBarOverlay = new View(this);
        // Create a new LayoutParams for it that has width  MATCH_PARENT (since we want it to be as wide as the screen, and a height of the status bar's height
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        statusBarOverlay.setLayoutParams(params);
        statusBarOverlay.getLayoutParams().height = statusBarHeight;
        ViewGroup decorView = (ViewGroup)w.getDecorView();
        // The overlay is added straight to the window's decor view, so it sits above the activity
        // layout.
        decorView.addView(statusBarOverlay);
        // Set the Color
        statusBarOverlay.setBackgroundColor(getResources().getColor(R.color.black_overlay));
        // Lays content out as if fullscreen, under the status bar, without hiding the bar itself.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action bar's home button navigates up instead of finishing with a result like
            // Back does.
            android.support.v4.app.NavUtils.navigateUpFromSameTask(this);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unsubscribing on every pause pairs with the subscribe in onResume, so events arrive only
        // while the activity is in front.
        EventBusProvider.getInstance().unsubscribeType(TripAction.class, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sync icon is refreshed on resume, since events missed while paused are not
        // delivered.
        updateSyncStatus();
        if (DeviceIds.isIdLengthValid(topic)) {
            EventBusProvider.getInstance().subscribeType(TripAction.class, this);
        }
    }

    /**
     * Hides the status and navigation bars on the image container; IMMERSIVE_STICKY lets a swipe
     * reveal them for a moment without leaving immersive mode.
     */
    final Runnable hideSystemUiRunnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public final void run() {
            imageContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    };

    /**
     * Slides the controls and the top info bar back to translationY 0 over 200 ms and shows the
     * action bar if there is one.
     */
    final Runnable showControlsRunnable = new Runnable() {
        @Override
        public void run() {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
            controlsView.animate()
                    .translationY(0)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Visibility is set when the animation starts so the bar is seen while
                            // it moves; the listener then removes itself so later animations on
                            // the view skip it.
                            controlsView.setVisibility(View.VISIBLE);
                            controlsView.animate().setListener(null);
                        }
                    });
            infoTopView.animate().translationY(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    infoTopView.setVisibility(View.VISIBLE);
                    infoTopView.animate().setListener(null);
                }
            });
        }
    };
}
