package com.MeldeRix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.CyvaNor.R;
import com.Player.Source.TVideoFile;

import java.util.List;

/**
 * Rows of the record search result: file name and its start and end time.
 */
public class SearchAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<TVideoFile> list;

	public SearchAdapter(Context context, List<TVideoFile> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an item's id changes whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused, and every text below is set again, so a reused row never keeps another
		// file's values.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_item, null);
		}
		// The end shows only its time of day, not its date; every field but the year is
		// zero-padded, so 8 becomes "08".
		TVideoFile file = list.get(position);
		((TextView) convertView.findViewById(R.id.show_name)).setText(file.FileName);
		((TextView) convertView.findViewById(R.id.show_time)).setText(String.format(
				"%d-%02d-%02d %02d:%02d:%02d - %02d:%02d:%02d", file.syear, file.smonth,
				file.sday, file.shour, file.sminute, file.ssecond, file.ehour, file.eminute,
				file.esecond));
		return convertView;
	}
}
