/*
 * Shows PlayNode rows, each with a name and a checkbox, and tracks one chosen row by device id.
 * setNodeList swaps the list and redraws. Tapping a row's checkbox stores that node's device id
 * and name, then redraws, so getView checks only rows whose device id equals the stored one.
 * Callers read the choice back through getSelectedID and getTvName.
 */
package com.MeldeRix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.CyvaNor.R;
import com.MeldeRix.entity.PlayNode;

import java.util.ArrayList;
import java.util.List;

public class RemoteDevAdapter extends BaseAdapter {
	Activity context;
	private LayoutInflater inflater;
	public List<PlayNode> nodeList = new ArrayList<PlayNode>();
	/**
	 * Changes only in PlayItem.onClick, and getView compares it with each node's device id.
	 */
	String selectedID = "";// 被选中的项的id
	/**
	 * tvName is set from the clicked node in PlayItem.onClick, or directly through setTvName.
	 */
	String tvName, tvType;// 被选中的项的名字
	/**
	 * Holds the holder of the row bound most recently, so it is meaningful only during one getView
	 * call.
	 */
	ViewHolder vh = null;

	public RemoteDevAdapter(Activity context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public List<PlayNode> getNodeList() {
		return nodeList;
	}

	/**
	 * Stores the given list reference and keeps selectedID, so a node in the new list with the
	 * same device id stays checked.
	 */
	public void setNodeList(List<PlayNode> nodeList) {
		this.nodeList = nodeList;
		this.notifyDataSetChanged();
	}

	public String getSelectedID() {
		return selectedID;
	}

	public String getTvName() {
		return tvName;
	}

	public void setTvName(String tvName) {
		this.tvName = tvName;
	}

	@Override
	public int getCount() {
		return this.nodeList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 自定义listView填充值操作
	 * 
	 * @param position
	 *            当前数据集 item索引
	 * @param convertView
	 *            当前ListView item布局
	 * */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when there is no recycled view, caching both child views in the tag so
		// later binds skip findViewById.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.layout_device_list_item, null);
			vh.tv = (TextView) convertView.findViewById(R.id.txt_device_name);
			vh.ck = (CheckBox) convertView.findViewById(R.id.ck_select);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// 获取当前 item 数据
		PlayNode node = this.nodeList.get(position);
		vh.tv.setText(node.getName());
		// A fresh listener per bind ties a recycled checkbox to its current position. The checked
		// state is set both ways below, because a reused view may still carry another row's tick.
		vh.ck.setOnClickListener(new PlayItem(position));
		// 设置checkBox的状态，用于标记选中项
		if (selectedID.equals(node.getDeviceId()))// 匹配选中的id号
			vh.ck.setChecked(true);
		else
			vh.ck.setChecked(false);
		return convertView;
	}

	/**
	 * Keeps the position captured when the row was bound and reads that node when clicked.
	 */
	class PlayItem implements View.OnClickListener {
		int position = 0;

		public PlayItem(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// 将被点击的项赋值给选中的string
			selectedID = nodeList.get(position).getDeviceId();
			tvName = nodeList.get(position).getName();
			// The redraw clears the old row's tick and checks the new one.
			RemoteDevAdapter.this.notifyDataSetChanged();
		}
	}

	class ViewHolder {
		public TextView tv;
		public CheckBox ck;
	}
}
