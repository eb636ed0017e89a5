/*
 * Lists device nodes as rows and treats directories, DVR nodes and other devices differently,
 * showing name, online and arming state, a thumbnail and a favourite checkbox. The owner passes
 * rows in through setNodeList and thumbnails through addBitmap into listMap, an array kept at the
 * same indices as nodeList; getView reads both. Favourite state lives in the FgFavorite.fileName
 * preferences, where a device id present as a key marks a favourite: getView reads it and
 * CheckListener writes it. Clicks on the settings button or a DVR thumbnail go to
 * OnClickListstener, which opens an editor or asks the registered OnClickItemToAddListener to play
 * a DVR's children.
 */
package com.MeldeRix.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.CyvaNor.R;
import com.MeldeRix.AcAddDir;
import com.MeldeRix.AcModifyDevice;
import com.MeldeRix.AppMain;
import com.MeldeRix.entity.OnClickItemToAddListener;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.fragment.FgFavorite;
import com.MeldeRix.fragment.FgListManager;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.CommonData;
import com.Player.Source.TDevNodeInfor;

import java.util.ArrayList;
import java.util.List;

public class DeviceManagerAdapterNew extends BaseAdapter {
	private LayoutInflater inflater;
	public static TDevNodeInfor info;
	public TextView txtName;
	public TextView txtParameters;
	public TextView txtDelete;
	int currentPosition;
	private final int GET_OK = 2;
	private final int GET_FAIL = 3;
	private ShowProgress pdLoading;
	private Context con;
	private List<PlayNode> nodeList;
	private boolean showSelecter = false;
	/**
	 * Thumbnail cache indexed like nodeList, so listMap[i] belongs to the row at position i; it
	 * stays null until setNodeList or addBitmap allocates it.
	 */
	private Bitmap[] listMap;
	OnClickItemToAddListener onClickItemToAddListener;
	public static final int MODIFY_DIR_SUCCESS = 4;
	public static final int MODIFY_DIR_FIALED = 5;
	FgListManager fgListManager;
	/**
	 * Editor on the favourites file; CheckListener commits each favourite toggle through it.
	 */
	private SharedPreferences.Editor editor;
	private Drawable defaultImg;
	private Drawable dirImg;
	private Drawable offLineDvrImg;
	private Drawable onLineDvrImg;
	private Drawable online ;
	private Drawable offline;
	private Drawable alarm ;
	private Drawable disalarm ;
	AppMain appMain;
	public boolean parentIsDvr = false;// 父节点是否是dvr 
	public DeviceManagerAdapterNew(Context con,FgListManager fgListManager) {
		this.con = con;
		this.fgListManager = fgListManager;
		inflater = LayoutInflater.from(con);
		nodeList = new ArrayList<PlayNode>();
		defaultImg = con.getResources().getDrawable(R.drawable.default_img);
		dirImg = con.getResources().getDrawable(R.drawable.camera_group);
		offLineDvrImg=con.getResources().getDrawable(R.drawable.dvrnvr_img_off);
		onLineDvrImg=con.getResources().getDrawable(R.drawable.dvrnvr_img);
		appMain = (AppMain) con.getApplicationContext();
		editor = con.getSharedPreferences(
				FgFavorite.fileName, 0)
				.edit();
		Resources re = con.getResources();
		online = re.getDrawable(R.drawable.camera_online);
		 offline = re.getDrawable(R.drawable.camera_offline);
		 alarm = re.getDrawable(R.drawable.list_defence_h);
		 disalarm = re.getDrawable(R.drawable.list_defence);
		 // setCompoundDrawables draws a drawable only within its bounds, so the four state icons
		 // get their intrinsic size here; without bounds they would not show.
		 online.setBounds(0,0, online.getIntrinsicWidth(), online.getIntrinsicHeight());
		 offline.setBounds(0,0, offline.getIntrinsicWidth(), offline.getIntrinsicHeight());
		 disalarm.setBounds(0, 0,disalarm.getIntrinsicWidth(), disalarm.getIntrinsicHeight());
		 alarm.setBounds(0, 0, alarm.getIntrinsicWidth(), alarm.getIntrinsicHeight());
	}

	public void setOnClickItemToAddListener(
			OnClickItemToAddListener onClickItemToAddListener) {
		this.onClickItemToAddListener = onClickItemToAddListener;
	}

	public Bitmap[] getListMap() {
		return listMap;
	}
	/**
	 * Drops every cached thumbnail and leaves listMap null; addBitmap or setNodeList allocates a
	 * fresh array later, and stateSetting shows the default image while it is null.
	 */
	public synchronized void clearBmp(){
		for(int i=0;i<listMap.length;i++){
			if(listMap[i]!=null){
				listMap[i]=null;
			}
		}
		listMap = null;
	}
	/**
	 * A location at or past the array length is dropped silently, e.g. with 4 rows a bitmap for
	 * location 4 is ignored.
	 */
	public synchronized void addBitmap(int location, Bitmap map) {
		if (listMap == null) {
			listMap = new Bitmap[nodeList.size()];
		}
		if (listMap.length > location) {
			listMap[location] = map;
		}

	}

