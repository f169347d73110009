/*
 * A single shared click listener that counts quick taps on toolbars and opens the debug screen.
 * Its count and last-tap time live in the shared DebugTapState component, so taps on toolbars in
 * different activities add to one sequence.
 */
package com.raltatec.ourphotoalbum.common;

import android.content.Intent;
import android.view.View;

import com.raltatec.ourphotoalbum.AppConfig;
import com.raltatec.ourphotoalbum.ui.ComponentType;
import com.raltatec.ourphotoalbum.ui.DebugTapState;
import com.raltatec.ourphotoalbum.ui.debug.DebugActivity;

import java.util.Calendar;
import java.util.Date;

final class DebugTapListener implements View.OnClickListener {

    private static final DebugTapListener INSTANCE = new DebugTapListener();

    private DebugTapListener() {
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onClick(View v) {
        DebugTapState debugTapState = (DebugTapState) ComponentType.DebugToggler.component;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, -3);
        // The first tap, or any tap more than three seconds after the previous one, restarts the
        // count at 0. The screen therefore opens on the eighth tap (counts 0 through 7) when each
        // tap follows the last within three seconds.
        if(debugTapState.lastTap == null || debugTapState.lastTap.before(calendar.getTime())) {
            debugTapState.tapCount = 0;
        } else {
            debugTapState.tapCount++;
        }
        debugTapState.lastTap = new Date();
        if(debugTapState.tapCount >= 7) {
            Intent intent = new Intent(AppConfig.app, DebugActivity.class);
            // Needed because the activity is started from AppConfig.app rather than from an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppConfig.app.startActivity(intent);
            // Reset so the next tap starts a new sequence.
            debugTapState.tapCount = 0;
        }
    }
}
