/*
 * Starts BucketSelectorActivity from the import button's activity and waits for a result.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

import android.content.Intent;
import android.view.View;

final class OpenBucketSelectorListener implements View.OnClickListener {
    private final FabTapTarget target;

    private OpenBucketSelectorListener(FabTapTarget target) {
        this.target = target;
    }

    public static View.OnClickListener create(FabTapTarget target) {
        return new OpenBucketSelectorListener(target);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(target.activity, BucketSelectorActivity.class);
        // The result returns to the activity's onActivityResult with request code 123, so that
        // handler must check for the same code.
        target.activity.startActivityForResult(intent, 123);
    }
}
