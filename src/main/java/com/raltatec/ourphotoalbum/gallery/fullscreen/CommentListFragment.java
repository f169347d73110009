/*
 * Shows one topic's messages in a RecyclerView and keeps them current. loadComments copies the
 * store's messages for a topic and swaps them into the adapter's list on the UI thread. If the
 * host activity implements CommentCountListener, it also reports the total and unread counts.
 * While attached, the fragment listens for ItemsEvent and reloads when an event's topic matches
 * the last loaded one. onInflate reads the theme from XML before onCreateView builds the list, and
 * onCreateView must run before loadComments, which uses the list, adapter and view.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltatec.ourphotoalbum.db.model.Message;
import com.raltatec.ourphotoalbum.gallery.R;
import com.raltatec.ourphotoalbum.gallery.tracking.CommentStoreHolder;
import com.raltatec.ourphotoalbum.message.bus.Event;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.events.ItemsEvent;

import java.util.ArrayList;
import java.util.List;

public class CommentListFragment extends Fragment implements EventBus.TypedSubscriber {
  
  /**
   * Stays true unless the layout's dark_theme attribute says otherwise.
   */
  private boolean darkTheme = true;
  private String tripId;
  private CommentListFragment.CommentCountListener countListener;
  MessageAdapter adapter;
  /**
   * This is the same list instance handed to the adapter, so loadComments changes it in place
   * rather than replacing it.
   */
  List<Message> messages;
  RecyclerView recyclerView;
  
  public interface CommentCountListener {
    public void onCountsChanged(int totalComments, int unreadComments);
  }
  

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof CommentCountListener) {
      countListener = (CommentListFragment.CommentCountListener) context;
    }
    EventBusProvider.getInstance().subscribeType(ItemsEvent.class, this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_comment_list, container, false);
    recyclerView = (RecyclerView) view.findViewById(R.id.comment_list);
    
    messages = new ArrayList<Message>();
    // The adapter gets a callback that writes a changed message back to the shared store.
    adapter = new MessageAdapter(messages, message -> CommentStoreHolder.commentStore.saveMessage(message));
    adapter.darkTheme = darkTheme ;
    recyclerView.setAdapter(adapter);
    // Passing 0 removes the view's background for the light theme.
    if (!darkTheme) {
      view.setBackgroundResource(0);
    }
    return view;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    EventBusProvider.getInstance().unsubscribeType(ItemsEvent.class, this);
  }

  public final void loadComments(String tripId, boolean pushDown) {
    this.tripId = tripId;
    // The copy is taken on the calling thread, and the count below uses it rather than
    // this.messages, which the UI thread may not have refreshed yet.
    List<Message> messages = new ArrayList<>(CommentStoreHolder.commentStore.getMessages(tripId));
    
    // replace the shown comments and optionally scroll to the newest one
    getActivity().runOnUiThread(() -> {
      this.messages.clear();
      this.messages.addAll(messages);
      adapter.notifyDataSetChanged();
      if (pushDown) {
        recyclerView.scrollToPosition(this.messages.size() - 1);
      }
    });
    
    // Counts are reported on the calling thread, possibly before the list shows them; for example,
    // three messages with one unread report (3, 1).
    if (countListener != null) {
      int unreadCount = 0;
      for (Message m : messages) {
        if (!m.getRead()) {
          unreadCount++;
        }
      }
      countListener.onCountsChanged(messages.size(), unreadCount);
    }
  }
  
  @Override
  public final void onEvent(String topic, Event event) {
    ItemsEvent ievent = (ItemsEvent) event;    
    // tripId is null until the first loadComments, so events are ignored until then.
    if (topic.equals(tripId)) {
      loadComments(tripId, true);
      // The flag is set only when this fragment reloaded for the event.
      ievent.flag = true;
    }
  }
  
  @Override
  public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
    super.onInflate(context, attrs, savedInstanceState);
    TypedArray ta = getActivity().obtainStyledAttributes(attrs, R.styleable.CommentListFragment);
    darkTheme = ta.getBoolean(R.styleable.CommentListFragment_dark_theme, true);
    ta.recycle();
  }
}
