/*
 * Plays the demo cameras found by AcTest, one ViewPager page per camera, with each page an
 * ImageView that PlayerCore draws into. onCreate copies AcTest.list, builds the pages and plays
 * the tapped position; selecting another page plays that camera instead. When the shared
 * PlayerClient is not logged in, the screen uses P2P mode. In that mode it creates its own client,
 * waits on a thread until the P2P server connection is up, then plays through the handler. The
 * button stops and restarts the current page, and onDestroy stops playback and destroys the P2P
 * client off the UI thread.
 */
package com.MeldeRix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.CyvaNor.R;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.StreamData;
import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.Player.Source.TDemoDevInfo;
import com.Player.Source.TDemoSrvInfo;

import java.util.ArrayList;

/**
 * 详细界面
 */
public class AcTestPlay extends Activity implements View.OnClickListener{

	private AppMain appMain; 
	public ShowProgress pd;
	ShowProgress showProgress;
	PlayerCore playCore;
	PlayerClient playerclient;
	TDemoSrvInfo SrvInfo;
	String title;
	Button btnStop;
	/**
	 * True after the button stops playback; play sets it back to false.
	 */
	boolean isStop;
	/**
	 * Index of the camera shown, taken from the "position" extra and updated on each page change.
	 */
	int currentPage = 0;
	private ArrayList<ImageView> pageViews;
	private ViewPager viewPager;
	private ArrayList<TDemoDevInfo> list;
	private TextView tvTitle;
	/**
	 * 0 plays through the shared, logged-in client with PlayDemo; 1 uses this screen's own P2P
	 * client with PlayP2PDemo.
	 */
	int connectingMode=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appMain = (AppMain)getApplicationContext();
		setContentView(R.layout.ac_test_play);
		
		btnStop = (Button) findViewById(R.id.demo_play);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		
		// Copies the static list, so a later clear of AcTest.list does not empty this screen's
		// pages.
		list = new ArrayList<TDemoDevInfo>(AcTest.list);
		pageViews = new ArrayList<ImageView>(list.size());
		viewPager = (ViewPager) findViewById(R.id.guidePages);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(10, 10, 10, 10);
		
