/*
 * Lets the user pick a media folder and returns its path to the caller. BucketPickerFragment
 * reuses BucketGridFragment's grid and overrides only the folder click, which stores the path
 * under bucketKey, sets RESULT_OK and finishes. The toolbar's home arrow acts as back, which ends
 * with no result set.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.raltatec.ourphotoalbum.android.utils.MediaItem;
import com.raltatec.ourphotoalbum.gallery.R;

public class BucketSelectorActivity extends AppCompatActivity {


    /**
     * AlbumGridActivity reads the same literal "bucket", so changing this key means changing it
     * there as well.
     */
    public static String bucketKey = "bucket";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_bucket_selector);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.bucket_selector_fragment, new BucketSelectorActivity.BucketPickerFragment());
        transaction.commit();
        Toolbar appbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(appbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean returnValue;
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            returnValue = true;
        } else {
            // Other menu items are reported as unhandled without calling super.
            returnValue = false;
        }
        return returnValue;
    }

    public static final class BucketPickerFragment extends BucketGridFragment {

        @Override
        public final void onFolderClicked(MediaItem mediaItem) {
            Intent data = new Intent();
            data.putExtra(bucketKey, mediaItem.path);
            // The result goes to whichever activity started this one for a result; finish() then
            // delivers it.
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }
}
