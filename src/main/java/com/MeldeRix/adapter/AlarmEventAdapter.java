/*
 * Binds a list of MessageInfo to alarm rows and reuses each row's views through a ViewHolder kept
 * in the view's tag. setNodeList replaces the list reference and refreshes the view; count, items
 * and rows all read that list.
 */
package com.MeldeRix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.CyvaNor.R;
import com.MeldeRix.entity.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the alarm list: device name, alarm text, time, and a mark while unread.
 */
public class AlarmEventAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<MessageInfo> nodeList = new ArrayList<MessageInfo>();

	public AlarmEventAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setNodeList(List<MessageInfo> nodeList) {
		// The list is kept by reference, so later changes to it show only after
		// notifyDataSetChanged.
		this.nodeList = nodeList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return nodeList.size();
	}

	@Override
	public Object getItem(int position) {
		return nodeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Views are inflated and looked up only for a new row; recycled rows take their holder
		// from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_alarm_event_item, null);
			vh = new ViewHolder();
			vh.tvName = (TextView) convertView.findViewById(R.id.show_name);
			vh.tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
			vh.tvTime = (TextView) convertView.findViewById(R.id.show_time);
			vh.imgNew = (ImageView) convertView.findViewById(R.id.item_new);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		MessageInfo info = nodeList.get(position);
		vh.tvName.setText(info.getName());
		vh.tvMessage.setText(info.getMessage());
		vh.tvTime.setText(info.getTime());
		// GONE rather than INVISIBLE, so read rows keep no space for the mark.
		vh.imgNew.setVisibility(info.isNew() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		TextView tvName, tvMessage, tvTime;
		ImageView imgNew;
	}
}
