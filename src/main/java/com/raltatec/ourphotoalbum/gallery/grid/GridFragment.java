/*
 * Shows one trip topic's photos in a four-column grid, with a selection mode for sharing, moving
 * and deleting them. onCreateView calls initViews, which restores saved state, builds
 * PhotoGridAdapter from createDataProvider and wires up the buttons. GridSelectionListener makes a
 * tap open FullscreenActivity or toggle selection, and each selection change runs
 * updateActionButtons. onEvent takes ImageEvents for the topic and inserts, refreshes or removes
 * grid items on the UI thread. A topic must come from setTopic or saved state before the view is
 * built, because initViews throws without one.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.raltatec.ourphotoalbum.AppUtils;
import com.raltatec.ourphotoalbum.android.utils.MediaItem;
import com.raltatec.ourphotoalbum.android.utils.MediaUtils;
import com.raltatec.ourphotoalbum.android.utils.PhotoGrid;
import com.raltatec.ourphotoalbum.android.utils.a.AppException;
import com.raltatec.ourphotoalbum.db.model.Trip;
import com.raltatec.ourphotoalbum.gallery.GalleryPath;
import com.raltatec.ourphotoalbum.gallery.R;
import com.raltatec.ourphotoalbum.gallery.fullscreen.FullscreenActivity;
import com.raltatec.ourphotoalbum.gallery.tracking.CommentStoreHolder;
import com.raltatec.ourphotoalbum.message.bus.Event;
import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.events.ImageEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Subclasses can change the grid through createDataProvider, setupCameraFab and the two selection
 * hooks, and they reach its views through the protected fields.
 */
public class GridFragment extends Fragment implements EventBus.TopicSubscriber {
  protected FloatingActionButton cameraFab;
  protected RecyclerView recyclerView;
  protected PhotoGridAdapter adapter;
  protected String topic;
  protected GridLayoutManager layoutManager;
  protected View rootView;
  protected String folderPath;
  protected View emptyView;
  /**
   * In this class it is only read by createDataProvider, where it makes the builder leave out
   * subfolders.
   */
  protected boolean selectAllOnLoad;
  /**
   * Passed to the adapter, sent inverted as the "no_comments" extra to the fullscreen view, and
   * kept in saved state.
   */
  protected boolean showComments;
  protected String title;
  private Button shareButton;
  private Button deleteButton;
  private Button moveButton;

  /**
   * Button visibility follows adapter.selection.selectable: outside selection only the camera
   * button shows, and in selection mode it hides and share, move and delete show. The hooks run
   * last, so subclasses see the buttons already set.
   */
  void updateActionButtons() {
    if (!adapter.selection.selectable) {
      cameraFab.setVisibility(View.VISIBLE);
      shareButton.setVisibility(View.GONE);
      moveButton.setVisibility(View.GONE);
      deleteButton.setVisibility(View.GONE);
      onSelectionCleared();
    } else {
      cameraFab.setVisibility(View.GONE);
      shareButton.setVisibility(View.VISIBLE);
      deleteButton.setVisibility(View.VISIBLE);
      moveButton.setVisibility(View.VISIBLE);
      onSelectionStarted();
    }
  }

  void onSelectionCleared() {
    // Hook ! No-op here, but available for subclasses
  }

  public final void setTitle(final String title) {
    this.title = title;
  }

  void onSelectionStarted() {
    // Hook ! No-op here, but available for subclasses
  }

  /**
   * The tracker starts outside selection mode (super(false)), so at first a tap opens the
   * fullscreen viewer.
   */
  final class GridSelectionListener extends SelectionTracker {
    public GridSelectionListener() {
      super(false);
    }

    @Override
    public final void onSelectionChanged() {
      // The tracker state is updated before the buttons read it, and the full redraw lets every
      // cell show or drop its selection mark.
      super.onSelectionChanged();
      updateActionButtons();
      adapter.notifyDataSetChanged();
    }

    @Override
    protected final void onItemClick(final String clickedPath, PhotoGridAdapter.ImageViewHolder vh) {
      // In selection mode a tap goes to the tracker; otherwise it opens the fullscreen viewer with
      // the folder, topic, comment flag and tapped path, using request code 1.
      if (selectable) {
        super.onItemClick(clickedPath, vh);
      } else {
        final Intent intent =
            new Intent(getActivity(), FullscreenActivity.class)
                .putExtra("com.raltatec.ourphotoalbum.gallery.image_pager.FOLDER", folderPath)
                .putExtra("topic", topic)
                .putExtra("no_comments", !showComments)
                .putExtra("imageFilePath", clickedPath);
        startActivityForResult(intent, 1);
      }
    }

    @Override
    final boolean onItemLongPress(final String clickedPath, PhotoGridAdapter.ImageViewHolder vh) {
      // A long press first switches on selection mode, so the tracker then handles the press as a
      // selecting one.
      if (!selectable) {
        setSelectable(true);
      }
      return super.onItemLongPress(clickedPath, vh);
    }
  }