	public void setListMap(Bitmap[] listMap) {
		this.listMap = listMap;
	}

	public List<PlayNode> getNodeList() {
		return nodeList;
	}

	/**
	 * Resizes listMap to the new row count and keeps thumbnails at their indices: going from 5 to
	 * 3 rows keeps slots 0 to 2, going from 5 to 7 keeps 0 to 4 and leaves 5 and 6 null.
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

	public boolean isShowSelecter() {
		return showSelecter;
	}

	public void setShowSelecter(boolean showSelecter) {
		this.showSelecter = showSelecter;
		notifyDataSetChanged();
	}

	public boolean isParentIsDvr() {
		return parentIsDvr;
	}

	public void setParentIsDvr(boolean parentIsDvr) {
		this.parentIsDvr = parentIsDvr;
	}
	@Override
	public int getCount() {

		return nodeList.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlayNode node = nodeList.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.device_manage_item_new, null);
			vh.tvName = (TextView) convertView.findViewById(R.id.show_name);
			vh.tvState = (TextView) convertView.findViewById(R.id.show_state);
			vh.tvAlarm = (TextView) convertView.findViewById(R.id.show_alarm);
			vh.btnSetting = (Button) convertView
					.findViewById(R.id.item_stting);
			vh.imgThumb = (ImageView) convertView.findViewById(R.id.item_img);
			vh.imgState = (ImageView) convertView.findViewById(R.id.video_img);
			vh.playAll = (Button) convertView.findViewById(R.id.item_play_all);
			vh.ckFavorite = (CheckBox) convertView.findViewById(R.id.ck_favorite);
			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		// Listeners are rebuilt on each bind because a recycled row must act on its current node
		// and position, not on the one it was first built for.
		vh.btnSetting.setOnClickListener(new OnClickListstener(node));
		// Removing the listener before setChecked stops the state restore from firing
		// CheckListener and rewriting this device's preference.
		vh.ckFavorite.setOnCheckedChangeListener(null);
		// The box is checked exactly when the device id exists as a key in the favourites file,
		// whatever value is stored under it.
		vh.ckFavorite.setChecked(con.getSharedPreferences(FgFavorite.fileName, Context.MODE_PRIVATE).contains(node.getDeviceId()));
		vh.ckFavorite.setOnCheckedChangeListener(new CheckListener(position));
		if (node.IsDirectory()) {
			vh.tvName.setText(node.getName() + "("
					+ node.getChildrenCount()+ ")");
			vh.imgThumb.setImageDrawable(dirImg);
			vh.imgThumb.setEnabled(false);
			vh.imgState.setVisibility(View.GONE);
			vh.ckFavorite.setVisibility(View.GONE);
			// A recycled device or DVR row would otherwise keep its state, arming, play-all and indent.
			vh.tvState.setVisibility(View.GONE);
			vh.tvAlarm.setVisibility(View.GONE);
			vh.playAll.setVisibility(View.GONE);
			convertView.setPadding(0, 0, 0, 0);
		} else {
			vh.ckFavorite.setVisibility(View.VISIBLE);
			
				stateSetting(convertView,node,vh.tvName, vh.tvState,vh.tvAlarm,vh.imgThumb,vh.playAll,position);
			vh.imgState.setVisibility(View.GONE);		
		}

		return convertView;
	}

	/**
	 * Fills a non-directory row. DVR rows hide the arming line and turn the thumbnail into a
	 * clickable play-all target with the online or offline DVR image; other rows show the arming
	 * line, indent by 50 px when the node's own parentIsDvr flag is set, and show the cached
	 * thumbnail or the default image.
	 */
	void stateSetting(View parentView,PlayNode node,TextView name,TextView state,TextView alarm,ImageView imgThumb,Button playAll,int position){
		name.setText(node.getName() + "");
		state.setCompoundDrawablePadding(5);
		 alarm.setCompoundDrawablePadding(5);
		//设置是否在线
		if(node.isOnline()){
			state.setText(con.getString(R.string.device_online));
		 state.setCompoundDrawables(online, null, null, null);
		}
		else{
			state.setText(con.getString(R.string.device_offline));
		state.setCompoundDrawables(offline, null, null, null);
		}
		//设置布防  ucIfArming; 该字段表示设备布撤防状态，1为设备已布防，其他值为未布防
		if(node.node.ucIfArming == 1){
			alarm.setText(con.getString(R.string.device_arming));
		alarm.setCompoundDrawables(this.alarm, null, null, null);
		}else{
			alarm.setText(con.getString(R.string.device_disarming));
		alarm.setCompoundDrawables(disalarm, null, null, null);
		}
		
		// Shown again here because a recycled directory row had hidden it.
		state.setVisibility(View.VISIBLE);
		
		if (node.IsDvr()) {
			imgThumb.setEnabled(true);
			playAll.setVisibility(View.VISIBLE);
			imgThumb.setOnClickListener(new OnClickListstener(node));
			// Padding is set in both branches so a recycled indented row does not pass its indent
			// on.
			parentView.setPadding(0, 0, 0, 0);
			alarm.setVisibility(View.GONE);
			if(node.isOnline()){
			imgThumb.setImageDrawable(onLineDvrImg);
		}else{
		imgThumb.setImageDrawable(offLineDvrImg);
		}
		} else {
			imgThumb.setEnabled(false);
			playAll.setVisibility(View.GONE);
			alarm.setVisibility(View.VISIBLE);
			if (node.parentIsDvr) {
				parentView.setPadding(50, 0, 0, 0);
			} else {
				parentView.setPadding(0, 0, 0, 0);
			}
			// The default image goes in first so a row recycled from another device does not keep
			// that device's bitmap when this position has none cached.
			imgThumb.setImageDrawable(defaultImg);
			if (listMap != null && listMap[position] != null)
				imgThumb.setImageBitmap(listMap[position]);
		}
		
	}
	public class OnClickListstener implements View.OnClickListener {
		public OnClickListstener(PlayNode node) {
			this.node = node;
		}

