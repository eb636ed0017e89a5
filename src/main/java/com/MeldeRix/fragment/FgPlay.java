/*
 * Runs a live camera view: a horizontal gallery lists the devices from AppMain with thumbnails, a
 * PlayLayout plays the chosen device or a page of devices, and a toolbar and pan/tilt buttons send
 * commands to that PlayLayout. A gallery tap stores the node through addNode and then starts it
 * through initePlayDataAndPlay; PlayLayout reports back through StateChange, which updates the
 * state labels, the toolbar icons and the allowed screen orientation. An orientation change goes
 * through configuration, which hides the title and menu bars and switches to full screen in
 * landscape. Lifecycle methods pause and resume playback, and onDestroy adds the shown tile's
 * traffic count to the total kept in AppMain.
 */
package com.MeldeRix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.CyvaNor.R;
import com.MeldeRix.AcAddP2PDevice;
import com.MeldeRix.AcLogin;
import com.MeldeRix.AcMain;
import com.MeldeRix.AppMain;
import com.MeldeRix.adapter.PlayDeviceAdapter;
import com.MeldeRix.entity.Config;
import com.MeldeRix.entity.PlayLayout;
import com.MeldeRix.entity.PlayLayout.ShowStopLayoutListener;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.entity.StateChangeListener;
import com.MeldeRix.utils.GetAlarmSettingThread;
import com.MeldeRix.utils.SharedPrefsUtil;
import com.MeldeRix.utils.Utility;
import com.MeldeRix.utils.Utils;
import com.Player.Source.TAlarmSetInfor;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment itself listens to the layout radio group and to every toolbar button, so onClick
 * and onCheckedChanged route events by view id.
 */
