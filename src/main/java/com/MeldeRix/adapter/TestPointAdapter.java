/*
 * Shows TDemoDevInfo rows with device name, share name and a preview image. Previews live in a
 * Bitmap array indexed by row, which getView reads, falling back to a default drawable. A second
 * cache maps string keys to soft references of bitmaps. setNodeList resizes the array to the new
 * list and keeps images at indexes both sizes share; setCurrentNodeId redraws only on a change.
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
import com.Player.Source.TDemoDevInfo;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestPointAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	/**
	 * Slot i holds the preview for list row i; null shows the default image.
	 */
	public Bitmap[] listMap;
	/**
	 * Values are soft references, so the runtime may clear the bitmaps under memory pressure.
	 */
	Map<String, SoftReference<Bitmap>> softMap = new HashMap<String, SoftReference<Bitmap>>();
	private List<TDemoDevInfo> nodeList;
	private ViewHolder vh = null;
	int currentNodeId; // 当前播放的节点Id

	Drawable defaultImg;

	public TestPointAdapter(Context context) {
		this.context = context;
		nodeList = new ArrayList<TDemoDevInfo>();
		// Length zero here, since the list has just been created empty.
		this.listMap = new Bitmap[nodeList.size()];
		this.inflater = LayoutInflater.from(context);
		defaultImg = context.getResources().getDrawable(R.drawable.default_img);
	}

	public Bitmap[] getListMap() {
		return listMap;
	}

	/**
	 * Index i must be below the array length, or ArrayIndexOutOfBoundsException is thrown.
	 */
	public synchronized void addBitmap(int i, Bitmap bmap) {
		if (listMap == null) {
			listMap = new Bitmap[nodeList.size()];
		}
		listMap[i] = bmap;
	}

	/**
	 * A null bitmap is ignored, leaving any earlier entry for sn in place.
	 */
	public synchronized void addBitmap(String sn, Bitmap bmap) {
		if (null != bmap) {
			SoftReference<Bitmap> temBmap = new SoftReference<Bitmap>(bmap);
			softMap.put(sn, temBmap);
		}
	}

	/**
	 * Null when sn is absent; a present reference may still return null from get() once cleared,
	 * so callers check both.
	 */
	public synchronized SoftReference<Bitmap> getBitmap(String sn) {
		if (!softMap.containsKey(sn)) {
			return null;
		} else
			return softMap.get(sn);
	}

	public void setListMap(Bitmap[] listMap) {
		this.listMap = listMap;
	}

	public List<TDemoDevInfo> getNodeList() {
		return nodeList;
	}

	/**
	 * Example: old array length 5, new list of 3, so slots 0 to 2 are copied. Old length 2, new
	 * list of 4: slots 0 and 1 are copied, the loop stops at i == 2, and rows 2 and 3 show the
	 * default image.
	 */
	public synchronized void setNodeList(List<TDemoDevInfo> nodeList) {
		this.nodeList = nodeList;
		if (listMap == null) {
			listMap = new Bitmap[nodeList.size()];
		}
		Bitmap[] listTemp = new Bitmap[nodeList.size()];
		for (int i = 0; i < listTemp.length; i++) {
			if (i == listMap.length)// 防止数组下标越界
				break;
			if (listMap[i] != null) {
				listTemp[i] = listMap[i];
			}
		}
		// Afterwards the array length equals the list size, which the index in getView depends on.
		listMap = listTemp.clone();
		this.notifyDataSetChanged();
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

	public int getCurrentNodeId() {
		return currentNodeId;
	}

	/**
	 * Equal ids cause no redraw.
	 */
	public void setCurrentNodeId(int currentNodeId) {
		if (this.currentNodeId != currentNodeId) {
			this.currentNodeId = currentNodeId;
			this.notifyDataSetChanged();

		}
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
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_play_domo_item, null);
			vh.tv = (TextView) convertView.findViewById(R.id.show_name);
			vh.tvShare = (TextView) convertView
					.findViewById(R.id.show_share_name);
			vh.img = (ImageView) convertView.findViewById(R.id.item_img);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// 获取当前 item 数据
		TDemoDevInfo node = this.nodeList.get(position);

		// position indexes the array directly, so an array passed to setListMap must be at least
		// as long as the list.
		if (listMap[position] != null) { // 获取预览图
			vh.img.setImageBitmap(listMap[position]);
		} else {
			vh.img.setImageDrawable(defaultImg);
		}
		vh.tv.setText(node.sDevName);
		vh.tvShare.setText(node.sShareName);
		return convertView;
	}

	class ViewHolder {
		public TextView tv;
		public TextView tvShare;
		public ImageView img;
	}
}
