/*
 * Sets a status TextView to the working text in green when enabled, and to the not-working text in
 * red otherwise. Both the nearby page and the status summary use it.
 */
package com.raltatec.ourphotoalbum.sync.status.v2;

import android.content.Context;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.R;

public final class SyncStatusText {

  public static void setStatusText(boolean enabled, TextView status, Context context) {
    if (!enabled) {
      status.setText(R.string.not_working);
      status.setTextColor(context.getResources().getColor(R.color.text_red));
    } else {
      status.setText(R.string.working);
      status.setTextColor(context.getResources().getColor(R.color.text_green));
    }
  }

}
