package com.MeldeRix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

// radio Adapter
public class RadioAdapter extends BaseAdapter {

	private Context c;
	private String[] names;

	public RadioAdapter(Context c, String[] names) {
		this.c = c;
		this.names = names;
	}

	// 返回Item的个数
	public int getCount() {
		return names.length;
	}

	// 返回Item指定的对象
	public Object getItem(int position) {
		return null;
	}

	// 返回Item的Id
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A new row is built on every call and convertView is never reused, so no state carries over
	 * between rows.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// 每个item都被这个类实例化了
		ChoiceListItemView itemView = new ChoiceListItemView(c, null);
		// 设置选项名称
		itemView.setName(names[position]);

		return itemView;
	}
}