		PlayNode node;

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.item_img) {
				if (onClickItemToAddListener != null) 
				{
					// Children are looked up in the app-wide node list held by AppMain, not in
					// this adapter's nodeList.
					List<PlayNode> childList = CommonData.GetDevChildrenList(node,appMain.getNodeList());
					
					onClickItemToAddListener.playAllItemNode(childList ,node.node.dwNodeId);
				}
			} else {
				// Directories open AcAddDir in modify mode keyed by node id, started without a
				// result; devices go to AcModifyDevice instead.
				if (node.IsDirectory()) {
					Intent it0 = new Intent(con, AcAddDir.class);
					it0.putExtra("currentId", node.node.dwNodeId);
					it0.putExtra("isModify", true);
					con.startActivity(it0);
					return;
				}
				Intent it = new Intent(con,
						AcModifyDevice.class);
				Log.w("modify", "modify:" + node.getName() + ";---->id:"
						+ node.getDeviceId());
				it.putExtra("iConnMode",node.node.iConnMode);
				it.putExtra("iChNo",0);
				// The "position" extra carries the node id, not a row index.
				it.putExtra("position", node.node.dwNodeId);
				
				// Started through the fragment so the result arrives in FgListManager under
				// FgListManager.requestCode.
				fgListManager.startActivityForResult(it,
						FgListManager.requestCode);

			}
		}
	}

	/**
	 * Holds the row position fixed at bind time and indexes nodeList with it when toggled, so it
	 * expects the list not to have shifted since then.
	 */
	public class CheckListener implements CompoundButton.OnCheckedChangeListener {
		int position;

		public CheckListener(int i) {
			this.position = i;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// The favourite box stores the device id as a key with an empty value, or removes it,
			// and commits at once; any other checkbox id marks the node for playback instead.
			if (buttonView.getId() == R.id.ck_favorite) {
				if (isChecked) {
					nodeList.get(position).isFavorite = true;
					editor.putString(nodeList.get(position).getDeviceId(),
							"");
				} else {
					nodeList.get(position).isFavorite = false;
					editor.remove(nodeList.get(position).getDeviceId());
				}
				editor.commit();
			} else {

				
				PlayNode node = nodeList.get(position);
				// For a DVR, its direct children in the app-wide list get the same state before
				// the node itself.
				if (node.IsDvr()) {
					setChildrenListToChoose(node, isChecked, appMain.getNodeList());
				}
				if (isChecked) {
					nodeList.get(position).isSelectToPlay = true;
				} else {
					nodeList.get(position).isSelectToPlay = false;
				}
			}
		}

		// 点击DVR的百分百全选
		private void setChildrenListToChoose(PlayNode playNode,
				boolean isChecked, List<PlayNode> NodeList) {
			PlayNode temp;
			// Matches on dwParentNodeId equal to the DVR's dwNodeId, then refreshes so the changed
			// rows redraw.
			for (int i = 0; i < NodeList.size(); i++) {
				temp = NodeList.get(i);
				if (temp.node.dwParentNodeId == playNode.node.dwNodeId) {
					temp.isSelectToPlay = isChecked;
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Reassigned in getView to the holder of whichever row is being bound.
	 */
	private ViewHolder vh = new ViewHolder();

	class ViewHolder {
		TextView tvName;
		TextView tvState;
		TextView tvAlarm;
		Button btnSetting;
		ImageView imgState;
		ImageView imgThumb;
		Button playAll;
		CheckBox ckFavorite;
		 
	}
}
