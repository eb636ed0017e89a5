/*
 * Shows live video from a list of devices as a paged grid of VideoCanvas tiles, with onePageNums
 * tiles on each ViewPager page. initeData builds three arrays indexed by tile: canvas,
 * iPlayFlowState and reconnectTime. A posted pass then sizes the view and builds the pages,
 * starting the tiles on the current page and stopping the rest. Page swipes repeat this through
 * ViewOnPageListener. A thread from startGetState polls each visible tile, lets reconnet schedule
 * reconnects after failures, and posts STATE messages so the selected tile's status reaches the
 * StateChangeListener. Taps choose a tile, while double-taps and pinches switch between 1, 4, 9
 * and 16 tiles per page; each switch rebuilds the arrays and replaces them under the object lock.
 */
package com.MeldeRix.entity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.CyvaNor.R;
import com.MeldeRix.adapter.PlayViewPagerAdapter;
import com.MeldeRix.utils.ApplicationUtils;

import java.util.List;

/**
 * run() only resets the double-tap counter; isDoubleClick posts this object through clickHandler
 * 200 ms after a first tap.
 */
public class PlayLayout extends ViewPager implements Runnable {

	/**
	 * Flow states kept per tile in iPlayFlowState and compared with VideoCanvas.getState(). STOP
	 * makes reconnet ignore a tile, and RECONNECT, set by StopRunable, makes reconnet restart it.
	 */
	public final static byte READY = 0;
	public final static byte CONNECTTING = 1;
	public final static byte PLAYING = 2;
	public final static byte CONNECTTING_FAIL = 3;
	public final static byte STOP = 4;
	public final static byte RECONNECT = 12;
	/**
	 * Styles accepted by initeCanvas; 25 has no case there, so it changes viewsNum but leaves row
	 * and total as they were.
	 */
	public static final int ROW_TOTAL_1 = 1;
	public static final int ROW_TOTAL_4 = 4;
	public static final int ROW_TOTAL_8 = 8;
	public static final int ROW_TOTAL_9 = 9;
	public static final int ROW_TOTAL_12 = 12;
	public static final int ROW_TOTAL_16 = 16;
	public static final int ROW_TOTAL_25 = 25;
	/**
	 * Value of Message.what for polled tile states, not a flow state, although it shares the value
	 * 0 with READY.
	 */
	public static final int STATE = 0;
	/**
	 * Negative codes returned by getState; the user id and password codes stop reconnet from
	 * retrying the tile.
	 */
	private static final int NPC_D_MPI_MON_ERROR_REJECT_ACCESS = -111;
	private static final int NPC_D_MPI_MON_ERROR_USERID_ERROR = -101;
	private static final int NPC_D_MPI_MON_ERROR_USERPWD_ERROR = -102;

	private Context con;
	/**
	 * Starts empty so length checks pass before initeData runs; it is always replaced as a whole
	 * array, together with iPlayFlowState and reconnectTime.
	 */
	public VideoCanvas[] canvas = new VideoCanvas[0];
	// 返回给title--显示播放成功与失败
	StateChangeListener stateChangeListener;

	PlayViewPagerAdapter playViewPagerAdapter;
	/**
	 * One RelativeLayout per page, handed to PlayViewPagerAdapter.
	 */
	public RelativeLayout[] contentViews;
	private boolean isRun = false;
	/**
	 * Selected tile, counted across all pages rather than within one page.
	 */
	public int index = 0;
	/**
	 * count and fTime track the first tap of a possible double-tap.
	 */
	private int count = 0;
	private long fTime = 0;
	ShowStopLayoutListener showListener;
	int playState;
	/**
	 * Parallel to canvas: the flow state of each tile, and the time its current failure began, or
	 * 0 when no failure is being timed.
	 */
	int[] iPlayFlowState;
	long[] reconnectTime;
	float cx = 0, cy = 0;
	Handler refreshListhandler;
	public int viewsNum;
	private MyDialog dialog;
	boolean isMoveStop = false;
	boolean isShowPtz = false;
	public Handler stopHandler = new Handler();
	StopRunable stopRunble = new StopRunable();
	public Handler clickHandler = new Handler();
	List<PlayNode> nodeList;
	int playWidth = 0;
	int playHight = 0;

	boolean isMoved = false;
	private boolean isScreenScale;
	private boolean isSinglePlayView = false;
	public boolean isLand = false;

	TextView tvTitle;
	public int total = 0;
	public boolean fragmentIsStop = false;
	/**
	 * Bound to the looper of the thread that creates the view, so tile and listener updates from
	 * the polling thread run there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PlayLayout.STATE:
				// A state polled before the grid shrank may name a tile the layout no longer has.
				if (msg.arg1 >= canvas.length) {
					break;
				}
				// The progress indicator stays visible only while the tile reports CONNECTTING.
				if (msg.arg2 != PlayLayout.CONNECTTING) {
					canvas[msg.arg1].setProgressVisible(false);
				}
				// Only the selected tile is forwarded, so the listener always shows one tile's
				// status.
				if (index == msg.arg1) {
					sendSateMessage(msg.arg1, msg.arg2);
				}
				break;
			}
		}
	};

	/** 记录当前正处于哪一页 **/
	int currentPage;
	/**
	 * Page size from before a switch to a single tile, so a double-tap can return to it.
	 */
	private int preOnePageNums = 1;
	/** 标记,触摸模式:单点,多点 **/
	int mode = -1;
	/** 记录两点之间的距离 **/
	private float newDist;
	/**
	 * Finger spacing measured when the second finger lands; mode 1 means a pinch is armed.
	 */
	private float oldDist;
	boolean isScroll = false;

