/*
 * Toggles one option in the adapter's shared selectedOptions on each click and repaints the row it
 * was bound to. getView creates one listener per bind, and each captures that bind's option and
 * row.
 */
package com.raltatec.ourphotoalbum.ui.feedback;

import android.view.View;

import com.raltatec.ourphotoalbum.R;

final class OptionClickListener implements View.OnClickListener {
    private final AnswerOptionsAdapter adapter;
    private final String option;
    private final View itemView;

    private OptionClickListener(AnswerOptionsAdapter adapter, String item, View view) {
        this.adapter = adapter;
        this.option = item;
        this.itemView = view;
    }

    public static View.OnClickListener create(AnswerOptionsAdapter adapter, String item, View view) {
        return new OptionClickListener(adapter, item, view);
    }

    @Override
    public final void onClick(View view) {
        // A second click removes the option that the first click added.
        if (adapter.selectedOptions.contains(option)) {
            adapter.selectedOptions.remove(option);
        } else {
            adapter.selectedOptions.add(option);
        }
        this.adapter.updateItemState(itemView.findViewById(R.id.selection_box), option);
    }
}
