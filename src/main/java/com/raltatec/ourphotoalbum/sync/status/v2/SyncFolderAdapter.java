/*
 * Shows sync folder entries in the platform single-line list item, whose text comes from each
 * entry's toString, and restyles every row it returns.
 */
package com.raltatec.ourphotoalbum.sync.status.v2;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

final class SyncFolderAdapter extends ArrayAdapter<SyncFolderEntry> {

  public SyncFolderAdapter(Context context, List<SyncFolderEntry> objects) {
    super(context, android.R.layout.simple_list_item_1, objects);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // The base adapter inflates or reuses the row and sets its text. The styling below runs on
    // every call, so reused rows look the same as new ones.
    View v = super.getView(position, convertView, parent);

    final float scale = v.getResources().getDisplayMetrics().density;
    // Converts 8 dp to pixels, rounded to nearest. At density 2.0, 8*2+0.5 = 16.5 truncates to 16,
    // which makes the doubled top padding 32.
    int padding_in_px = (int) (8 * scale + 0.5f);
    v.setPadding(padding_in_px, padding_in_px * 2, padding_in_px, padding_in_px);

    ((TextView) v).setEllipsize(TextUtils.TruncateAt.MIDDLE);
    ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    ((TextView) v).setMaxLines(1);

    return v;
  }
}
