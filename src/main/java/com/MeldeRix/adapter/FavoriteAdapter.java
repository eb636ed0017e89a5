/*
 * Shows the favourite devices by name, each with a clear icon. Clicking the icon removes the
 * device id from the FgFavorite.fileName preferences and, only if that commit succeeds, drops the
 * row from this adapter's list, clears isFavorite on each node with that id in AppMain's node
 * list, and refreshes.
 */
package com.MeldeRix.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.CyvaNor.R;
import com.MeldeRix.AppMain;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.fragment.FgFavorite;

import java.util.List;

public class FavoriteAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	Context context;
	private List<PlayNode> nodeList;
	private AppMain appMain;

	private SharedPreferences.Editor editor;

	public FavoriteAdapter(Context context, List<PlayNode> nodeList) {
		this.context = context;
		this.nodeList = nodeList;
		appMain = (AppMain) context.getApplicationContext();
		inflater = LayoutInflater.from(context);

		editor = context.getSharedPreferences(
				FgFavorite.fileName, 0).edit();
	}

	public List<PlayNode> getNodeList() {
		return nodeList;
	}

	public void setNodeList(List<PlayNode> nodeList) {
		this.nodeList = nodeList;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_favorite_item, null);
			vh.tv = (TextView) convertView.findViewById(R.id.show_name);
			vh.img = (ImageView) convertView.findViewById(R.id.item_clear);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final PlayNode node = nodeList.get(position);
		// A new ClearItem per bind ties a recycled row's icon to its current position and device
		// id.
		vh.img.setOnClickListener(new ClearItem(position, node.getDeviceId()));
		vh.tv.setText(node.getName());
		return convertView;
	}

	/**
	 * 1.移除首选项
	 * 2.取消设备中首选标志
	 * 3.刷新数据
	 */
	class ClearItem implements View.OnClickListener {
		int position;
		String deviceId;

		public ClearItem(int position, String deviceId) {
			this.position = position;
			this.deviceId = deviceId;
		}

		/**
		 * The preference key removed is the id captured at bind time, while the in-memory cleanup
		 * uses the id read at the clicked position; the two agree as long as the list has not
		 * shifted since binding.
		 */
		@Override
		public void onClick(View v) {
			String name = nodeList.get(position).getName();
			String id = nodeList.get(position).getDeviceId();
			Log.w("name", "name------------>" + name + ";id----------->" + id);
			editor.remove(deviceId);
			boolean committed = editor.commit();
			if (committed) {
				nodeList.remove(position);
				List<PlayNode> list = appMain.getNodeList();
				// The loop does not stop at the first match, so duplicate entries of one device
				// all lose the flag.
				for (int i = 0; i < list.size(); i++) {
					PlayNode playNode = list.get(i);
					if (id.equals(playNode.getDeviceId())) {
						appMain.getNodeList().get(i).isFavorite = false;
					}
				}
				notifyDataSetChanged();
			}
		}
	}

	class ViewHolder {
		TextView tv;
		ImageView img;
	}
}
