/*
 * Inflates the discovery list layout and ties a shared WifiDirectManager's active flag to this
 * fragment's lifecycle. The flag is switched on in onResume and off in onPause, so it stays on
 * only while the fragment is in the foreground. The home/up menu item finishes the host activity.
 * The other callbacks only delegate to the framework.
 */
package com.raltatec.ourphotoalbum.ui.shooters.disco;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.wifid.WifiDirectManager;

@Deprecated
public final class DiscoverFragment extends Fragment {
    private View view;
    private RecyclerView recyclerView;
    private View emptyView;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.discovery_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.disco_stop_empty);
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        // Only home is handled, by finishing the host activity. Every item, home or not, still
        // returns true, so any selection is reported as consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                break;
        }

        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Switched off on pause so the Wi-Fi Direct manager is not kept active while the fragment
        // is hidden. This pairs with onResume.
        WifiDirectManager.getInstance().setActive(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Switched back on each time the fragment returns to the foreground, including the first
        // time it is shown.
        WifiDirectManager.getInstance().setActive(true);
    }

}
