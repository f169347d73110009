/*
 * Builds and shows the tap target prompt on the import button, with the import title and message.
 * It touches views, so FabTapTarget posts it to the UI thread.
 */
package com.raltatec.ourphotoalbum.gallery.grid;

import com.raltatec.ourphotoalbum.gallery.R;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

final class ImportDialogRunnable implements Runnable {
    private final FabTapTarget target;

    ImportDialogRunnable(final FabTapTarget target) {
        this.target = target;
    }

    @Override
    public void run() {
        // The state-change listener is the shared instance from InstanceHolder, not a new one per
        // prompt.
        new MaterialTapTargetPrompt.Builder(target.activity)
                .setTarget(target.fab)
                .setPrimaryText(R.string.import_images_title)
                .setSecondaryText(R.string.import_images_message)
                .setPromptStateChangeListener(InstanceHolder.getInstance()).show();
    }
}
