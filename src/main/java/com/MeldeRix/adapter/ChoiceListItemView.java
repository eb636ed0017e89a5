/*
 * Inflates listview_item_layout into itself when built from XML, and setName sets the row's text
 * view.
 */
package com.MeldeRix.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.CyvaNor.R;

/**
 * A row of a single-choice list.
 */
public class ChoiceListItemView extends LinearLayout {
	private TextView nameTxt;

	public ChoiceListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot true adds the layout's views to this LinearLayout, so the findViewById on
		// the next line finds them.
		LayoutInflater.from(context).inflate(R.layout.listview_item_layout, this, true);
		nameTxt = (TextView) findViewById(R.id.author);
	}

	public void setName(String text) {
		nameTxt.setText(text);
	}
}
