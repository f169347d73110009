/*
 * Shows each answer option as a numbered row and keeps track of which options the user has ticked.
 * getView binds the text and number, then attaches an OptionClickListener that toggles the option
 * in selectedOptions and calls updateItemState to repaint the row. MCQFeedbackActivity reads
 * selectedOptions when the user submits.
 */
package com.raltatec.ourphotoalbum.ui.feedback;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.R;
import com.raltatec.ourphotoalbum.android.ui.ProfileCircle;

import java.util.ArrayList;
import java.util.List;

public final class AnswerOptionsAdapter extends ArrayAdapter<String> {
    /**
     * Selection state shared with OptionClickListener and the activity. It holds option strings,
     * so two options with identical text are ticked and unticked together.
     */
    List<String> selectedOptions = new ArrayList<>();

    public AnswerOptionsAdapter(Context context, List<String> deviceOptions) {
        super(context, R.layout.item_device_list, deviceOptions);
    }

    /**
     * Repaints the given selection box from selectedOptions alone, so a recycled row always
     * reflects the item it is now bound to.
     */
    final void updateItemState(View itemView, String item) {
        TextView nameView = (TextView) itemView.findViewById(R.id.name);
        ProfileCircle initials = (ProfileCircle) itemView.findViewById(R.id.initials);
        if (selectedOptions.contains(item)) {
            itemView.setBackground(getContext().getResources().getDrawable(R.drawable.shape_selection_rectangle));
            nameView.setTextColor(Color.WHITE);
            initials.setBG(0);
            itemView.findViewById(R.id.checked).setVisibility(View.VISIBLE);
        } else {
            itemView.setBackground(null);
            nameView.setTextColor(Color.parseColor("#B3FFFFFF"));
            initials.setBG(1);
            itemView.findViewById(R.id.checked).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Only freshly inflated rows hide device_name; recycled rows were already hidden when they
        // were first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_device_list, parent, false);
            convertView.findViewById(R.id.device_name).setVisibility(View.GONE);
        }
        TextView txtQuestion = (TextView) convertView.findViewById(R.id.name);
        final String item = getItem(position);
        txtQuestion.setText(item);
        ProfileCircle initials = (ProfileCircle) convertView.findViewById(R.id.initials);
        // Numbers are one-based, so position 0 shows "1".
        initials.setText(String.valueOf(position + 1));
        updateItemState(convertView.findViewById(R.id.selection_box), item);
        // A new listener is attached on every bind, so a recycled row toggles the option it now
        // shows rather than the one it showed before.
        convertView.setOnClickListener(OptionClickListener.create(this, item, convertView));
        return convertView;
    }
}
