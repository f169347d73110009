/*
 * Opens an edit-name dialog for the profile screen: a click inflates the set_name layout,
 * pre-fills its text field with the shooter's current display name, and shows a dialog. The
 * dialog's OK button gets that same field through SaveNameClickListener, which reads the edited
 * text only when OK is pressed.
 */
package com.raltatec.ourphotoalbum.ui.shooters.profile;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.R;

final class EditNameClickListener implements View.OnClickListener {

    private final ShooterProfileActivity activity;
    private EditNameClickListener(ShooterProfileActivity activity) {
        this.activity = activity;
    }
    final public static View.OnClickListener create(ShooterProfileActivity activity) {
        return new EditNameClickListener(activity);
    }

    @Override
    public final void onClick(View view) {
        View linearLayout = LayoutInflater.from(activity).inflate(R.layout.set_name, null);
        TextView name = linearLayout.findViewById(R.id.name);
        name.setText(activity.shooter.getDisplayName());
        new AlertDialog.Builder(activity).setTitle(R.string.set_name).
                setPositiveButton(android.R.string.ok, SaveNameClickListener.create(activity, name)).
                setView(linearLayout).show();
    }
}
