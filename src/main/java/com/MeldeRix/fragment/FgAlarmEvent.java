/*
 * Shows the app-wide alarm list in a pull-to-refresh list and lets the user mark alarms read or
 * delete them. Pulling down runs SearchMsgThread, and when it reports counts the adapter is
 * reloaded from AppMain's alarm list. A tap clears an alarm's new flag and writes the list to the
 * alarm XML file. A long press, or a delete-all request from the hosting screen, opens a confirm
 * dialog whose positive button calls deleteAlarm. The server callback edits the shared list on
 * success and then posts OK or ERROR to handler, which hides the progress dialog, saves and
 * refreshes on OK, and shows a toast either way.
 */
package com.MeldeRix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.CyvaNor.R;
import com.MeldeRix.AppMain;
import com.MeldeRix.adapter.AlarmEventAdapter;
import com.MeldeRix.entity.MessageInfo;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.PullListView;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.SaveRecord;
import com.MeldeRix.utils.SearchMsgThread;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;

import java.util.List;

public class FgAlarmEvent extends Fragment implements View.OnClickListener{
	private Activity con;
	private View view;
	PullListView listview;
	/**
	 * Message codes sent to handler by the delete callbacks in deleteAlarm.
	 */
	protected static final int OK = 1;
	protected static final int ERROR = 2;
	ShowProgress sp, progressDialog;
	AlarmEventAdapter adapter;
	/* 节点集合 */
	List<MessageInfo> nodeList;
	public AppMain appMain;
	/**
	 * deleteAlarm creates and shows progressDialog before any request, so it exists by the time OK
	 * or ERROR arrives here.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
			case OK:
				// The delete callback has already changed the shared list, so this writes that
				// change to the file before the adapter is reloaded.
				SaveRecord.saveEventXml(SearchMsgThread.ALARM_FILE_PATH, appMain.getAlarmList());
				setListData();
				Show.toast(con, R.string.delete_success);
				break;
			case ERROR:
				Show.toast(con, R.string.delete_failed);
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// con and appMain are taken here, before the view exists, because initeView and its
		// listeners use both.
		con = getActivity();
		appMain = (AppMain) con.getApplication();

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and kept for the fragment's life; later calls hand back the
		// same view with its listeners.
		if (view == null) {
			initeView(inflater, container);

		}
		// A view can have only one parent, so the kept view is detached from its old container
		// before the framework adds it again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fg_alarm_event, container, false);

		listview = (PullListView) view.findViewById(R.id.lvLive);
		adapter = new AlarmEventAdapter(con);
		listview.setAdapter(adapter);
		listview.setonRefreshListener(new PullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Log.d("setonRefreshListener", "setonRefreshListener:onRefresh");

				// The counts passed back are only logged. onRefreshComplete ends the pull state,
				// and the list is then reloaded from AppMain's alarm list rather than from these
				// numbers.
				new SearchMsgThread(con,new FgAlertEvent.ShowMsgNumberListener() {

					@Override
					public void showNumber(int msg, int alarm) {
						Log.i("showNumber", "msg:" + msg + ",   alarm=" + alarm);


						listview.onRefreshComplete();
						setListData();
						
					}
				}).execute();

			}
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.w("onItemLongClick", "onItemLongClick:" + position+"删除报警");
				// position is shifted down by one to index the alarm list, so position 1 is the
				// alarm at index 0. Returning true consumes the long press, so no click follows.
				showDeleteDialog(appMain.getAlarmList().get(position-1).getAlarmId());
				return true;
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				appMain.getAlarmList().get(position-1).setNew(false);
				// The path is rebuilt from the package name on each tap, giving
				// //data//data//<package>//AlarmList.xml. It is stored in the static field that
				// handler also uses for its save.
				SearchMsgThread.ALARM_FILE_PATH = "//data//data//"+con.getPackageName()+"//"+"AlarmList.xml";
				SaveRecord.saveEventXml(SearchMsgThread.ALARM_FILE_PATH, appMain.getAlarmList());
				// Hands the adapter the updated list so the cleared new flag is shown.
				adapter.setNodeList(appMain.getAlarmList());
			}
		});

	}

	/**
	 * Called from handler, from the refresh callback and from the host fragment. The null check
	 * covers calls made before initeView has built the adapter.
	 */
	public void setListData() {

		if (adapter != null) {
			adapter.setNodeList(appMain.getAlarmList());
		}

	}

	@Override
	public void onResume() {

		super.onResume();
	}

	/**
	 * 每次按Back,或跳到其它Activity时调用
	 */
	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}
	/**
	 * A null or empty alarmId means every alarm is deleted, and the host passes an empty string
	 * for that case. The negative button has no listener, so it only closes the dialog.
	 */
	public void showDeleteDialog(final String alarmId) {
		AlertDialog.Builder ab = new AlertDialog.Builder(con);
		if(TextUtils.isEmpty(alarmId)){
			ab.setTitle(R.string.delete_all);
			ab.setMessage(getString(R.string.delete_all_tips));
		}else{
			ab.setTitle(R.string.delete);
			ab.setMessage(getString(R.string.delete_tips));
		}
		ab.setPositiveButton(R.string.positive,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						deleteAlarm(alarmId);
					}
				});
		ab.setNegativeButton(R.string.negative, null);

		ab.show();
	}



	void deleteAlarm(final String alarmId) {
		// One progress dialog is created lazily and reused for every later delete.
		if (progressDialog == null) {
			progressDialog = new ShowProgress(con);

		}
		progressDialog.show();
		ClientCore clientCore = ClientCore.getInstance();
		// Both branches give ClientCore a callback Handler. On a response whose header code e is
		// 200, the local list is changed first and then OK is sent. Any other code, or a null
		// response or header, is logged and sends ERROR.
		if (TextUtils.isEmpty(alarmId)) {
			clientCore.deleteAllAlarm(new Handler() {

				@Override
				public void handleMessage(Message msg) {
					ResponseCommon response = (ResponseCommon) msg.obj;
					if (response != null && response.h != null) {
						if (response.h.e == 200) {
							appMain.getAlarmList().clear();
							handler.sendEmptyMessage(OK);
						} else {
							Log.e("deleteAllAlarm",
									"删除所有报警信息失败!code=" + response.h.e);
							handler.sendEmptyMessage(ERROR);
						}
					} else {
						Log.e("deleteAllAlarm",
								"删除所有报警信息失败! error=" + msg.what);
						handler.sendEmptyMessage(ERROR);
					}
					super.handleMessage(msg);
				}

			});
		} else {

			clientCore.deleteAlarm(alarmId, new Handler() {

				@Override
				public void handleMessage(Message msg) {
					ResponseCommon response = (ResponseCommon) msg.obj;
					if (response != null && response.h != null) {
						if (response.h.e == 200) {

							// Only the first alarm with a matching id is removed. If none matches,
							// the list stays as it is, but OK is still sent.
							for (int i = 0; i < appMain.getAlarmList().size(); i++) {
								if (alarmId.equals(appMain.getAlarmList().get(i).getAlarmId())) {
									appMain.getAlarmList().remove(i);
									break;
								}
							}
							handler.sendEmptyMessage(OK);
						} else {
							Log.e("deleteAllAlarm", "删除报警信息失败!code="
									+ response.h.e);
							handler.sendEmptyMessage(ERROR);
						}
					} else {
						Log.e("deleteAllAlarm", "删除报警信息失败! error=" + msg.what);
						handler.sendEmptyMessage(ERROR);
					}
					super.handleMessage(msg);
				}

			});
		}

	}
}
