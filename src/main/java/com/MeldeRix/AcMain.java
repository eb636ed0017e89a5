package com.MeldeRix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;

import com.CyvaNor.R;
import com.MeldeRix.entity.MessageInfo;
import com.MeldeRix.entity.OnClickItemToAddListener;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.fragment.FgAlertEvent;
import com.MeldeRix.fragment.FgFavorite;
import com.MeldeRix.fragment.FgListManager;
import com.MeldeRix.fragment.FgMore;
import com.MeldeRix.fragment.FgPlay;
import com.MeldeRix.fragment.FgRemoteSearch;
import com.MeldeRix.utils.SearchMsgThread;
import com.MeldeRix.utils.StreamData;
import com.MeldeRix.utils.UpdataNewVision;
import com.Player.web.websocket.WebRequest;
import com.qq.xgdemo.receiver.AlarmUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.util.List;

/**
 * 主界面: live view, device list, favorites, record search, events and more, chosen from the
 * sliding menu built on menu_left.
 */
public class AcMain extends FragmentActivity implements OnClickItemToAddListener, View.OnClickListener {
	/**
	 * Holds the latest AcMain; onDestroy clears it only if it still points at that instance.
	 */
	public static Context mContext;
	/**
	 * The device list was opened from the live view to choose what to play; its menu button then
	 * goes back to the live view.
	 */
	public static boolean isChooseToPlay = false;
	/**
	 * The menu rows (tabs in AcMainStyle), in the order of the fragments.
	 */
	static final int[] MENU_IDS = { R.id.rb_1, R.id.rb_2, R.id.rb_3, R.id.rb_4, R.id.rb_5, R.id.rb_6 };
	SlidingMenu sm;
	FgPlay fgPlay;
	FgListManager fgListManager;
	Fragment[] fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		AcThemes.preActivity = this;
		sm = initeView();
		// Each fragment takes the menu before its view is built, and hides its menu button without one.
		fgPlay = new FgPlay();
		fgPlay.setSm(sm);
		fgListManager = new FgListManager();
		fgListManager.setSm(sm);
		fgListManager.setOnClickItemToAddListener(this);
		FgFavorite fgFavorite = new FgFavorite();
		fgFavorite.setSm(sm);
		fgFavorite.setOnClickItemToAddListener(this);
		FgRemoteSearch fgRemoteSearch = new FgRemoteSearch();
		fgRemoteSearch.setSm(sm);
		FgAlertEvent fgAlertEvent = new FgAlertEvent();
		fgAlertEvent.setSm(sm);
		FgMore fgMore = new FgMore();
		fgMore.setSm(sm);
		// Must stay in the order of MENU_IDS: index i here is menu row i.
		fragments = new Fragment[] { fgPlay, fgListManager, fgFavorite, fgRemoteSearch, fgAlertEvent, fgMore };
		for (int id : MENU_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		// Starts on the live view.
		fragmentTransaction(0);

		IntentFilter filter = new IntentFilter("android.intent.action.MY_BROADCAST");
		filter.addAction("android.intent.action.MY_RECEIVER");
		// Not exported, so only broadcasts sent from inside the app are delivered.
		registerReceiver(pushReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

		AppMain appMain = (AppMain) getApplicationContext();
		// The update check, on the update server of the app's own cloud; it asks 4 s after the home
		// screen shows.
		new UpdataNewVision(this, StreamData.WebAddress, WebRequest.PORT, StreamData.Version,
				appMain.getPlayerclient(), false, true).start();
		// The saved alarms join the list once a run; from then on the saved list follows it.
		new SearchMsgThread(this, null).execute();
		// Started by the splash before anyone had logged in, PushService stopped itself and kept its
		// failed client; logged in now, it starts anew and logs in again.
		if (!PushService.isrun) {
			stopService(new Intent(this, PushService.class));
			appMain.setPlayerclient(null);
			AlarmUtils.openPush(this);
		}
	}

	/**
	 * Shows the main layout under the sliding menu and returns the menu.
	 */
	protected SlidingMenu initeView() {
		setContentView(R.layout.ac_main);
		SlidingMenu menu = new SlidingMenu(this);
		menu.setMenu(R.layout.menu_left);
		menu.attachToActivity(this);
		return menu;
	}

	/**
	 * Shows fragment index (0 live view, 1 device list, 2 favorites, 3 record search, 4 events,
	 * 5 more) and closes the menu.
	 */
	public void fragmentTransaction(int index) {
		// Any change of fragment ends choose-to-play mode.
		isChooseToPlay = false;
		// Replacing a fragment with itself would take it off its container.
		if (!fragments[index].isAdded()) {
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, fragments[index]).commit();
		}
		((CompoundButton) findViewById(MENU_IDS[index])).setChecked(true);
		if (sm != null) {
			sm.showContent();
		}
	}

	@Override
	public void onClick(View v) {
		// Menu ids are distinct, so at most one row matches.
		for (int i = 0; i < MENU_IDS.length; i++) {
			if (v.getId() == MENU_IDS[i]) {
				fragmentTransaction(i);
			}
		}
	}

	@Override
	public void playItemNode(PlayNode node) {
		// The live view is shown first, then given the node to play.
		fragmentTransaction(0);
		fgPlay.addNode(node);
		fgPlay.initePlayDataAndPlay();
	}

	@Override
	public void playAllItemNode(List<PlayNode> nodeList, int parentNodeId) {
		fragmentTransaction(0);
		fgPlay.setNodeList(nodeList, parentNodeId);
		fgPlay.initeNodeListAndPlay();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A device added from the live view: the device list reloads as after its own add.
		if (requestCode == FgPlay.requestCode && resultCode == RESULT_OK) {
			fragmentTransaction(1);
			fgListManager.onActivityResult(FgListManager.requestCode, resultCode, data);
		}
		// super runs for every result, so requests that fragments started still reach them.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * PushService's broadcasts: an alarm, or the device list reloaded after a change.
	 */
	BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("android.intent.action.MY_BROADCAST".equals(intent.getAction())) {
				// The "msg" extra must be a MessageInfo.
				MessageInfo msg = (MessageInfo) intent.getSerializableExtra("msg");
				Show.toast(AcMain.this, msg.getName() + ":" + msg.getMessage());
			} else {
				fgListManager.RefreshListView();
				// fgPlay's list is rebuilt only once its appMain is set.
				if (fgPlay.appMain != null) {
					fgPlay.initeListViewData();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(pushReceiver);
		// An older instance destroyed after a newer one was created must not clear the newer one's
		// value.
		if (mContext == this) {
			mContext = null;
		}
		super.onDestroy();
	}
}
