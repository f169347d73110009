/*
 * Builds the album-name step: a text field tinted white and limited by DashFilter, which hands
 * itself to createListener when the keyboard's next action fires, and a heading whose text depends
 * on whether the host TripCreateActivity is onboarding. createListener is read only inside the
 * editor callback, so the host must assign it before the user can submit.
 */
package com.raltatec.ourphotoalbum.ui.trips.create;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.android.utils.b.ResultCallback;

public final class AlbumNameFragment extends Fragment {
  EditText albumNameField;
  ResultCallback<View> createListener;

  private View rootView;

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.album_name_layout, container, false);
    albumNameField = rootView.findViewById(R.id.album_name);
    Drawable background = albumNameField.getBackground();
      // -1 is the ARGB int with every bit set, opaque white; SRC_ATOP paints it over the field's
      // existing background drawable.
      background.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
      albumNameField.setBackground(background);
      // Action id 5 is the "next" IME action.
      albumNameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
          boolean handled = false;
          if (actionId == 5) {
            createListener.onResult(albumNameField);
            handled = true;
          }
          // Returning false for any other action leaves it to the field's default handling.
          return handled;
        }
      });

    InputFilter filter = DashFilter.getInstance();
    // setFilters replaces any filters set earlier, such as from the layout, with just this dash
    // filter.
    albumNameField.setFilters(new InputFilter[] {filter});


    TextView nameLabelView = rootView.findViewById(R.id.name_your_album_label);
    // Any other host activity gets the general heading; both strings are HTML, so their markup is
    // rendered.
    if (this.getActivity() instanceof TripCreateActivity
        && ((TripCreateActivity) this.getActivity()).onboarding) {
      nameLabelView.setText(Html.fromHtml(this.getString(R.string.trip_create_step_name_first)));
    } else {
      nameLabelView.setText(Html.fromHtml(this.getString(R.string.trip_create_step_name)));
    }

    return rootView;
  }
}
