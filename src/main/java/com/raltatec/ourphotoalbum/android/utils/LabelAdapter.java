/*
 * Binds a list to the platform's one-line list item layout. An optional LabelProvider can choose
 * each row's text in place of the superclass default.
 */
package com.raltatec.ourphotoalbum.android.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public final class LabelAdapter<T> extends ArrayAdapter<T> {

	private LabelProvider<T> labelProvider;

	public LabelAdapter(Context context, List<T> objects, LabelProvider<T> provider) {
		super(context, android.R.layout.simple_list_item_1, objects);
		labelProvider = provider;
	}
	
	
	@Override
	public final View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Drop-down rows reuse getView so spinners show the same labels.
		return getView(position, convertView, parent);
	}
	
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Without a provider, the text set by the superclass is kept.
		if (labelProvider != null) {
			((TextView) view).setText(labelProvider.toLabel(getItem(position)));
		}
		
		return view;
	}

}