  /**
   * Returns true when a selection was active and has now ended, and false when there was nothing
   * to clear. Each selected cell is notified before selection mode is switched off, so those cells
   * redraw without their marks.
   */
  public final boolean clearSelection() {
    if (adapter.selection.selectable) {
      for (final String id : adapter.selection.selectedIds) {
        adapter.notifyItemChanged(adapter.indexOf(id));
      }
      adapter.selection.setSelectable(false);
      return true;
    }
    return false;
  }

  @Override
  public View onCreateView(
      final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    // The layout is inflated without a parent, and the fragment manager attaches the returned
    // view.
    rootView = inflater.inflate(R.layout.standard_grid_layout, null);
    initViews(savedInstanceState);
    setHasOptionsMenu(false);
    return rootView;
  }

  @Override
  public void onEvent(final Event event) {
    // Events can come in on other threads and after the activity has gone, so they are dropped
    // when there is no live activity, and adapter and view work is posted to the UI thread.
    if (getActivity() != null && !getActivity().isFinishing()) {
      if (event instanceof ImageEvent) {
        final ImageEvent imageEvent = ((ImageEvent) event);
        final String path = imageEvent.path;
        getActivity()
            .runOnUiThread(
                new Runnable() {
                  public final void run() {
                    // An index of -1 means the path is not in the grid.
                    final int index = adapter.indexOf(path);
                    switch (imageEvent.operation) {
                      // Deletes only remove paths already shown; unknown paths are ignored.
                      case delete_image:
                        if (index != -1) {
                          adapter.activity.runOnUiThread(RemoveItemRunnable.create(adapter, index));
                        }
                        break;
                      case new_image:
                        // A new_image event for a path that is already shown only refreshes that
                        // cell. Otherwise a MediaItem is built, with its media type as sortMode,
                        // inserted, and the grid scrolls to the first position.
                        if (index != -1) {
                          adapter.notifyItemChanged(index);
                          break;
                        }
                        final MediaItem item = new MediaItem(path);
                        item.sortMode = MediaUtils.getMediaType(path);
                        adapter.activity.runOnUiThread(InsertItemRunnable.create(adapter, item));
                        recyclerView.scrollToPosition(0);
                        break;
                      default:
                        break;
                    }
                    // The empty placeholder is recomputed after every event, so the last delete or
                    // the first insert switches it.
                    if (adapter.photos.isEmpty()) {
                      emptyView.setVisibility(View.VISIBLE);
                    } else {
                      emptyView.setVisibility(View.GONE);
                    }
                  }
                });
      }
    }
  }

  public final void setTopic(final String topic) {
    this.topic = topic;
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    // These keys match the ones read in initViews, so a recreated fragment rebuilds the same grid
    // with the same title.
    outState.putString("topic", topic);
    outState.putString("path", folderPath);
    outState.putBoolean("comments", showComments);
    outState.putString("title", title);
  }

