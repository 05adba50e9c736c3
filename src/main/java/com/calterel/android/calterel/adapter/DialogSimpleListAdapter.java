package com.calterel.android.calterel.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Plain one-line rows of text for the list dialogs (DialogMultipleChoiceList).
 */
public class DialogSimpleListAdapter extends ArrayAdapter<String> {

	public DialogSimpleListAdapter(Context context, ArrayList<String> items) {
		// Each row is the platform's simple_list_item_1 layout, so an item shows as its String
		// text in a single line.
		super(context, android.R.layout.simple_list_item_1, items);
	}
}