public class FgPlay extends Fragment implements OnCheckedChangeListener,
		View.OnClickListener {

	final String TAG = "FgPlay--->";
	private List<PlayNode> allChildNode;
	private Button leftUp, up, rightUp, left, right, leftDown, down, rightDown;
	private Button btnFocusAdd, btnFocusSub, btnApertureAdd, btnApertureSub;
	/**
	 * Key under which the last tile count chosen (1, 4 or 16) is saved, in preferences named after
	 * this class.
	 */
	private static final String ROW_TOTAL = "ROW_TOTAL";
	private RadioButton rbPlay;
	private ImageButton btnAddDevice;
	private Activity con;
	public AppMain appMain;
	private SharedPreferences sp;
	PlayDeviceAdapter adapter;
	ViewGroup container;
	/**
	 * Read once in onCreate from "screen_scale" with default 0; only the value 1 is passed on to
	 * PlayLayout.initeData as true.
	 */
	private int screenScale;
	// 本地变量
	private boolean isShowControlBtn = false;
	private boolean isShot = false;
	// 播放相关 对像
	public PlayLayout playLayout;
	/**
	 * The one device selected in the gallery; initeListViewData swaps it for the node with the
	 * same device id from a freshly loaded list.
	 */
	private PlayNode playNode;
	public boolean isPlaying;
	private String titleName;
	private SlidingMenu sm;
	public int parentId;
	// 摇动时的步长
	private int length;
	/**
	 * Pan/tilt codes handed to playLayout.setPTZ; ExcuteCommand sends these with the user-set step
	 * length.
	 */
	public static final byte MD_STOP = 0, MD_UP = 9, MD_DOWN = 10,
			MD_LEFT = 11, MD_RIGHT = 12, CORE_UP_LEFT = 35, CORE_UP_RIGHT = 36,
			CORE_DOWN_LEFT = 37, CORE_DOWN_RIGHT = 38;
	/**
	 * Lens codes; ExcuteCommand sends these with a fixed step of 2 instead of the step length.
	 */
	public static final byte ACTION_ZOOMReduce = 5, ACTION_ZOOMADD = 6,
			ACTION_FOCUSADD = 7, ACTION_FOCUSReduce = 8,
			ACTION_Circle_Add = 13, ACTION_Circle_Reduce = 14;
	/**
	 * Reset to -1 whenever addNode picks a new device.
	 */
	public int currentStream = -1;
	public int currentChannel = 0;
	/**
	 * 是否为横屏
	 */
	public static boolean isLand = false;
	/**
	 * Static, so it holds the last state any StateChange callback reported, shared by every
	 * instance.
	 */
	public static int playerState = 0;
	/**
	 * Request code for the add-device screen; it is started through the activity, so the result
	 * returns to the hosting activity.
	 */
	public static final int requestCode = 4;
	/**
	 * Same activity as con; onCreate sets this one, while onCreateView sets con.
	 */
	Activity context;

	public FgPlay() {
	}

	/**
	 * Initial capacity 16 matches the largest tile grid that onCheckedChanged offers.
	 */
	private List<PlayNode> nodeList = new ArrayList<PlayNode>(16);

	/**
	 * Copies the entries into this fragment's own list, so later changes to the caller's list do
	 * not reach the player; the old entries are cleared first, so repeated calls replace rather
	 * than append.
	 */
	public void setNodeList(List<PlayNode> nodeList, int parentId) {
		if (this.nodeList == null)
			this.nodeList = new ArrayList<PlayNode>();
		this.parentId = parentId;
		this.nodeList.clear();
		this.nodeList.addAll(nodeList);
	}

	/**
	 * Needs the adapter, which initeView creates, so it works only after onCreateView; it only
	 * records the node and highlights it in the gallery, and playback starts in
	 * initePlayDataAndPlay.
	 */
	public void addNode(PlayNode node) {
		playNode = node;
		currentStream = -1;
		adapter.setCurrentNodeId(node.node.dwNodeId);
	}

	Gallery listView;
	TextView tvTitle;
	TextView tvState;
	TextView tvState1;
	CheckBox btnRecord;
	ImageButton btnAlarm;
	private ImageButton btnStop;
	private ImageButton btnSound;
	private ImageButton btnTalk;
	ImageButton btnSnap;
	private ImageButton btnStream;
	private Button btnList;
	private Button btnMenu;
	private View layoutTitle;
	private View layoutMenu;
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		titleName = getString(R.string.main_category_live);
		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		sp = context.getSharedPreferences(this.getClass().getName(),
				Context.MODE_PRIVATE);
		screenScale = SharedPrefsUtil.getValue(context, "screen_scale", 0);
		Log.i("slide", "ActivityFragment-->onCreate");

	}

	LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("slide", "ActivityFragment->onCreateView");
		this.inflater = inflater;
		this.container = container;
		con = getActivity();
		appMain = (AppMain) con.getApplicationContext();
		if (view == null) {
			initeView(inflater, container);
		}
		if (isShowControlBtn) {
			showControlBtnEx(false);
		}
		Log.i("ActivityFragment", "ActivityFragment-->onCreateView");
		initeListViewData();
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/**
	 * One-time wiring of every widget; it ends with initePlayLayout, which needs view and tvTitle
	 * to be set already.
	 */
	private void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_play, container, false);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		layoutTitle = view.findViewById(R.id.title_layout);
		btnMenu = (Button) view.findViewById(R.id.menu_btn);
		btnList = (Button) view.findViewById(R.id.menu_btn1);
		tvState = (TextView) view.findViewById(R.id.tvState);
		tvState1 = (TextView) view.findViewById(R.id.tvState1);
		btnMenu.setOnClickListener(this);
		btnList.setOnClickListener(this);
		layoutMenu = view.findViewById(R.id.menu_layout);
		btnSnap = (ImageButton) view.findViewById(R.id.btn_snap);
		btnRecord = (CheckBox) view.findViewById(R.id.btn_record);
		btnAlarm = (ImageButton) view.findViewById(R.id.playview_cloud_alarm);
		btnStop = (ImageButton) view.findViewById(R.id.playview_cloud_stop);
		btnSound = (ImageButton) view.findViewById(R.id.playview_cloud_sound);
		btnTalk = (ImageButton) view.findViewById(R.id.playview_cloud_talk);
		btnAddDevice = (ImageButton) view.findViewById(R.id.add_device);
		btnStream = (ImageButton) view
				.findViewById(R.id.playview_cloud_stream);
		btnStop.setOnClickListener(this);
		btnSound.setOnClickListener(this);
		btnTalk.setOnClickListener(this);
		btnSnap.setOnClickListener(this);
		btnAlarm.setOnClickListener(this);
		btnRecord.setOnClickListener(this);
		btnAddDevice.setOnClickListener(this);
		btnStream.setOnClickListener(this);
		((RadioGroup) view.findViewById(R.id.channels_group)).setOnCheckedChangeListener(this);
		listView = (Gallery) view.findViewById(R.id.viewGroup);

		// Runs before every frame. It passes the gallery's vertical screen range to the sliding
		// menu until the menu reports it has one, presumably so that swipes over the gallery do
		// not open the menu; returning true lets the frame draw.
		ViewTreeObserver vto = listView.getViewTreeObserver();
		vto.addOnPreDrawListener(new OnPreDrawListener() {
			public boolean onPreDraw() {
				if (sm != null && !sm.isSetEnbleFiled()) {
					Log.w("ViewTreeObserver", "ViewTreeObserver `````");
					sm.setUnEnableFiled(getListViewHight());
				}
				return true;
			}
		});
		adapter = new PlayDeviceAdapter(con);
		listView.setAdapter(adapter);
		// position indexes allChildNode, the same list initeListViewData hands to the adapter, so
		// rows and nodes line up; an offline node only shows a toast.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				PlayNode node = allChildNode.get(position);
				if (node.isOnline()) {
					addNode(allChildNode.get(position));
					initePlayDataAndPlay();
				} else {
					Show.toast(con, R.string.camera_offline);
				}

			}
		});

		initePlayLayout();

	}

	/**
	 * 初始化ListView的数据
	 */
	public void initeListViewData() {
		if (TextUtils.isEmpty(Config.ThumbDir)) {
			if (appMain.getUserInfo() != null) {
			} else {
				startActivity(new Intent(con, AcLogin.class));
				con.finish();
			}
		}

		allChildNode = appMain.getAllChildNodeList();
		if (playNode != null) {
			boolean isExsit = false;
			for (int i = 0; i < allChildNode.size(); i++) {
				PlayNode node = allChildNode.get(i);
				if (playNode.getDeviceId().equals(node.getDeviceId())) {
					isExsit = true;
					playNode = node;
					break;
				}
			}
			if (!isExsit) {
				playLayout.release();
			}
		}
		adapter.setNodeList(allChildNode);
		alignGalleryToLeft(listView);
		new GetThumb().execute();

	}

	/**
	 * 设置ListView的对其方式为居左
	 * @param gallery
	 */
	private void alignGalleryToLeft(Gallery gallery) {
		int galleryWidth = con.getWindowManager().getDefaultDisplay()
				.getWidth();
		int itemWidth = context.getResources().getDimensionPixelSize(
				R.dimen.gallery_item_width);
		int spacing = context.getResources().getDimensionPixelSize(
				R.dimen.gallery_spacing);
		int offset;
		if (galleryWidth <= itemWidth) {
			offset = (galleryWidth / 2 - itemWidth / 2) - spacing;
		} else {
			offset = galleryWidth - itemWidth - spacing * 4;
		}
		MarginLayoutParams mlp = (MarginLayoutParams) gallery
				.getLayoutParams();
		mlp.setMargins(-offset, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
	}

	/**
	 * Null until GetAlarmSettingThread reports a result for the selected device.
	 */
	TAlarmSetInfor alarmInfo;

	/**
	 * 获取设备的报警状态
	 */
	public void getAlartState() {
		if (playNode != null) {
			new GetAlarmSettingThread(playNode.getDeviceId(),
					appMain.getPlayerclient(), new Handler() {
						public void handleMessage(Message msg) {
							alarmInfo = (TAlarmSetInfor) msg.obj;
							if (alarmInfo != null)
								btnAlarm.setImageResource(Utils
										.showIfNotify(con, alarmInfo) ? R.drawable.playview_cloud_alarm_h
										: R.drawable.playview_cloud_alarm);
						};
					}).start();
		}
	}

	/**
	 * Given to PlayLayout; any message it receives, whatever its what, reloads the gallery
	 * thumbnails from disk.
	 */
	Handler refreshListhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			refreshIMG();
			super.handleMessage(msg);
		};
	};

	public void refreshIMG() {
		new GetThumb().execute();
	}

	/**
	 * Returns {top, bottom} of the gallery in screen pixels: a gallery at y 400 with height 150
	 * gives {400, 550}. Before layout the height is 0.
	 */
	int[] getListViewHight() {
		int[] listViewHight = new int[2];
		int[] location = new int[2];
		if (listView != null) {
			listView.getLocationOnScreen(location);
		}
		listViewHight[0] = location[1];
		listViewHight[1] = listViewHight[0] + listView.getHeight();
		return listViewHight;
	}
	/**
	 * 传数一个IPC的数据并播放
	 */
	public void initePlayDataAndPlay() {
		if (playNode != null) {
			playLayout.initeData(playNode);
			tvTitle.setText(playNode.getName());
			playLayout.play();
			playLayout.setIsAudio(false);
		}
	}
	/**
	 * 传入设备列表的数据并播放当前页
	 */
	public void initeNodeListAndPlay() {
		if (nodeList != null) {
			playLayout.initeData(con, nodeList, screenScale == 1, parentId);
			playLayout.playCurrentPage();
			playLayout.setIsAudio(false);
		}
	}

	/**
	 * 初始化视频播放器
	 */
	public void initePlayLayout() {
		playLayout = (PlayLayout) view.findViewById(R.id.play_layout);
		playLayout.setRefreshListhandler(refreshListhandler);
		playLayout.setTitleView(tvTitle);
		playLayout.setShowListener(new ShowStopLayout());
		playLayout.setStateChangeListener(new StateChange());
		playLayout.initeData(con, nodeList, screenScale == 1, parentId);
		configuration(getResources().getConfiguration());
	}

	/**
	 * 初始化控制按钮
	 * 
	 */
	void initeControlBtn(View view) {
		OnCloudClick onCloudClick = new OnCloudClick();
		down = (Button) view.findViewById(R.id.btn_down);
		left = (Button) view.findViewById(R.id.btn_left);
		up = (Button) view.findViewById(R.id.btn_up);
		right = (Button) view.findViewById(R.id.btn_right);
		leftDown = (Button) view.findViewById(R.id.btn_left_down);
		leftUp = (Button) view.findViewById(R.id.btn_left_up);
		rightUp = (Button) view.findViewById(R.id.btn_right_up);
		rightDown = (Button) view.findViewById(R.id.btn_right_down);

		btnFocusAdd = (Button) view.findViewById(R.id.btn_foucos_add);
		btnFocusSub = (Button) view.findViewById(R.id.btn_foucos_sub);
		btnApertureAdd = (Button) view.findViewById(R.id.btn_aperture_add);
		btnApertureSub = (Button) view.findViewById(R.id.btn_aperture_sub);
		Rect rect = new Rect(playLayout.getLeft(), playLayout.getTop(),
				playLayout.getRight(), playLayout.getBottom());
		if (rect != null) {
			int margin = rect.right - btnFocusAdd.getRight();
			setAddPosition(btnFocusAdd, rect, margin);
			setAddPosition(btnApertureAdd, rect, margin);
			setSubPosition(btnFocusSub, rect, margin);
			setSubPosition(btnApertureSub, rect, margin);
		}
		btnFocusAdd.setOnTouchListener(onCloudClick);
		btnFocusSub.setOnTouchListener(onCloudClick);
		btnApertureAdd.setOnTouchListener(onCloudClick);
		btnApertureSub.setOnTouchListener(onCloudClick);

		down.setOnTouchListener(onCloudClick);
		up.setOnTouchListener(onCloudClick);
		right.setOnTouchListener(onCloudClick);
		left.setOnTouchListener(onCloudClick);
		leftDown.setOnTouchListener(onCloudClick);
		leftUp.setOnTouchListener(onCloudClick);
		rightUp.setOnTouchListener(onCloudClick);
		rightDown.setOnTouchListener(onCloudClick);
	}

	/**
	 * Sets the top margin to a quarter of the free height. Example: bottom 600, margin 20, button
	 * height 60 gives 20 + (600-40-60)/4 = 145.
	 */
	void setAddPosition(Button btn, Rect rect, int margin) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) btn
				.getLayoutParams();
		int temp = margin + (rect.bottom - margin * 2 - btn.getHeight()) / 4;
		Log.d("getDrawingRect", "getDrawingRect heiht:" + temp);
		params.setMargins(params.leftMargin, temp, params.rightMargin,
				params.bottomMargin);
		btn.setLayoutParams(params);
	}

	/**
	 * The same formula as setAddPosition, applied to the bottom margin, so each minus button
	 * mirrors its plus button from below.
	 */
	void setSubPosition(Button btn, Rect rect, int margin) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) btn
				.getLayoutParams();
		int temp = margin + (rect.bottom - margin * 2 - btn.getHeight()) / 4;
		Log.d("getDrawingRect", "getDrawingRect heiht:" + temp);
		params.setMargins(params.leftMargin, params.topMargin, params.rightMargin,
				temp);
		btn.setLayoutParams(params);
	}

	/**
	 * Passed to setShowListener; every callback has an empty body, so the player's show/stop
	 * notifications change nothing here.
	 */
	class ShowStopLayout implements ShowStopLayoutListener {
		boolean isMoveed = false;
		boolean isShown = false;

		@Override
		public void showStateListener(boolean isShow) {
		}

		@Override
		public void isMoveVisibleListener(boolean isMove) {
		}

		@Override
		public void isStop(boolean isStop) {
		}
	}

	/**
	 * 执行云台命令
	 */
	private void ExcuteCommand(View btn, int bg0, int bg1, int action, byte command) {
		// Press sends the command, release always sends MD_STOP with step 0 to stop motion.
		if (action == MotionEvent.ACTION_DOWN) {// 按下
			btn.setBackgroundResource(bg1);
			if (command == MD_DOWN || command == MD_UP || command == MD_LEFT
					|| command == MD_RIGHT || command == CORE_UP_LEFT
					|| command == CORE_UP_RIGHT || command == CORE_DOWN_LEFT
					|| command == CORE_DOWN_RIGHT) {
				System.out.println("发送云台命令：" + command + ",云台步长：" + length);
				playLayout.setPTZ(command, length);
			} else {
				playLayout.setPTZ(command, 2);
				System.out.println("发送云台命令：" + command + ",云台步长：" + 0);

			}

		} else if (action == MotionEvent.ACTION_UP) {
			btn.setBackgroundResource(bg0);
			playLayout.setPTZ(MD_STOP, 0);
		}

	}

	/**
	 * 横屏与竖屏切换
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		configuration(newConfig);
		if (playLayout.isPPT()) {
			playLayout.setPPT(false);
			Talkbtn.setImageResource(R.drawable.talk);
		}
	}

	/**
	 * 横竖屏切换
	 * 
	 * @param newConfig
	 */
	public void configuration(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			isLand = true;
			layoutTitle.setVisibility(View.GONE);
			layoutMenu.setVisibility(View.GONE);
			if (sm != null) {
				sm.showContent();
				sm.setSlidingEnabled(false);
			}
			fullScreenChange(isLand);
			playLayout.setLand(isLand);
		} else {// 竖屏
			isLand = false;
			layoutTitle.setVisibility(View.VISIBLE);
			layoutMenu.setVisibility(View.VISIBLE);
			if (sm != null) {
				sm.setSlidingEnabled(true);
			}
			fullScreenChange(isLand);
			playLayout.setLand(isLand);
		}
	}

	/**
	 * 显示或隐藏云台控制按钮
	 * 
	 * @param b
	 * @return
	 */

	boolean showControlBtnEx(boolean b) {
		if (down == null) {
			initeControlBtn(view);
		}
		if (b) {
			Log.i("showControlBtn", "showControlBtn: show!!");
			btnFocusAdd.setVisibility(View.VISIBLE);
			btnFocusSub.setVisibility(View.VISIBLE);
			btnApertureAdd.setVisibility(View.VISIBLE);
			btnApertureSub.setVisibility(View.VISIBLE);
			up.setVisibility(View.VISIBLE);
			down.setVisibility(View.VISIBLE);
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.VISIBLE);

			leftDown.setVisibility(View.VISIBLE);
			leftUp.setVisibility(View.VISIBLE);
			rightUp.setVisibility(View.VISIBLE);
			rightDown.setVisibility(View.VISIBLE);

		} else {
			Log.i("showControlBtn", "showControlBtn: hide!!");
			btnFocusAdd.setVisibility(View.INVISIBLE);
			btnFocusSub.setVisibility(View.INVISIBLE);
			btnApertureAdd.setVisibility(View.INVISIBLE);
			btnApertureSub.setVisibility(View.INVISIBLE);
			up.setVisibility(View.INVISIBLE);
			down.setVisibility(View.INVISIBLE);
			left.setVisibility(View.INVISIBLE);
			right.setVisibility(View.INVISIBLE);

			leftDown.setVisibility(View.INVISIBLE);
			leftUp.setVisibility(View.INVISIBLE);
			rightUp.setVisibility(View.INVISIBLE);
			rightDown.setVisibility(View.INVISIBLE);
		}
		isShowControlBtn = b;
		return b;
	}

	/**
	 * 改变软件窗体的显示，隐藏
	 * 
	 * @param isFullScreen
	 */
	public void fullScreenChange(boolean isFullScreen) {
		Window window = context.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		if (!isFullScreen) {
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setAttributes(params);
			window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			window.setAttributes(params);
			window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	@Override
	public void onPause() {
		if (playLayout != null)
			playLayout.stopDelayed(true);
		super.onPause();
		Log.i("ActivityFragment", "ActivityFragment-->onPause");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_btn:
			if (sm != null) {
				sm.showMenu();
			}
			break;
		case R.id.menu_btn1:
			AcMain acMain = (AcMain) context;
			acMain.fragmentTransaction(1);
			AcMain.isChooseToPlay = true;
			break;
		case R.id.btn_snap:
			try {
				playLayout.snap();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.add_device:
			Intent it1 = new Intent(con, AcAddP2PDevice.class);
			con.startActivityForResult(it1, requestCode);
			break;
		case R.id.playview_cloud_stop:
			playLayout.playAndStop();
			break;
		case R.id.btn_record:
			try {
				if (!playLayout.record()) {
					btnRecord.setChecked(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.playview_cloud_talk:
			if (listView.getVisibility() == View.VISIBLE) {
				if (Talkbtn == null) {
					Talkbtn = (ImageButton) view.findViewById(R.id.talk);
					Talkbtn.setOnTouchListener(new OnCloudClick());
				}
				Talkbtn.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				btnTalk.setImageResource(R.drawable.playview_cloud_talk_h);
				btnAddDevice.setVisibility(View.GONE);
			} else {
				Talkbtn.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				btnAddDevice.setVisibility(View.VISIBLE);
				btnTalk.setImageResource(R.drawable.playview_cloud_talk);
			}
			break;
		case R.id.playview_cloud_sound:
			if (!playLayout.getAudio()) {
				playLayout.setIsAudio(true);
			} else {
				playLayout.setIsAudio(false);
			}
			break;
		case R.id.playview_cloud_alarm:
			if (alarmInfo == null) {
			}
			break;
		case R.id.playview_cloud_stream:
			playLayout.setMediaStreamType();
			break;
		case R.id.playview_cloud_control:
			if (isShowControlBtn) {
				showControlBtnEx(false);
			} else {
				showControlBtnEx(true);
			}
			break;

		}
	}

	/**
	 * For each node it looks for "<deviceId>.jpg" in Config.ThumbDir; for example, a device "A1"
	 * matches "A1.jpg". Every file is checked for every node. A missing folder makes listFiles
	 * return null, so nothing loads. Each bitmap found triggers publishProgress, and
	 * onProgressUpdate repaints the gallery on the UI thread.
	 */
	class GetThumb extends AsyncTask<Void, Void, Void> {
		// The list as the load starts, taken on the UI thread, which may replace allChildNode meanwhile.
		List<PlayNode> nodes = allChildNode;

		@Override
		protected Void doInBackground(Void... params) {
			// Locks on the fragment so two thumbnail loads do not fill the adapter at the same
			// time.
			synchronized (FgPlay.this) {
				File dir = new File(Config.ThumbDir);
				File[] listFile = dir.listFiles();
				if (listFile != null && nodes != null) {
					for (int i = 0; i < nodes.size(); i++) {
						final String st = nodes.get(i).getDeviceId() + ".jpg";

						Bitmap bitmap = null;
						for (int n = 0; n < listFile.length; n++) {
							if (st.equals(listFile[n].getName())) {
								bitmap = Utility.GetThumbImage(listFile[n]
										.toString());
								break;
							}
						}
						if (bitmap != null) {
							// Only into the adapter still showing that list; its setNodeList holds the same lock.
							synchronized (adapter) {
								if (adapter.getNodeList() == nodes) {
									adapter.addBitmap(i, bitmap);
								}
							}
							publishProgress();
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			adapter.notifyDataSetChanged();
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Found and wired lazily the first time the talk toolbar button is pressed.
	 */
	private ImageButton Talkbtn;

	/**
	 * Returns true for every touch, so these buttons consume their events. Any exception a command
	 * throws is swallowed, so a failing player call cannot crash the touch dispatch. The talk
	 * button is press-and-hold: press starts push-to-talk and release stops it.
	 */
	public class OnCloudClick implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			try {
				switch (v.getId()) {
				case R.id.talk:
					if (action == MotionEvent.ACTION_DOWN) {
						Talkbtn.setImageResource(R.drawable.talk_h);
						playLayout.setPPT(true);
					} else if (action == MotionEvent.ACTION_UP) {
						Talkbtn.setImageResource(R.drawable.talk);
						playLayout.setPPT(false);
					}
					break;
				case R.id.btn_left:
					ExcuteCommand(left,R.drawable.btn_left_0, R.drawable.btn_left_1, action,MD_LEFT);
					break;
				case R.id.btn_aperture_add:
					ExcuteCommand(btnApertureAdd,R.drawable.btn_aperture_add, R.drawable.btn_aperture_add_h, action,ACTION_ZOOMReduce);
					break;
				case R.id.btn_aperture_sub:
					ExcuteCommand(btnApertureSub,R.drawable.btn_aperture_sub, R.drawable.btn_aperture_sub_h, action,ACTION_ZOOMADD);
					break;
				case R.id.btn_foucos_add:
					ExcuteCommand(btnFocusAdd,R.drawable.btn_focus_add, R.drawable.btn_focus_add_h, action,ACTION_FOCUSADD);
					break;
				case R.id.btn_foucos_sub:
					ExcuteCommand(btnFocusSub,R.drawable.btn_focus_sub, R.drawable.btn_focus_sub_h, action,ACTION_FOCUSReduce);
					break;
				case R.id.btn_down:
					ExcuteCommand(down, R.drawable.btn_down_0, R.drawable.btn_down_1, action,MD_DOWN);
					break;
				case R.id.btn_up:
					ExcuteCommand(up, R.drawable.btn_up_0, R.drawable.btn_up_1, action,MD_UP);
					break;
				case R.id.btn_right:
					ExcuteCommand(right, R.drawable.btn_right_0, R.drawable.btn_right_1, action,MD_RIGHT);
					break;
				case R.id.btn_left_up:
					ExcuteCommand(leftUp, R.drawable.btn_left_up_0, R.drawable.btn_left_up_1, action,CORE_UP_LEFT);
					break;
				case R.id.btn_left_down:
					ExcuteCommand(leftDown, R.drawable.btn_left_down_0, R.drawable.btn_left_down_1, action,CORE_DOWN_LEFT);
					break;
				case R.id.btn_right_up:
					ExcuteCommand(rightUp, R.drawable.btn_right_up_0, R.drawable.btn_right_up_1, action,CORE_UP_RIGHT);
					break;
				case R.id.btn_right_down:
					ExcuteCommand(rightDown, R.drawable.btn_right_down_0, R.drawable.btn_right_down_1, action,CORE_DOWN_RIGHT);
					break;
				}
			} catch (Exception e) {
			}
			return true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_prew1:
			playLayout.playCanvas(1);
			setSharedSharedPreferences(1);
			break;
		case R.id.rb_prew4:
			playLayout.playCanvas(4);
			setSharedSharedPreferences(4);
			break;
		case R.id.rb_prew16:
			playLayout.playCanvas(16);
			setSharedSharedPreferences(16);
			break;
		}

	}

	/**
	 * commit writes to disk on the calling thread and returns only when the write is done.
	 */
	public void setSharedSharedPreferences(int rowTotal) {
		Editor editor = sp.edit();
		editor.putInt(ROW_TOTAL, rowTotal);
		editor.commit();
	}

	/**
	 * Stops playback even when hidden, but resets the title and hides the pan/tilt buttons only
	 * while visible; down is null until those buttons are first built, so there is then nothing to
	 * hide.
	 */
	public void Stop() {
		playLayout.stopRun();
		if (isVisible()) {
			tvTitle.setText(titleName);
			if (down != null)
				showControlBtnEx(false);
		}
	}

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("slide", "ActivityFragment-->onStop");
	}

	/**
	 * Reports 0 until the play layout exists.
	 */
	public long getDataCount() {
		return playLayout == null ? 0 : playLayout.getDataCount();
	}

	public void stopAll() {
	}

	@Override
	public void onResume() {
		Log.i("ActivityFragment", "ActivityFragment-->onResume");
		length = SharedPrefsUtil.getValue(context, "progresslength", 3);
		playLayout.stopDelayed(false);
		if (playLayout != null)
			playLayout.startGetState();
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.i("ActivityFragment", "ActivityFragment-->onStart");
		super.onStart();
	}

	@Override
	public void onDestroy() {
		playLayout.stopDelayed(true);
		Log.i("ActivityFragment", "ActivityFragment-->onDestroy");
		super.onDestroy();
		// The run's count grows by what the shown tile counted, and the tile counts again from 0,
		// so each visit adds its own traffic once.
		long count = getDataCount();
		// Example: a total of 1000 and a tile count of 250 become 1250, after which the tile and
		// its player both restart from 0. canvas[index] is the tile currently selected in the
		// player.
		appMain.setDataCount(appMain.getDataCount() + count);
		playLayout.canvas[playLayout.index].setDatacount(0);
		playLayout.canvas[playLayout.index].player.setDataCount(0);
	}

	/**
	 * Receives PlayLayout's reports and mirrors them into this fragment's labels and buttons.
	 */
	class StateChange implements StateChangeListener {
		@Override
		public void stateChange(int index, int state, String frameRate, String name) {
			playerState = state;
			tvState.setText(showState(state));
			tvState1.setText("" + frameRate);
			// Only PLAYING lets the sensor rotate the screen; every other state forces portrait.
			if (state == PlayLayout.PLAYING) {
				con.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else {
				con.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			// This local hides the field of the same name; type 1 shows the SD icon and any other
			// type shows HD.
			int currentStream = playLayout.getStreamType();
			if (currentStream == 1) {
				btnStream.setImageResource(R.drawable.playview_sd);
			} else {
				btnStream.setImageResource(R.drawable.playview_hd);
			}
		}

		/**
		 * Codes with PlayLayout constants are matched by name, and the others by their raw values,
		 * to the string shown; 7 reads the same as STOP, and any code not listed reads as a
		 * connection failure.
		 */
		String showState(int state) {
			String ret = "";
			if (state == PlayLayout.CONNECTTING) {
				ret = context.getString(R.string.connecting);
			} else if (state == PlayLayout.PLAYING) {
				ret = context.getString(R.string.playing);
			} else if (state == PlayLayout.CONNECTTING_FAIL) {
				ret = context.getString(R.string.connect_fail);
			} else if (state == PlayLayout.STOP) {
				ret = context.getString(R.string.stop);
			} else if (state == 7) {
				ret = context.getString(R.string.stop);
			} else if (state == -102) {
				ret = context.getString(R.string.passworderro);
			} else if (state == -101) {
				ret = context.getString(R.string.usererro);
			} else if (state == -111) {
				ret = context.getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
			} else if (state == PlayLayout.READY) {
				ret = context.getString(R.string.ready);
			} else if (state == 10) {// 续流
				ret = context.getString(R.string.buffering);
			} else {
				ret = context.getString(R.string.connect_fail);
			}
			return ret;
		}

		@Override
		public void isPlaying(int index, boolean isStop) {
			if (isStop) {
				btnStop.setImageResource(R.drawable.playview_play);
			} else {
				btnStop.setImageResource(R.drawable.playview_puase);
			}
		}

		@Override
		public void isRecord(int index, boolean isRecord) {
			btnRecord.setChecked(isRecord);
		}

		@Override
		public void isAudio(int index, boolean isAudio) {
			if (isAudio) {
				btnSound.setImageResource(R.drawable.playview_cloud_sound_h);
			} else {
				btnSound.setImageResource(R.drawable.playview_cloud_sound);
			}
		}

		@Override
		public void isTalk(int index, boolean isTalk) {

		}

		@Override
		public void showControlBtn(int index, boolean isShow) {
			Log.w("FgPlay--->isShow", "isShow :---->" + isShow);
			if (isShow) {
				showControlBtnEx(true);
			} else {
				showControlBtnEx(false);
			}
		}

		@Override
		public void isMainStream(int index, int streamIndex) {
		}
	}

	@Override
	public void onDestroyView() {
		Log.i("ActivityFragment", "ActivityFragment-->onDestroyView");
		super.onDestroyView();
	}

	@Override
	public View getView() {
		Log.i("ActivityFragment", "ActivityFragment-->getView");
		return super.getView();
	}

}