		for (int i = 0; i < list.size(); i++) {
			ImageView showView = new ImageView(this);
			// Each page's view id equals its index.
			showView.setId(i);
			showView.setLayoutParams(layoutParams);
			showView.setImageResource(R.drawable.loding_demo);
			pageViews.add(showView);
		}
		// 设置适配器
		viewPager.setAdapter(new GuidePageAdapter());
		// 设置监听，翻页时播放对应设备
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		
		// Defaults to the first camera when no position was passed.
		currentPage = this.getIntent().getIntExtra("position", 0);
		findViewById(R.id.back_btn).setOnClickListener(this);
		btnStop.setOnClickListener(this);
		playCore = new PlayerCore(this);
		playerclient = appMain.getPlayerclient();
		// A client that is not logged in puts the screen in P2P mode for its whole life.
		if(!playerclient.IsLogin())
		{
			connectingMode = 1;
		}
		if(connectingMode==1)
		{
			localModeCreateClient();
		} else{
			// Playback starts here only in mode 0; in P2P mode the handler starts it once the
			// connection is up.
			tvTitle.setText(play(currentPage));
			viewPager.setCurrentItem(currentPage);
		}
	}
	/**
	 * Binds PlayerCore to the page view at index and starts the stream with the server in
	 * AcTest.SrvInfo and the camera's fields. The call used matches connectingMode, and the camera
	 * name is returned for the title. index must be within list.
	 */
	String play(int index){
		String title = "";
		isStop = false;
		if (pageViews == null) {
			return "";
		} else {
			playCore.InitParam("", 1, pageViews.get(index));
		}
		TDemoDevInfo tDemoInfo = list.get(index);
		if(connectingMode==0){
			playCore.PlayDemo(AcTest.SrvInfo.sStreamSrvIpaddr, AcTest.SrvInfo.iStreamSrvPort, tDemoInfo.sCameraId,
					tDemoInfo.iVendorId, tDemoInfo.iConnMode, tDemoInfo.sConnParam);
		}else{
			playCore.PlayP2PDemo(AcTest.SrvInfo.sStreamSrvIpaddr, AcTest.SrvInfo.iStreamSrvPort, tDemoInfo.sCameraId,
					tDemoInfo.iVendorId, tDemoInfo.iConnMode, tDemoInfo.sConnParam);
		}
		
		// The page shows the loading image until the stream draws over it.
		pageViews.get(index).setImageResource(R.drawable.loding_demo);
		title = tDemoInfo.sDevName;
		return title;
	}
	
	public void localModeCreateClient()
	{
		if(showProgress == null)
		{
			showProgress = new ShowProgress(AcTestPlay.this);
		} 
		showProgress.show();
		// Made before the thread starts, so onDestroy destroys this P2P client, never the shared
		// one, however early the screen closes.
		playerclient = new PlayerClient();
		new Thread(){
			@Override
			public void run() {

				// Same host:port rule as in AcTest; a missing colon or a non-numeric port throws
				// on this thread.
				String[] temp = StreamData.ServerAddress.split(":");
				String address = temp[0];
				int port = Integer.parseInt(temp[1]);
				int RET_CLIENT_CreateClient = playerclient.PlayerClient_RTS_CreateClient( address, port);
				
				if(RET_CLIENT_CreateClient==0)
				{
			    playerclient.PlayerClient_RTS_CreateClient( address, port);
				}
				try {
					// 等待P2P服务器连接完成, until the screen is closed
					while(!AcTestPlay.this.isDestroyed() && playerclient.QueryP2pServerConnState()!=2)
					{
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace(); 
				}
				// Also sent when the wait ends because the screen closed or the thread was
				// interrupted; handleMessage checks for a closed screen.
				handler.sendEmptyMessage(0);
			}
		}.start();
	
	}
	
	/**
	 * Created during field setup on the thread that builds the activity, so handleMessage runs
	 * there too and can touch the views.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// A screen closed while connecting starts no playback.
			if (isDestroyed())
				return;
			showProgress.dismiss();
			tvTitle.setText(play(currentPage));
			viewPager.setCurrentItem(currentPage);
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.demo_play:
			// A stopped player restarts the current page; a running one is stopped.
			if(isStop){
				isStop = false;
				play(currentPage);
				btnStop.setBackgroundResource(R.drawable.demo_pause);
				}
			else{
				playCore.Stop();
				isStop = true;
				btnStop.setBackgroundResource(R.drawable.demo_play);
				// After one second, the current page is reset to the loading image.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						pageViews.get(currentPage).setImageResource(R.drawable.loding_demo);
					}
				}, 1000);
			}
			break;
		default:
			break;
		}
	}
	
	public void showProgressDialog(String message){
		if(pd == null){
			pd = new ShowProgress(this);
			pd.setCanceledOnTouchOutside(false);
		}
		pd.setMessage(message);
		pd.show();
	}
	
	
	/**
	 * Pages are the prebuilt pageViews. instantiateItem adds the existing view and returns it as
	 * the key, so isViewFromObject compares by identity and destroyItem only detaches the view.
	 */
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No page state is saved, so there is nothing to restore.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
		public CharSequence getPageTitle(int position) {
			Log.i("viewPager","currentPage:" + position + "," + viewPager.getCurrentItem());
			return super.getPageTitle(position);
		}
	}

	// 指引页面更改事件监听器
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Each page change starts playback of the newly shown camera and sets its name as the
		 * title.
		 */
		public void onPageSelected(int position) {
			Log.i("viewPager","currentPage:" + position);
			currentPage = position;
			tvTitle.setText(play(currentPage));

		}

	}
	
	@Override
	protected void onDestroy() {
		// Stopping and destroying run on a new thread while the activity closes. Only P2P mode
		// destroys a client, the one made in localModeCreateClient, never the shared one.
		new Thread(){
			@Override 
			public void run() {
				playCore.Stop();
				if(connectingMode==1)
				{
					playerclient.PlayerClient_RTS_DestroyClient();
				}
			}
		}.start();
	
		super.onDestroy(); 
	}
	

}
