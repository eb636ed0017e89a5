/*
 * Shows the device list as a fragment: DVR rows whose flag a tap toggles, and camera rows that a
 * tap plays, each with a thumbnail. A reload runs GetList, which reads the application's DVR and
 * camera list off the UI thread and hands it to the adapter, then starts GetThumb to match
 * thumbnail files by device id. While resumed, a status poll chains RefreshDevRunnable and
 * updateDevStateHandler, writing each device's state from the server into the application's node
 * list and reloading. Adding a P2P device comes back through onActivityResult, which on success
 * refetches the whole node list from the server through getDevList.
 */
package com.MeldeRix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.CyvaNor.R;
import com.MeldeRix.AcAddDir;
import com.MeldeRix.AcAddP2PDevice;
import com.MeldeRix.AcLive;
import com.MeldeRix.AcMain;
import com.MeldeRix.AcSearchDevice;
import com.MeldeRix.AppMain;
import com.MeldeRix.adapter.DeviceManagerAdapterNew;
import com.MeldeRix.entity.Config;
import com.MeldeRix.entity.OnClickItemToAddListener;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.AddDeviceDialog;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.utils.Utility;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.DevState;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDevState;
import com.Player.web.websocket.ClientCore;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FgListManager extends Fragment implements OnClickListener ,OnItemClickListener,OnItemLongClickListener{
	public AppMain appMain;
	private ListView listView;
	private Button btnMenu;
	private Button btnAdd;
	private Activity con;
	/**
	 * Inflated once and kept across onCreateView calls, so the list and its adapter outlive the
	 * fragment's view being torn down and rebuilt.
	 */
	private View view;
	/**
	 * Must be set through setSm before the view is first built; when it is null, initeView hides
	 * the menu button, and back only calls showMenu when it is non-null.
	 */
	private SlidingMenu sm;
	OnClickItemToAddListener onClickItemToAddListener;
	AddDeviceDialog ad;
	/**
	 * Gates the status poll: set by refreshDevState, cleared in onPause and onDestroy, and read by
	 * updateDevStateHandler before it schedules the next run.
	 */
	boolean isAlive = false;
	/**
	 * Sent with the P2P add activity and matched in onActivityResult; the other add paths start
	 * their activities without a result.
	 */
	public static int requestCode =0x0a; 
	public  DeviceManagerAdapterNew deviceManagerAdapter;
	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.i("slide", "liveFragment-onCreateView");
		con = getActivity();
		appMain = (AppMain) con.getApplication();
		if (view == null) {
			initeView(inflater, container);
		}
		if (AcMain.isChooseToPlay){
			btnMenu.setBackgroundResource(R.drawable.back_btn); 
		}else {
			btnMenu.setBackgroundResource(R.drawable.playview_menu);
		}
	    RefreshListView();
		// A reused view may still be attached to the container from the last time, and Android
		// lets a view have only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}
	
	public void onResume() {
		Log.w("onResume", "onResume--------->FgListManagerNew");
		// Starts the status poll 100 ms after resuming; each run schedules the next one 30 seconds
		// later until onPause.
		refreshDevState(100);
		super.onResume();
	};
	public OnClickItemToAddListener getOnClickItemToAddListener() {
		return onClickItemToAddListener;
	}

	public void setOnClickItemToAddListener(
			OnClickItemToAddListener onClickItemToAddListener) {
		this.onClickItemToAddListener = onClickItemToAddListener;
	}

	public void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_list_manager, container, false);
		btnMenu = (Button) view.findViewById(R.id.menu_btn);
		btnAdd = (Button) view.findViewById(R.id.btn_add);
		btnMenu.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.lvLive);
		deviceManagerAdapter = new DeviceManagerAdapterNew(con,this);//适配器
		// The adapter gets the listener held at this moment, so setOnClickItemToAddListener must
		// come before the view is first built; a later call reaches onItemClick but not the
		// adapter.
		deviceManagerAdapter.setOnClickItemToAddListener(onClickItemToAddListener); 
		listView.setOnItemClickListener(this);  
		listView.setOnItemLongClickListener(this);
		listView.setAdapter(deviceManagerAdapter); 
		if (sm == null) {
			btnMenu.setVisibility(View.GONE);
		}
	}

	public void RefreshListView(){
		Log.d("RefreshListView", "RefreshListView---->");
		// appMain is set in onCreateView, so a call before the view exists does nothing.
		if (appMain != null) {
			new GetList().execute();
		}
	}

	public void onPause() {
		isAlive = false;
		// Drops a run that is still waiting; a status request already sent still answers, but its
		// message finds isAlive false and ends the chain.
		updateDevStateHandler.removeCallbacks(refreshDevRunnable);
		super.onPause();
		Log.i("onPause", "onPause---->FgListManagerNew");
	};
	public void onStop() { 
		super.onStop();
		Log.i("slide", "liveFragment--onStop");
	};
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.menu_btn: 
			back();
			break; 
		case R.id.btn_add:
			ad = new AddDeviceDialog(con, R.style.mydialog);
			ad.setContentView(R.layout.choose_device_add_layout);
			for (int id : new int[] { R.id.add_dialog_add_p2p, R.id.add_dialog_add_dir,
					R.id.add_search_local_device, R.id.add_dialog_cancle }) {
				ad.findViewById(id).setOnClickListener(new AddDialogListener());
			}
			ad.show();
			break;
		}

	}
	public void back(){
		AcMain acMain = (AcMain)con;
		// When the list was opened to choose something to play, the button returns to fragment 0
		// of AcMain; otherwise it opens the sliding menu.
		if (AcMain.isChooseToPlay){
			acMain.fragmentTransaction(0);
		}else {
			if (sm != null) {
				sm.showMenu();
			}
		}
	}
	public List<PlayNode> nodeList = new ArrayList<PlayNode>();
	public  int clickPosition = 0;
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		PlayNode node = nodeList.get(position);
		
		// A tap on a DVR flips its isExanble flag and copies it to the first entry with the same
		// dwNodeId in the application's node list, then reloads.
		if (node.IsDvr()){ 			
			node.isExanble = !node.isExanble;
			for (int i = 0; i < appMain.getNodeList().size(); i++) {
				if (node.getNode().dwNodeId == appMain.getNodeList().get(i).getNode().dwNodeId){
					appMain.getNodeList().get(i).isExanble = node.isExanble;
					break;
				}
			}
			
			RefreshListView();
			return;
		}
		if (node.isCamera()) {

			if (nodeList.get(position).isOnline()) {
				if (onClickItemToAddListener!=null){
					// With a listener set, a tap plays the node through it, except while the
					// adapter shows its selector; without one it opens AcLive with the node as an
					// extra.
					if (!deviceManagerAdapter.isShowSelecter())
					onClickItemToAddListener.playItemNode(nodeList.get(position));
				}else {
					startActivity(new Intent(getActivity(), AcLive.class).putExtra("node", nodeList.get(position))); 
				}
				
			} else {
				Show.toast(con, R.string.camera_offline);
			}
		}
	}

	
	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View view,
			int position, long id) {
		
		// Returning true consumes the long press, so ListView does not also fire onItemClick for
		// it.
		return true;
	}

	
	
	class AddDialogListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent it;
			switch (v.getId()) {
			case R.id.add_dialog_add_p2p:
				it = new Intent(con, AcAddP2PDevice.class);
				// Only this path uses the fragment's startActivityForResult, so its result comes
				// back to this fragment's onActivityResult.
				startActivityForResult(it, requestCode);
				break;
			case R.id.add_dialog_add_dir:
				 it = new Intent(con, AcAddDir.class);
				 it.putExtra("currentParent", 0);
				 con.startActivity(it);
				break;
			case R.id.add_dialog_cancle:
				// Only cancel dismisses the dialog; the other buttons leave it open behind the
				// started activity.
				ad.dismiss();
				break;
			case R.id.add_search_local_device:
				it = new Intent(con, AcSearchDevice.class);
				con.startActivity(it);
				break;
			}

		}
	}

	class GetList extends AsyncTask<Void, Void, Void> {
		boolean isRefresh = false;
		// Handed to nodeList on the UI thread, with the adapter, so an item click reads the list shown.
		List<PlayNode> list;
		public GetList() {
			
		}
		public GetList(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			list = appMain.getDvrAndCamera();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			nodeList = list;
			deviceManagerAdapter.setNodeList(nodeList);
			// The thumbnail scan starts only after the new list is in place, so bitmap indexes
			// match the rows shown.
			new GetThumb(isRefresh).execute();
			super.onPostExecute(result);
		}
	}

	class GetThumb extends AsyncTask<Void, Void, Void> {
		File[] listFile;
		boolean isRefresh;
		public GetThumb() {
			
		}
		public GetThumb(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Locks the fragment so scans started by overlapping reloads add bitmaps one after the
			// other rather than interleaved.
			synchronized (FgListManager.this) {
				File dir = new File(Config.ThumbDir); 
				listFile = dir.listFiles();
				// listFiles gives null when the thumbnail directory is missing or unreadable; then
				// no thumbnails are added.
				if (listFile == null || nodeList == null) {
					return null;

				}
				Log.d("isRefresh", "isRefresh:"+isRefresh);
				if (isRefresh){
					deviceManagerAdapter.clearBmp();
				}
				for (int i = 0; i < nodeList.size(); i++) {
					for (int n = 0; n < listFile.length; n++) {
						// A thumbnail is the file named after the device id: device A1 matches
						// A1.jpg, and its bitmap is stored at row i; the inner loop stops at the
						// first match.
						String id = nodeList.get(i).getDeviceId() + ".jpg";
						if (id.equals(listFile[n].getName())) {
							// 将每一个品匹配到相应的列表中
								deviceManagerAdapter.addBitmap(i,Utility.GetThumbImage(listFile[n].toString()));
								// Each match triggers onProgressUpdate on the UI thread, so rows
								// redraw as their thumbnails arrive rather than at the end.
								publishProgress();  
							break;
						}
					}
				}
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			Log.w("listFile", "listFile:");
			deviceManagerAdapter.notifyDataSetChanged();
			super.onProgressUpdate(values);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler GetDevListhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			getDevList(msg);
		}
	};
	void getDevList(Message msg) {
		ResponseDevList responseDevList = (ResponseDevList) msg.obj;
		// Header code 200 is success; any other code, or a missing response, is only logged and
		// leaves the application's list as it was.
		if (responseDevList != null && responseDevList.h != null) {
			if (responseDevList.h.e == 200) {
				List<DevItemInfo> items = responseDevList.b.nodes;
				List<PlayNode> nodeList = new ArrayList<PlayNode>();
				for (int i = 0; i < items.size(); i++) {
					DevItemInfo devItemInfo = items.get(i);
					if (devItemInfo != null) {
						PlayNode node = PlayNode.ChangeData(devItemInfo);
						nodeList.add(node);
					}
				}
				CommonData.GetChildrenRoute(nodeList);
				appMain.setNodeList(nodeList);
				
				// Collects each non-empty umid once, in list order: umids u1, u1 and an empty one
				// give the single request [u1].
				List<String> devs = new ArrayList<String>();
				for (int i = 0; i < nodeList.size(); i++) {
					String umid = nodeList.get(i).umid;
					if (!devs.contains(umid) && !TextUtils.isEmpty(umid)){
						devs.add(umid);
					}
				}
				ClientCore clientCore = ClientCore.getInstance();

				clientCore.getDevState(devs, new Handler() {
					@Override
					public void handleMessage(Message msg) {

						ResponseDevState responseDevState = (ResponseDevState) msg.obj;
						if (responseDevState != null
								&& responseDevState.h != null
								&& responseDevState.h.e == 200
								&& responseDevState.b != null
								&& responseDevState.b.devs != null) {
							List<DevState> devStates = responseDevState.b.devs;
							List<PlayNode> nodeList = appMain.getNodeList();
							for (int i = 0; i < devStates.size(); i++) {
								DevState devState = devStates.get(i);
								for (int j = 0; j < nodeList.size(); j++) {
									PlayNode node = nodeList.get(j);
									// Every node sharing the reported umid takes its state; the
									// inner loop does not stop at a match.
									if (devState.dev_id
											.equals(nodeList.get(j).umid)) {
										node.node.ucDevState = devState.state;
									}
								}
							}


						}
						// The list reloads even when the state reply failed, so the freshly
						// fetched nodes still show.
						RefreshListView();


					}
				});

			}
			else {
				Log.e("getNodeList", "获取设备列表失败!code=" + responseDevList.h.e);
			}
		}else {
			Log.e("getNodeList", "获取设备列表失败! error=" + msg.what);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("onActivityResult", "fgListonActivityResult: requestCode="+requestCode+",resultCode="+resultCode);
		// A successful add refetches the full node list from the server; any other result just
		// reloads the local list.
		if (requestCode == FgListManager.requestCode){
			if (resultCode == Activity.RESULT_OK){
				ClientCore clientCore = ClientCore.getInstance();
				clientCore.getNodeList(0, 0, 0, GetDevListhandler);
			}else {
				RefreshListView();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	public void refreshDevState(int time){
		isAlive = true; 
		// One refresh pending at a time: a reply that comes after a pause and resume joins the new chain.
		updateDevStateHandler.removeCallbacks(refreshDevRunnable);
		updateDevStateHandler.postDelayed(refreshDevRunnable, time);
	}
	RefreshDevRunnable refreshDevRunnable = new RefreshDevRunnable();
	/**
	 * Any message reschedules the run in 30 seconds while isAlive holds; this is how each finished
	 * poll links to the next.
	 */
	Handler updateDevStateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(isAlive){
				refreshDevState(30*1000);
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public void onDestroy() {
		isAlive = false;
		super.onDestroy();
	}

	class RefreshDevRunnable implements Runnable{

		@Override
		public void run() {
			Log.d("getDevState", "开始获取设备状态");
			ClientCore clientCore = ClientCore.getInstance();
			// With nodeList null no message is sent, so the chain stops until the next
			// refreshDevState.
			if (nodeList != null){
				List<String> devs = new ArrayList<String>();
				for (int i = 0; i < nodeList.size(); i++) {
					String umid = nodeList.get(i).umid;
					if (!devs.contains(umid) && !TextUtils.isEmpty(umid)) {
						devs.add(umid);
					}
				}
				if (devs.size() > 0){
					clientCore.getDevState(devs, new Handler() {
						@Override
						public void handleMessage(Message msg) {


							ResponseDevState responseDevState = (ResponseDevState) msg.obj;
							if (responseDevState != null
									&& responseDevState.h != null
									&& responseDevState.h.e == 200
									&& responseDevState.b != null
									&& responseDevState.b.devs != null) {
								List<DevState> devStates = responseDevState.b.devs;
								List<PlayNode> nodeList = appMain.getNodeList();
								for (int i = 0; i < devStates.size(); i++) {
									DevState devState = devStates.get(i);
									for (int j = 0; j < nodeList.size(); j++) {
										PlayNode node = nodeList.get(j);
										if (devState.dev_id
												.equals(nodeList.get(j).umid)) {
											node.node.ucDevState = devState.state;
										}
									}
								}

								// Unlike getDevList, this reply reloads the list only on success.
								RefreshListView();
							}
							// Sent whether the reply succeeded or not, so a failed poll still
							// schedules the next one.
							updateDevStateHandler.sendEmptyMessage(0);
							super.handleMessage(msg);
						}
					});
				} else {
					updateDevStateHandler.sendEmptyMessage(0);
				}
			}
		}

	}
}
