/*
 * Grid of media thumbnails, each with a checkbox and a video marker for items flagged as video.
 * Selection is held in isSelected, a boolean array parallel to list; the overridden
 * notifyDataSetChanged reallocates it, so every refresh through that method clears all selections,
 * while setEdit and setAllSelected refresh without going through it.
 */
package com.MeldeRix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.CyvaNor.R;
import com.MeldeRix.entity.MediaListItem;

import java.io.File;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
	public final static int SampleSize = 10;
	private LayoutInflater inflater;
	public boolean isEdit;
	public List<MediaListItem> list;
	public boolean[] isSelected;

	public ImageAdapter(Context c, List<MediaListItem> list, int width, int height) {

		inflater = LayoutInflater.from(c);

		this.list = list;
		// Sized to the list given here; setList does not resize it, so it matches a new list only
		// after the next notifyDataSetChanged.
		isSelected = new boolean[list.size()];

	}

	public List<MediaListItem> getList() {
		return list;
	}

	public void setList(List<MediaListItem> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		// notifyDataSetInvalidated does not pass through the override below, so selections survive
		// a change of edit mode.
		notifyDataSetInvalidated();
	}

	public void notifyDataSetChanged() {
		isSelected = new boolean[list.size()];
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView hold;
		if (convertView == null) {
			hold = new HoldView();
			convertView = inflater.inflate(R.layout.grid_photos, null);
			hold.ck = (CheckBox) convertView.findViewById(R.id.gp_ck);
			hold.img = (ImageView) convertView.findViewById(R.id.gp_img);
			hold.imgVideo = (ImageView) convertView.findViewById(R.id.video_img);
			convertView.setTag(hold);
		} else {
			hold = (HoldView) convertView.getTag();
		}
		MediaListItem item = list.get(position);

		if (item.isVideo) {
			hold.imgVideo.setVisibility(View.VISIBLE);
		} else {
			hold.imgVideo.setVisibility(View.GONE);
		}
		hold.img.setImageBitmap(item.bmp);
		// The new listener is attached before setChecked, so a recycled checkbox writes the
		// restored value into this position's slot rather than into the slot of the row it showed
		// before.
		hold.ck.setOnCheckedChangeListener(new CheckListener(position));
		hold.ck.setChecked(isSelected[position]);
		return convertView;
	}

	private class CheckListener implements CompoundButton.OnCheckedChangeListener {
		private int position;

		public CheckListener(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			isSelected[position] = isChecked;
		}
	}

	public boolean[] getIsSelected() {
		return isSelected;
	}

	public void setAllSelected(boolean isSelect) {
		// 重新分配后再设置，避免被notifyDataSetChanged清空
		isSelected = new boolean[list.size()];
		for (int i = 0; i < isSelected.length; i++) {
			isSelected[i] = isSelect;
		}
		super.notifyDataSetChanged();
	}

	public void ShowEditState() {
		SetDeleteVisible(true);
	}

	public void ShowFinishState() {
		SetDeleteVisible(false);
	}

	// 设置是否显示删除按钮
	public void SetDeleteVisible(boolean b) {
		for (int i = 0; i < list.size(); i++) {
			list.get(i).isShowDelete = b;
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the parent directory of a path, e.g. "/sdcard/pics/a.jpg" gives "/sdcard/pics"; a
	 * bare name with no separator gives null.
	 */
	public String GetPath(String fileName) {
		File file = new File(fileName);
		return file.getParent();
	}

	public class HoldView {
		CheckBox ck;
		ImageView img;
		ImageView imgVideo;
	}

}