	/**
	 * Every construction installs the page listener that plays and stops tiles as pages change.
	 */
	public PlayLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnPageChangeListener(new ViewOnPageListener());
	}

	public PlayLayout(Context context) {
		super(context);
		setOnPageChangeListener(new ViewOnPageListener());
	}

	public Handler getRefreshListhandler() {
		return refreshListhandler;
	}

	public void setRefreshListhandler(Handler refreshListhandler) {
		this.refreshListhandler = refreshListhandler;
	}

	/**
	 * 播放器状态
	 * 
	 * @param state
	 * @return
	 */
	String showState(int state) {
		// Requires con, which is set by initeData. The codes CONNECTTING_FAIL and -111 both give
		// connect_fail, and any code with no branch, READY included, gives ready.
		String re = "";
		if (state == CONNECTTING) {
			re = con.getString(R.string.connecting);
		} else if (state == PLAYING) {
			re = con.getString(R.string.playing);
		} else if (state == CONNECTTING_FAIL) {
			re = con.getString(R.string.connect_fail);
		} else if (state == STOP) {
			re = con.getString(R.string.stop);
		} else if (state == NPC_D_MPI_MON_ERROR_USERPWD_ERROR) {
			re = con.getString(R.string.NPC_D_MPI_MON_ERROR_USERPWD_ERROR);
		} else if (state == NPC_D_MPI_MON_ERROR_USERID_ERROR) {
			re = con.getString(R.string.NPC_D_MPI_MON_ERROR_USERID_ERROR);
		} else if (state == NPC_D_MPI_MON_ERROR_REJECT_ACCESS) {
			re = con.getString(R.string.connect_fail);
		} else if (state == -112) {
			re = con.getString(R.string.alarminfo_equipment);
		} else {
			re = con.getString(R.string.ready);
		}
		return re;
	}

	/**
	 * Requires a listener and a valid tile; the frame rate is sent only for PLAYING and is an
	 * empty string otherwise.
	 */
	public void sendSateMessage(int index, int state) {

		stateChangeListener.stateChange(index, state, state == PlayLayout.PLAYING ? canvas[index].getPlayFrameRate() : "",
				canvas[index].Name);
		stateChangeListener.isTalk(index, canvas[index].IsPPt());
		stateChangeListener.isPlaying(index, state == PlayLayout.PLAYING);
		stateChangeListener.isRecord(index, canvas[index].getVideoRecordState());
		stateChangeListener.isAudio(index, canvas[index].IsAudio());
		stateChangeListener.isMainStream(index, canvas[index].stream);
	}

	/**
	 * Prepares only the selected tile, with parent id 0, and does not start playback.
	 */
	public void initeData(PlayNode node) {
		canvas[index].Prepare(0, node.getName(), node.getDeviceId(), node.getRoute(), true);

	}

	/**
	 * Must run before any method that reads canvas[index]. For example, 6 nodes give 4 tiles per
	 * page and pageNums = 5/4+1 = 2, so there are 8 tiles, of which tiles 6 and 7 stay unprepared.
	 */
	public void initeData(Activity con, List<PlayNode> nodeList, boolean isScreenScale, int parentID) {

		this.isScreenScale = isScreenScale;
		this.con = con;
		// A null list closes the calling activity and leaves the layout empty.
		if (nodeList == null) {
			Log.i("initeData", "nodeList 为空");
			con.finish();
			return;
		}
		this.nodeList = nodeList;
		this.total = nodeList.size();
		// A single node gets a one-tile page. An empty list is sized as 16, which gives 4 pages of
		// empty tiles.
		if (total == 1)
			onePageNums = total;
		else {
			if (total == 0)
				total = 16;
			onePageNums = 4;

		}
		pageNums = (total - 1) / onePageNums + 1;
		this.currentPage = 0;
		this.index = 0;
		contentViews = new RelativeLayout[pageNums];
		// Held while swapping because reconnet locks the same object on the polling thread.
		synchronized (this) {
			canvas = new VideoCanvas[pageNums * onePageNums];
			iPlayFlowState = new int[pageNums * onePageNums];
			reconnectTime = new long[pageNums * onePageNums];
		}

		for (int i = 0; i < pageNums * onePageNums; i++) {
			canvas[i] = new VideoCanvas(0, 0, con, isScreenScale);

			canvas[i].setRefreshListhandler(refreshListhandler);
		}
		for (int i = 0; i < nodeList.size(); i++) {
			PlayNode node = nodeList.get(i);
			// A null node leaves its tile unprepared, so play and reconnect calls skip it.
			if (node != null) {
				canvas[i].Prepare(parentID, node.getName(), node.getDeviceId(), node.getRoute(), true);
			}
		}

		// initeCanvas may overwrite total and, through setLand, posts its own refresh. freshView
		// has to come first below, because canvas() sizes tiles from the playWidth and playHight
		// values it sets.
		initeCanvas(total);
		post(new Runnable() {
			@Override
			public void run() {

				freshView();
				initeViewPagerContents();
			}
		});

	}

	/**
	 * Rebuilds the arrays to exactly pageNums*onePageNums slots, keeping existing tiles by
	 * position. Switching from 4 to 9 per page with total 6 adds fresh tiles at slots 6 to 8;
	 * switching back to 4 drops slot 8.
	 */
	private void initeViewPagerContents() {
		if (contentViews != null) {
			for (int i = 0; i < contentViews.length; i++) {
				if (contentViews[i] != null)
					contentViews[i].removeAllViews();
			}

		}
		VideoCanvas[] tempCanvas = new VideoCanvas[onePageNums * pageNums];
		int[] tiPlayFlowState = new int[pageNums * onePageNums];
		long[] treconnectTime = new long[pageNums * onePageNums];
		for (int i = 0; i < tempCanvas.length; i++) {
			if (i < canvas.length) {
				tempCanvas[i] = canvas[i];
				tiPlayFlowState[i] = iPlayFlowState[i];
				treconnectTime[i] = reconnectTime[i];
			} else {
				tempCanvas[i] = new VideoCanvas(0, 0, con, isScreenScale);
				tiPlayFlowState[i] = PlayLayout.STATE;
				// Padding slots start with STATE and a running timer rather than 0.
				treconnectTime[i] = System.currentTimeMillis();
			}
		}
		synchronized (this) {
			iPlayFlowState = tiPlayFlowState;
			reconnectTime = treconnectTime;
			canvas = tempCanvas;
		}

		// A page view is created at each multiple of onePageNums, and canvas() fills it with that
		// page's tiles.
		for (int i = 0; i < canvas.length; i++) {

			int page = i / onePageNums;

			if (i % onePageNums == 0) {
				RelativeLayout view = new RelativeLayout(con);
				canvas(view, page, onePageNums);
				view.setOnTouchListener(new ParentViewListener());
				contentViews[page] = view;
			}

		}

		playViewPagerAdapter = new PlayViewPagerAdapter(contentViews);
		setAdapter(playViewPagerAdapter);

		// Keeps the selected tile visible; for example, index 5 with 4 per page gives page 1.
		currentPage = index / onePageNums;

		// Only the first total tiles are touched. Prepared tiles on the current page start unless
		// tempbCleanLastView holds them frozen, and tiles playing on other pages are stopped.
		for (int index = 0; index < canvas.length; index++) {
			if (index < total) {
				if (index >= currentPage * onePageNums && index < currentPage * onePageNums + onePageNums) {

					if (!canvas[index].isPlayed() && canvas[index].isPrepared() && !canvas[index].tempbCleanLastView) {
						iPlayFlowState[index] = PlayLayout.CONNECTTING;

						canvas[index].Play();
					}

				} else {
					if (canvas[index].isPlayed()) {
						try {
							canvas[index].SetbCleanLastView(false);
							canvas[index].Stop();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		setCurrentItem(currentPage);
	}

	/**
	 * 设置一页显示几个
	 * 
	 * @param num
	 */
	public void setOnePageNum(int num) {
		// Does nothing if the size is unchanged. Every entry of contentViews must be non-null
		// here. Example: total 16 and num 9 give pageNums = 15/9+1 = 2, so 18 slots.
		if (num != onePageNums) {
			onePageNums = num;
			pageNums = (total - 1) / onePageNums + 1;
			isShowPtz = false;
			stateChangeListener.showControlBtn(index, isShowPtz);
			for (int i = 0; i < contentViews.length; i++) {
				contentViews[i].removeAllViews();
			}
			contentViews = new RelativeLayout[pageNums];
			initeViewPagerContents();
			selectCanvas(index);
		}

	}

	/**
	 * 设置一个画面
	 * 
	 * @param index
	 */
	private void setOnePageOneNum(int index) {
		// Multiplying by the old page size gives every existing slot its own page, so 2 pages of 4
		// become 8 pages of 1, and currentPage becomes index.
		preOnePageNums = onePageNums;
		onePageNums = 1;
		pageNums = pageNums * preOnePageNums;
		this.index = index;
		for (int i = 0; i < contentViews.length; i++) {
			contentViews[i].removeAllViews();
		}
		contentViews = new RelativeLayout[pageNums];
		initeViewPagerContents();
		Log.d("setOnePageOneNum", "canvas length=" + canvas.length + ",onePageNums=" + onePageNums + ",pageNums="
				+ pageNums + ",currentPage=" + currentPage + ",index=" + index);
		selectCanvas(index);
	}

	/**
	 * Called from the polling thread for each visible tile. A tile marked STOP is left alone. A
	 * wrong user id or password is stored as the tile's state and never retried. It holds the lock
	 * under which the UI thread swaps the arrays, so both arrays it reads are of one layout.
	 */
	private synchronized void reconnet(int index, int state) {
		// Stopped by stopDelayed(true) and resumed by stopDelayed(false).
		if (fragmentIsStop) {
			return;
		}
		// The polling thread may hold an index from a larger layout that has since been replaced.
		if (index >= iPlayFlowState.length) {
			return;
		}
		if (iPlayFlowState[index] == PlayLayout.STOP) {
			return;
		}

		// 用户名或密码错误
		if (state == NPC_D_MPI_MON_ERROR_USERID_ERROR || state == NPC_D_MPI_MON_ERROR_USERPWD_ERROR) {
			iPlayFlowState[index] = state;
			return;
		}
		// The reconnect runs on the handler's thread through PlayRunnble, which also sets the tile
		// back to CONNECTTING.
		switch (iPlayFlowState[index]) {
		case PlayLayout.RECONNECT:
			Log.e("playState", "重连设备44444.");
			handler.post(new PlayRunnble(index));
			break;

		default:
			break;
		}

		// reconnectTime 0 means no failure is being timed. The first failure or negative state
		// records the time, and if that lasts over 6 seconds the tile is reconnected and the timer
		// cleared. A tile that plays again clears it too.
		long curTime = System.currentTimeMillis();
		// 连接失败时对时间进行记录
		if ((state < 0 || state == PlayLayout.CONNECTTING_FAIL) && reconnectTime[index] == 0) {
			reconnectTime[index] = curTime;
		} else if (state == PlayLayout.PLAYING) {
			reconnectTime[index] = 0;
		}

		// 如果在规定的时间内一直无法连接上，则进行重连
		if (curTime - reconnectTime[index] > 6 * 1000 && reconnectTime[index] != 0) {
			reconnectTime[index] = 0;
			handler.post(new PlayRunnble(index));
			Log.e("playState", "连接失败，重连设备1111111111.");
			iPlayFlowState[index] = PlayLayout.CONNECTTING;

		}

	}

	public boolean isLand() {
		return isLand;
	}

	/**
	 * Clearing the size makes freshView measure again; posting defers the rebuild to the handler
	 * queue.
	 */
	public void setLand(boolean isLand) {
		this.isLand = isLand;
		playHight = 0;
		playWidth = 0;
		this.post(new Runnable() {

			@Override
			public void run() {
				freshView();
				initeViewPagerContents();
				selectCanvas(index);
			}
		});
	}

	/**
	 * 刷新viewPage
	 */
	public void freshView() {
		// Width is the display width minus 5 pixels. Portrait height is 9/10 of that, so a
		// 1080-pixel display gives 1075 by 967, while landscape uses the full display height. The
		// view's layout params must be FrameLayout.LayoutParams, because they are cast to that
		// type.
		WindowManager windowsManager = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
		int screenwidth = windowsManager.getDefaultDisplay().getWidth() - 5;
		int height = windowsManager.getDefaultDisplay().getHeight();

		FrameLayout.LayoutParams tabLp = (FrameLayout.LayoutParams) getLayoutParams();
		tabLp.topMargin = 0;
		tabLp.rightMargin = 0;

		if (isLand) {
			// 屏幕高度
			tabLp.height = height;
			playHight = tabLp.height;
		} else {
			tabLp.height = screenwidth * 9 / 10;
			playHight = tabLp.height;

		}
		playWidth = screenwidth;
		tabLp.width = screenwidth;

		tabLp.gravity = Gravity.CENTER_VERTICAL;
		setLayoutParams(tabLp);
	}

	public int gettotal() {
		return total;
	}

	public void settotal(int total) {
		this.total = total;
	}

	public boolean isRun() {
		return isRun;
	}

	/**
	 * Stops only the selected tile.
	 */
	public void stopRun() {
		stop(index);
	}

	/**
	 * Unprepared tiles are skipped.
	 */
	public void release() {
		for (int i = 0; i < canvas.length; i++) {
			if (canvas[i].isPrepared())
				canvas[i].release();
		}
	}

	/**
	 * PTZ commands are sent only while the selected tile plays.
	 */
	public void setPTZ(int data, int action) {
		if (canvas[index].isPlayed()) {
			canvas[index].player.SetPtz(data, action);
		}
	}

	/**
	 * Goes through the current page in order and starts idle tiles. At the first playing tile it
	 * stops that tile and ends the loop. For example, with tile 0 idle, tile 1 playing and tile 2
	 * idle, tile 0 starts, tile 1 stops and tile 2 is left as it was.
	 */
	public void playCurrentPage() {
		for (int index = currentPage * onePageNums; index < currentPage * onePageNums + onePageNums; index++) {
			if (index < total && canvas[index].isPrepared()) {
				if (canvas[index].isPlayed()) {
					canvas[index].Stop();
					break;
				} else {
					play(index);
				}
			}
		}
	}

	public void play() {
		if (canvas[index].isPrepared()) {
			play(index);
		}
	}

	/**
	 * Clears the frozen flag, the failure timer and the flow state before starting, so reconnet
	 * treats this as a fresh attempt.
	 */
	public void play(int index) {
		canvas[index].SetbCleanLastView(false);
		iPlayFlowState[index] = CONNECTTING;
		reconnectTime[index] = 0;
		canvas[index].Play();
	}

	/**
	 * isRun keeps a second thread from starting. The loop ends when StopRunable clears isRun or
	 * the thread is interrupted, so startGetState must be called again after a delayed stop.
	 */
	public void startGetState() {
		if (!isRun) {
			isRun = true;
			new Thread() {
				public void run() {
					try {
						synchronized (canvas) {
							while (isRun) {
								if (ApplicationUtils.netOK && canvas != null) {
									int startIndex = currentPage * onePageNums;

									for (int index = startIndex; index < onePageNums + startIndex; index++) {
										// One read of the array per tile, as the UI thread may swap it.
										VideoCanvas[] canvas = PlayLayout.this.canvas;
										// The scan ends at the last real tile, so empty padding
										// slots are never polled.
										if (index >= canvas.length || index >= total) {
											break;
										}
										if (canvas[index] == null) {
											break;
										}

										int state = canvas[index].getState();
										reconnet(index, state);
										Message msg = new Message();

										msg.what = PlayLayout.STATE;
										msg.arg1 = index;
										msg.arg2 = state;

										handler.sendMessage(msg);

										// A single-tile page polls every 500 ms; larger pages
										// sleep 100 ms per tile, so a pass over 4 tiles takes
										// about 400 ms.
										if (onePageNums == 1) {
											Thread.sleep(500);
										} else if (onePageNums == 4) {
											Thread.sleep(100);
										} else {
											Thread.sleep(100);
										}
									}
								}
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}.start();
		}
	}

	/**
	 * 冻结画面
	 */
	public void playAndStop() {
		// 当前停止时进行播放，否则就把当前停止
		if (canvas[index].getState() == PlayLayout.STOP) {
			play(index);
		} else {
			try {
				// Set before Stop so reconnet ignores the tile from then on; afterwards
				// SetbCleanLastView(true) marks the stopped tile.
				iPlayFlowState[index] = PlayLayout.STOP;
				canvas[index].Stop();
				canvas[index].SetbCleanLastView(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 切换码流
	 */
	public int setStream() {
		// 正在播放时先停止
		if (canvas[index].getState() == PlayLayout.PLAYING) {
			iPlayFlowState[index] = PlayLayout.STOP;
			canvas[index].Stop();
		}
		iPlayFlowState[index] = PlayLayout.CONNECTTING;
		reconnectTime[index] = 0;
		return canvas[index].setStream();

	}

	/**
	 * 对当前播放图像截图
	 * 
	 * @throws Exception
	 */

	public void snap(String filepath) throws Exception {
		// Does nothing unless the tile is prepared and playing.
		if (canvas[index].isPrepared() && canvas[index].isPlayed())
			canvas[index].setSnap(filepath);

	}

	/**
	 * 是否捕获本地截图图像
	 * 
	 * @return
	 */
	public boolean GetIsSnapPicture(int index) {
		if (canvas[index].isPrepared() && canvas[index].isPlayed()) {
			return canvas[index].GetIsSnapPicture();
		}

		return false;
	}

	/**
	 * 对当前播放图像截图
	 * 
	 * @throws Exception
	 */
	public void snap() throws Exception {
		// A prepared tile that is not playing shows a toast; an unprepared tile does nothing.
		if (canvas[index].isPrepared()) {
			if (canvas[index].isPlayed())
				canvas[index].setSnap();
			else {
				Toast.makeText(con, R.string.only_play_snap, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 开始录像或停止录像
	 * 
	 * @return
	 * 
	 * @throws Exception
	 */
	public boolean record() throws Exception {
		// Returns true when setVideo was called, whether that started or stopped a recording.
		boolean isVideo = false;
		if (canvas[index].isPrepared()) {
			if (canvas[index].isPlayed()) {
				canvas[index].setVideo();
				isVideo = true;
			} else {
				Toast.makeText(con, R.string.only_play_snap, Toast.LENGTH_SHORT).show();
			}
		}
		return isVideo;
	}

	/**
	 * 获取当前的设备ID
	 * 
	 * @return
	 */
	public String getCurrentSelectId() {

		return canvas[index].DevId;
	}

	/**
	 * The flow state is set on the calling thread, so reconnet skips the tile at once. The
	 * listener gets STOP right away, without waiting for the background Stop.
	 */
	public void stop(final int index) {
		iPlayFlowState[index] = STOP;
		new Thread() {
			public void run() {
				if (canvas[index].isPrepared()) {
					try {
						Log.e("Stop()", "Stop()---->");
						canvas[index].Stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
		sendSateMessage(index, iPlayFlowState[index]);
	}

	/**
	 * Page indexes always fall inside canvas, because its length is pageNums*onePageNums.
	 */
	public void RefreshAll() {
		for (int i = currentPage * onePageNums; i < currentPage * onePageNums + onePageNums; i++) {
			RefreshChannel(i);
		}
	}

	/**
	 * 刷新单块画面
	 */
	public void RefreshChannel(int index) {
		// A tile still connecting is left alone; any other prepared tile is stopped and played
		// again, even one stopped by the user.
		if (canvas[index].isPrepared()) {
			if (canvas[index].getState() == CONNECTTING) {

			} else {
				try {

					if (canvas[index].isPrepared()) {
						canvas[index].Stop();
						play(index);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 设备个数
	 * 
	 * @param style
	 */
	public void initeCanvas(int style) {
		// Maps a style to row and total; a style with no case keeps both. Then setLand queues a
		// relayout and stopDelayed(false) cancels any pending delayed stop.
		viewsNum = style;
		switch (style) {
		case ROW_TOTAL_1:
			row = 1;
			total = 1;
			isSinglePlayView = true;
			break;
		case ROW_TOTAL_4:
			row = 2;
			total = 4;
			break;
		case ROW_TOTAL_9:
			row = 3;
			total = 9;
			break;
		case ROW_TOTAL_8:
			row = 2;
			total = 8;
			break;

		case ROW_TOTAL_12:
			row = 3;
			total = 12;
			break;
		case ROW_TOTAL_16:
			row = 4;
			total = 16;
			break;

		}

		setLand(isLand);
		stopDelayed(false);
		Log.w("isShow", "播放" + total + "个画面");
	}

	/**
	 * true pauses reconnet and schedules StopRunable 5 s later, and a repeat call restarts that
	 * delay; false cancels it.
	 */
	public void stopDelayed(boolean isStop) {
		this.fragmentIsStop = isStop;
		stopHandler.removeCallbacks(stopRunble);
		if (isStop) {
			stopHandler.postDelayed(stopRunble, 5 * 1000);
		}
	}

	public void playCanvas(int style) {
		initeCanvas(style);
	}

	int pageNums = 0;

	/**
	 * Default page size used before initeData sets it.
	 */
	int onePageNums = 4;

	int row = 0;

	/**
	 * Lays out one page as a square grid of sqrt(onePageNum) per side, for example 9 tiles on 1075
	 * by 967 gives 3 columns of 358 by 322. The column wraps on (i+1) % tilesPerRow, which lines up
	 * because every page starts at a multiple of onePageNum.
	 */
	public void canvas(RelativeLayout view, int currentPage, int onePageNum) {
		int width = playWidth;
		int height = playHight;
		int i, j, k;
		int canvasHeight = 0;
		int canvasWidth = 0;
		int tilesPerRow = 0;

		// Both branches size tiles the same way; only playHight, set by freshView, differs between
		// the orientations.
		if (isLand) {
			tilesPerRow = (int) Math.sqrt(onePageNum);
			canvasHeight = height / tilesPerRow;
			canvasWidth = width / tilesPerRow;
		} else {
			tilesPerRow = (int) Math.sqrt(onePageNum);
			canvasWidth = width / tilesPerRow;
			canvasHeight = height / tilesPerRow;
		}
		j = 0;
		k = 0;
		// Stops early at the end of the array or at a null slot.
		for (i = currentPage * onePageNum; i < currentPage * onePageNum + onePageNum && i < canvas.length
				&& canvas[i] != null; i++) {

			view.addView(layout(canvas[i], j * canvasWidth, k * canvasHeight, canvasWidth, canvasHeight).getView());

			j += 1;

			if ((i + 1) % tilesPerRow == 0) {
				k += 1;
				j = 0;
			}
		}

	}

	/**
	 * Positions are relative to the page view, and the left, right, top and bottom values written
	 * here are what getCanvasIndex hit-tests.
	 */
	private VideoCanvas layout(VideoCanvas vc, int l, int u, int w, int h) {

		vc.setPosition(l, u);
		vc.setSize(w, h);
		vc.ci.left = l;
		vc.ci.right = l + w;
		vc.ci.top = u;
		vc.ci.bottom = u + h;
		return vc;
	}

	/**
	 * Searches only the current page, and edges count as inside, so a point on a shared border
	 * matches the lower index. Returns -1 when no tile contains the point.
	 */
	public int getCanvasIndex(float sx, float sy) {
		Log.d("VideoCanvas", "currentPage:" + currentPage + ",pageNums:" + pageNums + ",currentPage * pageNums="
				+ (currentPage * pageNums + onePageNums));
		for (int i = 0; i < canvas.length; i++) {
			if (i >= currentPage * onePageNums && i < currentPage * onePageNums + onePageNums) {
				CanvasInfo ci = canvas[i].ci;

				if (sx >= ci.left && sx <= ci.right && sy >= ci.top && sy <= ci.bottom) {
					return i;
				}
			}
		}
		return -1;

	}

	/**
	 * 点击事件，提供切换选中事件。
	 * 
	 */
	class CanvasClickListenser implements OnClickListener {
		int i;

		public CanvasClickListenser(int index) {
			this.i = index;
		}

		@Override
		public void onClick(View v) {
			if (total != 1)
				isDoubleClick(i, preOnePageNums);
			if (index != i) {
				selectCanvas(i);
			}
		}
	}

	/**
	 * 触摸事件，提供切换选中事件，以及横屏模式下拖动画面。
	 * 
	 */
	class CanvasTouchListenser implements OnTouchListener {
		int i;

		public CanvasTouchListenser(int index) {
			this.i = index;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (total != 1)
					isDoubleClick(i, preOnePageNums);
				if (index != i) {
					selectCanvas(i);

				}

			}

			// Masking strips the pointer index, so secondary-finger events match their cases.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				Log.d("onTouchEvent", "PreView  ACTION_DOWN");
				break;
			case MotionEvent.ACTION_MOVE:
				Log.d("onTouchEvent", "PreView  ACTION_MOVE");

				break;
			case MotionEvent.ACTION_UP:
				Log.d("onTouchEvent", "PreView  ACTION_UP");
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (isSinglePlayView)
					canvas[index].imgVideo.setScaleType(ScaleType.MATRIX);// 设置该方法后
																			// 才能进行缩放与平移功能
				break;
			case MotionEvent.ACTION_POINTER_UP:
				Log.d("onTouchEvent", "ScaleableImageview ACTION_POINTER_UP");
				break;
			}

			if (canvas[index].imgVideo.getScaleType() == ScaleType.MATRIX) {
				if (canvas[index].deal.set(canvas[index].imgVideo, event)) {
					canvas[index].imgVideo.setScaleType(ScaleType.FIT_XY);
				}
			}
			return true;
		}
	}

	/*
	 * 父界面事件监听
	 */

	class ParentViewListener implements OnTouchListener {

		public ParentViewListener() {

		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			int i = 0;

			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:

				i = getCanvasIndex(event.getX(), event.getY());
				// Touches between or outside tiles are ignored.
				if (i == -1) {
					return true;
				}
				if (total != 1)
					isDoubleClick(i, preOnePageNums);
				if (index != i) {

					selectCanvas(i);

				} else {
					if (onePageNums == 1) {
						if (isShowPtz) {
							isShowPtz = false;
						} else {
							isShowPtz = true;
						}
						stateChangeListener.showControlBtn(index, isShowPtz);
					}
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (mode == 1) {
					// 两点的距离
					if (event.getPointerCount() > 1) {
						newDist = spacing(event);
						// 放大
						if (newDist > oldDist) {
							// 距离两点多大的距离进行变换，避免频繁的变换
							if (newDist - oldDist > 100) {
								// 4个画面，要回到单画面
								if (onePageNums == 4) {
									setOnePageOneNum(index);
									isSinglePlayView = true;

								} else if (onePageNums == 16) {
									isSinglePlayView = false;
									setOnePageNum(9);
									// 9个画面，要回到4画面
								} else if (onePageNums == 9) {
									isSinglePlayView = false;
									setOnePageNum(4);
								}
								// 以免重复执行
								mode = -1;
							}
						} else if (newDist < oldDist) {
							// 距离两点多大的距离进行变换，避免频繁的变换
							if (oldDist - newDist > 100) {
								// 4个画面，要切换到9画面
								if (onePageNums == 4) {
									isSinglePlayView = false;
									setOnePageNum(9);
									// 9个画面，要切换到16画面
								} else if (onePageNums == 9) {
									isSinglePlayView = false;
									setOnePageNum(16);
								}
								// 以免重复执行
								mode = -1;
							}
						}
					}

				} else {
					// A move without an armed pinch keeps mode disarmed.
					mode = -1;
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (event.getPointerCount() > 1) {
					int t = getCanvasIndex(event.getX(1), event.getY(1));
					// A second finger on the selected tile starts image zoom, and only when it
					// plays in a one-tile layout; it does not arm a pinch.
					if (t == index) {
						if (canvas[index].getState() == PlayLayout.PLAYING && onePageNums == 1) {
							canvas[index].imgVideo.setScaleType(ScaleType.MATRIX);// 设置该方法后
																					// 才能进行缩放与平移功能
						}
						break;
					}
					oldDist = spacing(event);
					mode = 1;
					break;
				}
			}
			if (canvas[index].imgVideo.getScaleType() == ScaleType.MATRIX) {
				if (canvas[index].deal.set(canvas[index].imgVideo, event)) {
					canvas[index].imgVideo.setScaleType(ScaleType.FIT_XY);
				}
			}

			return true;

		}

	}

	/**
	 * 计算两点之间的距离
	 * 
	 * @param event
	 * @return
	 */
	private float spacing(MotionEvent event) {
		// Needs two pointers; for example, dx 60 and dy 80 give 100.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	public ShowStopLayoutListener getShowListener() {
		return showListener;
	}

	public void setShowListener(ShowStopLayoutListener showListener) {
		this.showListener = showListener;
	}

	public StateChangeListener getStateChangeListener() {
		return stateChangeListener;
	}

	public void setStateChangeListener(StateChangeListener stateChangeListener) {
		this.stateChangeListener = stateChangeListener;
	}

	/**
	 * Posted to handler, so Reconnect runs on that thread; the bound check covers a layout that
	 * shrank after the post.
	 */
	class PlayRunnble implements Runnable {
		int index;

		public PlayRunnble(int index) {
			this.index = index;
		}

		@Override
		public void run() {
			Reconnect(index);

		}

		public synchronized void Reconnect(int index) {
			if (index < canvas.length && canvas[index].isPrepared()) {
				iPlayFlowState[index] = PlayLayout.CONNECTTING;
				reconnectTime[index] = 0;
				canvas[index].Reconnect();
			}

		}

	}

	class ReconnectRun implements Runnable {
		int index;

		public ReconnectRun(int index) {
			this.index = index;
		}

		@Override
		public void run() {

		}

	}

	/**
	 * Requires setTitleView first. A tile with an empty name clears the title.
	 */
	public void selectCanvas(int index) {
		this.index = index;

		ResetCanvasBackground();
		canvas[index].setHightLight(true);
		canvas[index].getView().bringToFront();
		if (!TextUtils.isEmpty(canvas[index].Name)) {
			tvTitle.setText("" + canvas[index].Name);
		} else {
			tvTitle.setText("");
		}
	}

	/**
	 * Also re-applies the layout-wide isScreenScale to every tile, replacing any per-tile value
	 * set through setScreenScale.
	 */
	public void ResetCanvasBackground() {
		for (int i = 0; i < canvas.length; i++) {
			if (canvas[i] != null) {
				canvas[i].setHightLight(false);
				canvas[i].setScreenScale(isScreenScale);
			}
		}
	}

	/**
	 * Uses a different code set from showState: 2 gives stop, 1 gives an empty string, and
	 * unlisted codes give stop. For example, GetDescription(c, 2) returns stop, while showState(2)
	 * returns playing.
	 */
	public static String GetDescription(Context c, int errorCode) {
		String str = c.getString(R.string.stop);
		switch (errorCode) {

		case 0:
			str = c.getString(R.string.ready);
			break;
		case 2:
			str = c.getString(R.string.stop);
			break;
		case 3:// 失败
			str = c.getString(R.string.connect_fail);
			break;
		case 1:// 连接
			str = "";
			break;
		case -11:
			str = c.getString(R.string.exception_error);
			break;
		case -10:
			str = c.getString(R.string.no_data);
			break;
		case -12:// 设备不支持
			str = c.getString(R.string.unsupport_device);
			break;
		case -13:// 超过最大user数
			str = c.getString(R.string.max_channel);
			break;
		case -9:// 网络错误
			str = c.getString(R.string.net_error);
			break;
		}
		return str;

	}

	public void setScreenScale(boolean isFull) {
		canvas[index].setScreenScale(isFull);
	}

	/**
	 * 打开或关闭视频音频
	 */
	public void setAudio() {
		// Toggles the selected tile and turns audio off on every other tile.
		for (int i = 0; i < canvas.length; i++) {
			if (index != i) {
				canvas[i].setIsAudio(false);
			} else {
				if (canvas[i].IsAudio()) {
					canvas[i].setIsAudio(false);
				} else {
					canvas[i].setIsAudio(true);
				}
			}
		}
	}

	/**
	 * 打开或关闭视频音频
	 */
	public void setIsAudio(boolean setAudio) {
		if (canvas[index].isPrepared()) {
			canvas[index].setIsAudio(setAudio);
		}

	}

	public boolean IsAudio() {
		return canvas[index].IsAudio();
	}

	/**
	 * Reads the player's voice-pause flag directly, and returns false for an unprepared tile.
	 */
	public boolean getAudio() {
		if (canvas[index].isPrepared()) {
			return !canvas[index].player.GetIsVoicePause();
		}
		return false;
	}

	/**
	 * 设置当前显示的画面打开或关闭PPT
	 */
	public void setPPT() {
		// Toggles talk on the selected tile and turns it off on every other tile.
		for (int i = 0; i < canvas.length; i++) {
			if (index != i) {
				canvas[i].setPPT(false);
			} else {
				if (canvas[i].IsPPt()) {
					canvas[i].setPPT(false);
				} else {
					canvas[i].setPPT(true);
				}
			}
		}
	}

	/**
	 * 打开或关闭PPT
	 */
	public void setPPT(boolean isPPT) {
		if (canvas[index].isPrepared()) {
			canvas[index].setPPT(isPPT);
		}

	}

	public boolean isPPT() {
		return canvas[index].IsPPt();
	}

	public boolean isPrepared() {
		return canvas[index].isPrepared();
	}

	/**
	 * null unless the selected tile is prepared and playing.
	 */
	public int[] getPlayRate() {
		int[] mPlayRate = null;
		if (canvas[index].isPrepared() && canvas[index].isPlayed()) {
			mPlayRate = canvas[index].getPlayRate();
		}
		return mPlayRate;
	}

	public long getDataCount() {

		return canvas[index].getDatacount();
	}

	public void showDialog(String messString) {

		// Built once; later calls reuse the dialog and only replace its message text. Both buttons
		// just dismiss it.
		if (dialog == null) {
			MyDialog.Builder dialogBuilder = new MyDialog.Builder(con).setMessage(messString)
					.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
			dialog = dialogBuilder.create();
		}
		((TextView) dialog.findViewById(R.id.tv_message)).setText(messString);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Only taps on the already-selected tile count. Because run() clears count 200 ms after the
	 * first tap, a second tap must come within 200 ms: taps at 0 and 150 toggle, while a tap at
	 * 250 starts over. A toggle switches between one tile and preOnePageViews per page and returns
	 * false.
	 */
	public boolean isDoubleClick(int i, int preOnePageViews) {
		if (count == 0 && index == i) {
			count++;
			fTime = System.currentTimeMillis();
			clickHandler.postDelayed(this, 200);
		} else if (count == 1 && index == i) {
			if (System.currentTimeMillis() - fTime < 500) {
				Log.i("count", "click~~~~~~!!!count is " + count);
				if (!isSinglePlayView) {
					setOnePageOneNum(i);
					isSinglePlayView = true;
				} else {
					isSinglePlayView = false;
					setOnePageNum(preOnePageViews);
				}
				return false;
			} else {
				count = 0;
				return true;
			}
		}
		return true;

	}

	@Override
	public void run() {
		count = 0;
	}

	/**
	 * A page change plays the prepared tiles of the new page and stops the playing or buffering
	 * tiles elsewhere, then selects the page's first tile.
	 */
	class ViewOnPageListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			isScroll = true;

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			isScroll = false;
			currentPage = position;

			for (int index = 0; index < canvas.length; index++) {
				if (index >= currentPage * onePageNums && index < currentPage * onePageNums + onePageNums) {
					if (index < total) {
						if (!canvas[index].isPlayed() && canvas[index].isPrepared()
								&& !canvas[index].tempbCleanLastView) {

							iPlayFlowState[index] = PlayLayout.CONNECTTING;

							canvas[index].Play();
						}
					}

				} else {
					// Buffering tiles are stopped too, so tiles on hidden pages do not keep
					// connecting.
					if (canvas[index].isPlayed() || canvas[index].isBuffing()) {
						try {
							canvas[index].SetbCleanLastView(false);
							canvas[index].Stop();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			selectCanvas(currentPage * onePageNums);
		}

	}

	public int CameraSwitchChannel() {
		// Returns -1 when the selected slot is empty.
		if (canvas[index] == null)
			return -1;

		return canvas[index].CameraSwitchChannel();

	}

	public int getStreamType() {
		if (canvas[index] != null)
			return canvas[index].getStreamType();
		// Returns 1 when the selected slot is empty.
		return 1;

	}

	public void setMediaStreamType() {
		if (canvas[index] != null)
			canvas[index].setMediaStreamType();
	}

	/**
	 * Runs 5 s after stopDelayed(true). It ends the polling loop, reports STOP for each prepared
	 * tile, and marks tiles not already stopped as RECONNECT, so reconnet restarts them once
	 * polling resumes.
	 */
	class StopRunable implements Runnable {
		@Override
		public void run() {

			isRun = false;
			for (int i = 0; i < canvas.length; i++) {
				if (canvas[i].isPrepared()) {
					try {

						stateChangeListener.stateChange(i, STOP, "", canvas[i].Name);

						if (iPlayFlowState[i] != STOP) {
							iPlayFlowState[i] = RECONNECT;
						}
						canvas[i].Stop();

					} catch (Exception e) {
						e.printStackTrace();
						isRun = false;
					}
				}
			}

		}
	}

	public interface ShowStopLayoutListener {
		public void isStop(boolean isStop);

		public void isMoveVisibleListener(boolean b);

		public void showStateListener(boolean isShow);

	}

	/**
	 * Must be set before any selection, since selectCanvas writes to this view.
	 */
	public void setTitleView(TextView tvTitle) {
		this.tvTitle = tvTitle;
	}

}
