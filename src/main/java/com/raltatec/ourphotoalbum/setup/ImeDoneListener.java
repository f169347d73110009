/*
 * Lets the keyboard's Done action submit the profile name dialog by clicking its positive button,
 * so the same empty-name check runs.
 */
package com.raltatec.ourphotoalbum.setup;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class ImeDoneListener implements TextView.OnEditorActionListener
{
	private final AlertDialog dialog;

	private ImeDoneListener( AlertDialog dialog )
	{
		this.dialog = dialog;
	}

	public static TextView.OnEditorActionListener create( AlertDialog dialog )
	{
		return new ImeDoneListener( dialog );
	}

	@Override
	public final boolean onEditorAction( TextView v, int actionId, KeyEvent event )
	{
		if( actionId == EditorInfo.IME_ACTION_DONE )
		{
			dialog.getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
			// True consumes Done; any other action returns false so default handling continues.
			return true;
		}
		return false;
	}
}