  final void initViews(final Bundle savedInstanceState) {
    // Saved values override anything set through the setters before recreation.
    if (savedInstanceState != null) {
      topic = savedInstanceState.getString("topic");
      folderPath = savedInstanceState.getString("path");
      showComments = savedInstanceState.getBoolean("comments");
      title = savedInstanceState.getString("title");
    }
    if (topic == null) {
      throw new AppException("Topic cannot be null in GridFragment");
    }
    final NotificationManager notificationManager = (NotificationManager)
            getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
    // Cancels the notification tagged with this topic under id 102, so opening the grid clears it.
    notificationManager.cancel(topic, 102);
    recyclerView = (RecyclerView) rootView.findViewById(R.id.grid);
    // The layout manager is created before createDataProvider, because the builder takes it
    // through withGridLayout.
    layoutManager = new GridLayoutManager(getActivity(), 4);
    recyclerView.setLayoutManager(layoutManager);
    adapter = new PhotoGridAdapter(getActivity(), createDataProvider().build(getActivity()),
        new GridSelectionListener(), showComments);
    recyclerView.setAdapter(adapter);
    emptyView = rootView.findViewById(R.id.empty);
    if (!adapter.photos.isEmpty()) {
      emptyView.setVisibility(View.GONE);
    } else {
      emptyView.setVisibility(View.VISIBLE);
    }

    cameraFab = (FloatingActionButton) rootView.findViewById(R.id.main_fab);
    setupCameraFab();

    shareButton = (Button) rootView.findViewById(R.id.share_fab);
    shareButton.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View view) {
            // Each action button shows a toast and stops when nothing is selected.
            if (adapter.selection.selectedIds.isEmpty()) {
              Toast.makeText(getActivity(), "Please select images", Toast.LENGTH_SHORT).show();
              return;
            }
            // Each selected id is a file path, sent as a file URI in one multi-item send with the
            // image/jpeg type and the topic as an extra.
            final Intent shareIntent =
                new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg");
            final ArrayList<Uri> uris = new ArrayList<>();
            for (final String id : adapter.selection.selectedIds) {
              uris.add(Uri.fromFile(new File(id)));
            }
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris).putExtra("topic", topic);
            startActivity(Intent.createChooser(shareIntent, "Share using..."));
          }
        });

    moveButton = (Button) rootView.findViewById(R.id.move_fab);
    moveButton.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View view) {
            if (adapter.selection.selectedIds.isEmpty()) {
              Toast.makeText(getActivity(), "Please select images", Toast.LENGTH_SHORT).show();
              return;
            }
            // Moving waits for the comment store to deliver a choice to the observer. A null
            // result does nothing; a Trip result sends the selected files, read at that moment, to
            // ImportProgressDialog, and selection mode ends when the dialog is dismissed.
            CommentStoreHolder.commentStore.observeMessages(
                getActivity(),
                new Observer() {
                  public final void update(Observable observable, Object o) {
                    if (o != null) {
                      final List<File> files = new ArrayList<>();
                      for (final String id : adapter.selection.selectedIds) {
                        files.add(new File(id));
                      }
                      final ImportProgressDialog importDialog =
                          new ImportProgressDialog(getActivity(), topic).withFiles(files);
                      importDialog.trip = (Trip) o;
                      importDialog.setOnDismissListener(
                          new DialogInterface.OnDismissListener() {
                            public final void onDismiss(DialogInterface dialogInterface) {
                              adapter.selection.setSelectable(false);
                            }
                          });
                      importDialog.show();
                    }
                  }
                });
          }
        });

    deleteButton = (Button) rootView.findViewById(R.id.delete_fab);
    deleteButton.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View view) {
            if (adapter.selection.selectedIds.isEmpty()) {
              Toast.makeText(getActivity(), "Please select images", Toast.LENGTH_SHORT).show();
              return;
            }
            if (!adapter.selection.selectedIds.isEmpty()) {
              new AlertDialog.Builder(getActivity())
                  .setCancelable(true)
                  .setTitle("Delete Items")
                  .setMessage("Are you sure you want to delete these " + adapter.selection.selectedIds.size() + " items ?")
                  .setPositiveButton(
                      android.R.string.yes,
                      new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                          // The progress bar's maximum is the number of selected items, and the
                          // dialog cannot be cancelled while the background thread deletes.
                          final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                          progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                          progressDialog.setTitle(getActivity().getString(R.string
                              .delete_title));
                          progressDialog.setMax(adapter.selection.selectedIds.size());
                          progressDialog.setCancelable(false);
                          progressDialog.show();
                          // The activity is captured on the UI thread, since getActivity() can
                          // return null if the fragment detaches while the thread runs.
                          final FragmentActivity hostActivity = getActivity();
                          new Thread(new Runnable() {
                            public final void run() {
                              int count = 0;
                              for (final String id : adapter.selection.selectedIds) {
                                GalleryPath.deleteFile(id, topic, hostActivity);
                                count += 1;
                                // The running count is copied into a final local so the UI
                                // runnable can read it; for 3 items the bar goes 1, 2, 3.
                                final int count2 = count;
                                hostActivity.runOnUiThread(new Runnable() {
                                  public final void run() {
                                    progressDialog.setProgress(count2);
                                  }
                                });
                              }
                              final int count3 = count;
                              // After the loop the dialog is dismissed, the number deleted is
                              // shown, and selection mode ends, which hides the action buttons
                              // again.
                              hostActivity.runOnUiThread(new Runnable() {
                                public final void run() {
                                  AppUtils.dismissDialogSafely(progressDialog);
                                  Toast.makeText(hostActivity,
                                          "Deleted " + count3
                                                  + " photos",
                                          Toast.LENGTH_SHORT)
                                          .show();
                                  adapter.selection.setSelectable(false);
                                }
                              });
                            }
                          }).start();
                        }
                      })
                  .setNegativeButton(android.R.string.no, null)
                  .show();
            }
          }
        });

    // The fragment's toolbar becomes the activity's action bar with an up arrow, and the title is
    // set only when one was given.
    final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
    final AppCompatActivity activity = (AppCompatActivity) getActivity();
    activity.setSupportActionBar(toolbar);
    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    if (title != null) {
      activity.getSupportActionBar().setTitle(title);
    }
    // Sets the first button state, which is the non-selecting one because the tracker starts
    // unselectable.
    updateActionButtons();
  }

  /**
   * The folder is only set on the builder when folderPath is non-null, so without one the builder
   * uses its own default source.
   */
  protected PhotoGrid.Builder createDataProvider() {
    final PhotoGrid.Builder dataBuilder = PhotoGrid.builder().withGridLayout(layoutManager);
    if (folderPath != null) {
      dataBuilder.withFolder(new File(folderPath));
    }
    if (selectAllOnLoad) {
      dataBuilder.withoutSubfolders();
    }
    return dataBuilder;
  }

  void setupCameraFab() {
    cameraFab.setImageResource(R.drawable.ic_photo_camera_white_24dp);
    cameraFab.setOnClickListener(
            new View.OnClickListener() {
              public void onClick(View view) {
                // The camera button hands the current folder and topic to the comment store's
                // openTripItem.
                CommentStoreHolder.commentStore.openTripItem(getActivity(), folderPath, topic);
              }
            });
  }

  /**
   * Like setTopic, this must be called before the view is created, because initViews builds the
   * data provider from it.
   */
  public final void setFolderPath(final String folderPath) {
    this.folderPath = folderPath;
  }
}
