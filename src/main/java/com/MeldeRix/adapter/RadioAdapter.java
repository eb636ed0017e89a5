package com.MeldeRix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

// radio Andapter
public class RadioAdapter extends BaseAdapter {

	private Context c;
	private String[] authors;

	public RadioAdapter(Context c, String[] authors) {
		this.c = c;
		this.authors = authors;
	}

	// 返回Item的个数
	public int getCount() {
		return authors.length;
	}

	// 返回Item指定的对象
	public Object getItem(int arg0) {
		return null;
	}

	// 返回Item的Id
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * A new row is built on every call and arg1 is never reused, so no state carries over between
	 * rows.
	 */
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		// 每个item都被这个类实例化了
		ChoiceListItemView clivTemp = new ChoiceListItemView(c, null);
		// 设置选项名称
		clivTemp.setName(authors[arg0]);

		return clivTemp;
	}
}
