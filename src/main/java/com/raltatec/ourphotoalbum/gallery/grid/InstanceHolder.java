package com.raltatec.ourphotoalbum.gallery.grid;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * One shared instance, created when the class loads; the private constructor keeps it the only
 * one.
 */
final class InstanceHolder implements MaterialTapTargetPrompt.PromptStateChangeListener {

    private static final InstanceHolder instance = new InstanceHolder();

    private InstanceHolder() {
        // Exists only to defeat instantiation.
    }

    public static MaterialTapTargetPrompt.PromptStateChangeListener getInstance() {
        return instance;
    }

    @Override
    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
        // The prompt dismisses itself; the import button works the same in every prompt state.
    }
}
