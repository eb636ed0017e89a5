/*
 * Hosts the alarm screen. It places one FgAlarmEvent in the fragment_content container, shows
 * message and alarm counts as badges beside two checkboxes, and routes the title bar buttons. On
 * the first view creation it runs SearchMsgThread, whose callback fills the badges, hides any
 * badge whose count is 0, attaches the checkbox listeners and refreshes the child list. setSm must
 * be called before the view is first built, because initeView decides there whether the menu
 * button is wired or hidden.
 */
package com.MeldeRix.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.CyvaNor.R;
import com.MeldeRix.AppMain;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.utils.SearchMsgThread;
import com.slidingmenu.lib.SlidingMenu;

public class FgAlertEvent extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private FragmentActivity con;
	private View view;
	/**
	 * Created in initeView and kept as the child that is shown; the menu and checkbox handlers
	 * compare currentFragment with it.
	 */
	FgAlarmEvent alarmEvent;
	public static final int SAVE_OK = 2;
	public static final int SAVE_ERROE = 3;
	AppMain appMain;
	boolean isModify;
	TextView titleName;
	/* 修改的节点 */
	PlayNode modifyNode;
	CheckBox ckAlarm, ckMsg;
	TextView tvAlarm, tvMsg;
	private Fragment currentFragment;

	private SlidingMenu sm;

	/**
	 * Progress Dialog display
	 */
	private ProgressDialog progressDialog;

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		con = getActivity();
		appMain = (AppMain) con.getApplication();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			initeView(inflater, container);
			// Runs only with the first inflation; later calls reuse the kept view and keep the
			// badges from that run.
			new SearchMsgThread(con, new ShowMsgNumberListener() {

				@Override
				public void showNumber(int msg, int alarm) {
					Log.i("showNumber", "msg:" + msg + ",   alarm=" + alarm);

					// The checkbox listeners are attached only here, so checking a box before the
					// counts arrive triggers no handler.
					ckAlarm.setOnCheckedChangeListener(FgAlertEvent.this);
					ckMsg.setOnCheckedChangeListener(FgAlertEvent.this);
					
					if (msg == 0) {
						
						tvMsg.setVisibility(View.GONE);
						

					} else {
						tvMsg.setVisibility(View.VISIBLE);
						tvMsg.setText(String.valueOf(msg));
						
					}
					if (alarm == 0) {
						tvAlarm.setVisibility(View.GONE);
						
					} else {
						tvAlarm.setVisibility(View.VISIBLE);
						tvAlarm.setText(String.valueOf(alarm));
						
					}
					alarmEvent.setListData();
				}
			}).execute();
		}
		// alarmEvent is set in initeView, so this refresh is safe on every call, including the
		// first. It runs once the kept view is attached again: a detached list has let go of its
		// adapter and would miss the change.
		view.post(new Runnable() {
			public void run() {
				alarmEvent.setListData();//刷新
			}
		});
		// The kept view must leave its previous parent before the framework can attach it again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.ac_alert_event, container, false);

		view.findViewById(R.id.menu_btn1).setOnClickListener(this);
		if (sm!=null) {
			
			view.findViewById(R.id.menu_btn).setOnClickListener(this);
		}else {
			view.findViewById(R.id.menu_btn).setVisibility(View.GONE);
		}
		titleName = (TextView) view.findViewById(R.id.title_name);
		tvAlarm = (TextView) view.findViewById(R.id.tv_alarm);
		tvMsg = (TextView) view.findViewById(R.id.tv_system);
		ckAlarm = (CheckBox) view.findViewById(R.id.rb_alarm);
		ckMsg = (CheckBox) view.findViewById(R.id.rb_system);

		alarmEvent = new FgAlarmEvent();
		fragmentTransaction(alarmEvent);
	}

	/**
	 * replace drops whatever is in fragment_content, and commit only schedules the swap.
	 * currentFragment is updated at once, before the transaction runs.
	 */
	public void fragmentTransaction(Fragment fragment) {
		this.currentFragment = fragment;
		FragmentTransaction transaction = con.getSupportFragmentManager()
				.beginTransaction();

		transaction.replace(R.id.fragment_content, fragment);
		transaction.commit();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.rb_alarm:
			if (isChecked) {// 如果选中，显示布局1
				titleName.setText(getString(R.string.event_alarm));
				// When the alarm list is already showing, the box is simply kept checked.
				// Otherwise the alarm badge is set to 0 and hidden, the delete button is shown
				// again, the list is swapped in and the message box is unchecked.
				if (currentFragment.equals(alarmEvent)) {
					ckAlarm.setChecked(true);
				} else {
					tvAlarm.setVisibility(View.GONE);
					view.findViewById(R.id.menu_btn1).setVisibility(View.VISIBLE);
					tvAlarm.setText(String.valueOf(0));
					fragmentTransaction(alarmEvent);
					ckMsg.setChecked(false);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_btn:
			if (sm!=null) {
				sm.showMenu();
			}
			
			break;
		case R.id.menu_btn1:
			if (currentFragment.equals(alarmEvent)) {
				// The empty id makes showDeleteDialog ask about deleting every alarm.
				alarmEvent.showDeleteDialog("");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Callback for SearchMsgThread: msg and alarm are the two counts, and each is shown as a badge
	 * only when it is non-zero.
	 */
	public interface ShowMsgNumberListener {
		public void showNumber(int msg, int alarm);
	}

	/**
	 * Neither SAVE_OK nor SAVE_ERROE has its own action; every message only leads to the dismissal
	 * after the switch.
	 */
	public Handler hander = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SAVE_OK:

				break;
			case SAVE_ERROE:

				break;
			default:
				break;
			}
			progressDialog.dismiss();
		};
	};

}
