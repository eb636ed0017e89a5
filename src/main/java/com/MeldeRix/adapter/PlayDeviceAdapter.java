/*
 * Lists devices for playback with a thumbnail, name and online marker, highlighting the row whose
 * node id equals currentNodeId. Rows come in through setNodeList and thumbnails through addBitmap
 * into listMap, an array kept at the same indices as nodeList. getView reads listMap directly, so
 * setNodeList must run before any rows are shown.
 */
package com.MeldeRix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.CyvaNor.R;
import com.MeldeRix.entity.PlayNode;

import java.util.ArrayList;
import java.util.List;

public class PlayDeviceAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	Context context;
	private List<PlayNode> nodeList;
	private Bitmap[] listMap;
	Drawable defaultImg;
	int colorNormal;
	int colorSelector;
	int currentNodeId;

	public PlayDeviceAdapter(Context context) {
		this.context = context;
		nodeList = new ArrayList<PlayNode>();
		inflater = LayoutInflater.from(context);
		defaultImg = context.getResources().getDrawable(R.drawable.default_img);
		colorNormal = context.getResources().getColor(
				R.color.select_item_bg);
		colorSelector = context.getResources().getColor(
				R.color.select_item_bg_h);
	}

	/**
	 * id is a row index into listMap, not a node id; it must be below the array length, which is
	 * taken from nodeList when the array is first created.
	 */
	public synchronized void addBitmap(int id, Bitmap map) {
		if (listMap == null) {
			listMap = new Bitmap[nodeList.size()];
		}
		listMap[id] = map;
	}

	public List<PlayNode> getNodeList() {
		return nodeList;
	}

	/**
	 * Keeps cached thumbnails at their indices while resizing listMap to the new row count: 4 rows
	 * to 2 keeps slots 0 and 1, 2 rows to 4 keeps 0 and 1 and leaves 2 and 3 null.
	 */
	public synchronized void setNodeList(List<PlayNode> nodeList) {
		this.nodeList = nodeList;
		if (listMap == null) {
			listMap = new Bitmap[nodeList.size()];
		}
		// 防止越界，所以进行重新赋值
		Bitmap[] listTemp = new Bitmap[nodeList.size()];
		for (int i = 0; i < listTemp.length; i++) {
			if (i == listMap.length)
				break;
			if (listMap[i] != null)
				listTemp[i] = listMap[i];
		}
		listMap = listTemp.clone();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return nodeList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getCurrentNodeId() {
		return currentNodeId;
	}

	/**
	 * Refreshes only when the id changes, so repeated calls with the current id do not redraw the
	 * list; before the first call currentNodeId is 0.
	 */
	public void setCurrentNodeId(int currentNodeId) {
		if (this.currentNodeId != currentNodeId) {
			this.currentNodeId = currentNodeId;
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_play_device_item, null);
			vh.tv = (TextView) convertView.findViewById(R.id.show_name);
			vh.img = (ImageView) convertView.findViewById(R.id.item_img);
			vh.img_state = (ImageView) convertView
					.findViewById(R.id.item_img_state);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		PlayNode node = nodeList.get(position);
		vh.img_state
				.setBackgroundResource(node.isOnline() ? R.drawable.img_state_online
						: R.drawable.img_state_offline);
		// 图片
		Bitmap map = listMap[position];
		// A null slot means no thumbnail has arrived for that row yet, so the default image is
		// shown.
		if (map == null) {
			vh.img.setImageDrawable(defaultImg);
		} else {
			vh.img.setImageBitmap(map);
		}
		vh.tv.setText(node.getName());
		// Both branches set the background so a recycled row loses an earlier highlight.
		if (node.node.dwNodeId == currentNodeId) {
			vh.img.setBackgroundColor(colorSelector);
		} else {
			vh.img.setBackgroundColor(colorNormal);
		}
		return convertView;
	}

	/**
	 * Reassigned in getView to the holder of whichever row is being bound.
	 */
	private ViewHolder vh = null;

	class ViewHolder {
		TextView tv;
		ImageView img;
		ImageView img_state;
	}
}
