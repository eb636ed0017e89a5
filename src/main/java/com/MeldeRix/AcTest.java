/*
 * Lists the demo cameras offered by a streaming server and opens a player for the one tapped. On
 * create, SearchDemoThread asks the shared PlayerClient for the demo list, walks it with a cursor,
 * and stores copies in the static list and SrvInfo. Its onPostExecute hands that list to the
 * adapter and starts GetBitmapThread, which downloads a thumbnail for each row and refreshes the
 * view after each one. SearchDemoJsonThread fills the same static fields from a JSON reply
 * instead. AcTestPlay copies the static list and reads SrvInfo, and rows exist only after a search
 * has finished.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.CyvaNor.R;
import com.MeldeRix.adapter.TestPointAdapter;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.ApplicationUtils;
import com.MeldeRix.utils.StreamData;
import com.MeldeRix.utils.Utility;
import com.Player.Core.PlayerClient;
import com.Player.Source.TDemoDevInfo;
import com.Player.Source.TDemoSrvInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcTest extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	ListView listView;
	public ShowProgress pd;
	ShowProgress showProgress;
	TestPointAdapter testAdapter;
	private AppMain appMain; 
	/**
	 * Rows of the last search, replaced by each run and cleared when the next run begins.
	 * AcTestPlay copies it in its onCreate and indexes it with the tapped position.
	 */
	public static ArrayList<TDemoDevInfo> list;
	public static TDemoDevInfo tDemoInfo;
	/**
	 * Stream server details from the last search; AcTestPlay reads its address and port on every
	 * playback.
	 */
	public static TDemoSrvInfo SrvInfo;
	/**
	 * Pixel cap handed to the thumbnail loader: 320*240 = 76,800 pixels per image.
	 */
	public static final int maxNumOfPixel = 320*240;
	String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appMain = (AppMain)getApplicationContext();
		setContentView(R.layout.ac_test);
		
		listView = (ListView) findViewById(R.id.lvLive);
		testAdapter = new TestPointAdapter(this);
		listView.setAdapter(testAdapter);
		listView.setOnItemClickListener(this);
		
		findViewById(R.id.back_btn).setOnClickListener(this);
		
		// The search runs once per creation; onResume does not repeat it.
		new SearchDemoThread().execute();
	}
	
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
		default:
			break;
		}
	}
	
	/**
	 * Builds one dialog lazily and reuses it, so repeat calls only change the message. Both search
	 * tasks dismiss this same pd when they finish.
	 */
	public void showProgressDialog(String message){
		if(pd == null){
			pd = new ShowProgress(this);
			pd.setCanceledOnTouchOutside(false);
		}
		pd.setMessage(message);
		pd.show();
	}

	public class SearchDemoThread extends AsyncTask<Void, Void, List<TDemoDevInfo>>{

		@Override
		protected List<TDemoDevInfo> doInBackground(Void... params) {
			// A new list for each run, filled on the background thread and read by the UI in
			// onPostExecute.
			list = new ArrayList<TDemoDevInfo>();
			PlayerClient playerclient = appMain.getPlayerclient();
			SrvInfo = new TDemoSrvInfo();
			String custom = StreamData.CustomName;
			// ServerAddress must have the form host:port; for example, "host:8000" gives address
			// "host" and port 8000. Without a colon, reading temp[1] throws, and a non-numeric
			// port throws NumberFormatException.
			String[] temp = StreamData.ServerAddress.split(":");
			String address = temp[0];
			int port = Integer.parseInt(temp[1]);
			// The language argument is 0 when Utility.isZh is true and 1 otherwise. The returned
			// value is the handle that the cursor calls and the release call below take.
			int searchRet = playerclient.Client_DLQueryVideodemoList(address, port, SrvInfo, Utility.isZh(AcTest.this)?0:1,custom);
			// Puts the handle's cursor on the first entry so the loop reads from the beginning.
			playerclient.Client_DLMoveFirstDev(searchRet);
			while(true){
				TDemoDevInfo tsearch = playerclient.Client_DLGetNextDev(searchRet);
				// The walk ends at the first null entry or entry with an empty camera id, so no
				// entries after it are read.
				if(tsearch==null||TextUtils.isEmpty(tsearch.sCameraId)){
					break;
				} else {
					
					Log.w("searchRet", "sCameraId :"+tsearch.sCameraId+" , "+tsearch.iVendorId
							+","+tsearch.iConnMode+
							","+tsearch.sDevName+","+tsearch.sPicLink);
					// Stores a new object built by copyInfo rather than the object returned by the
					// cursor.
					list.add(copyInfo(tsearch));
				}
			}
			// Frees the query handle once the walk is over; it is not used after this.
			playerclient.Client_DLReleaseList(searchRet);
			
			return list;
		}
		
		/**
		 * Copies the seven fields the screens use into a new TDemoDevInfo; any other field keeps
		 * the value a fresh object has.
		 */
		TDemoDevInfo copyInfo(TDemoDevInfo info)
		{
			TDemoDevInfo i = new TDemoDevInfo();
			i.iConnMode = info.iConnMode;
			i.iVendorId = info.iVendorId;
			i.sCameraId = info.sCameraId;
			i.sConnParam = info.sConnParam;
			i.sDevName = info.sDevName;
			i.sShareName = info.sShareName;
			i.sPicLink = info.sPicLink;
			return i;
		}
		
		@Override
		protected void onPostExecute(List<TDemoDevInfo> flist) {
			// pd exists here because onPreExecute created it through showProgressDialog.
			pd.dismiss();
			// Works on the static list, which here is the same object that doInBackground returned
			// as flist.
			if(list != null){
			if(list.size()>0){
				listView.setVisibility(View.VISIBLE);
				testAdapter.setNodeList(list);
				// Thumbnails are fetched only when there is at least one row; an empty result
				// hides the list and shows a toast instead.
				new GetBitmapThread().execute();
			} else{
				listView.setVisibility(View.INVISIBLE);
				Show.toast(AcTest.this, R.string.nodataerro);
			}
			super.onPostExecute(list);
			}
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(getResources().getString(R.string.more_search_test));
			// Empties the previous result on the UI thread before the background run replaces the
			// list.
			if (list != null) {
				list.clear();
			}
			super.onPreExecute();
		}
		
	}

	/**
	 * Builds the same static SrvInfo and list from a JSON reply fetched over HTTP with
	 * StreamData.CustomName, then shows them as SearchDemoThread does.
	 */
	public class SearchDemoJsonThread extends AsyncTask<Void, Void , List<TDemoDevInfo>> {

		@Override
		protected List<TDemoDevInfo> doInBackground(Void... params) {
			// With an empty CustomName, no request is made and the static list keeps what
			// onPreExecute left: an empty list or null.
			if(!TextUtils.isEmpty(StreamData.CustomName))
			{
				String URL = "http://203.0.113.10:8080/listDemo.shtml?customID=" + StreamData.CustomName;
				String jason = Utility.getJasonString(URL);
				
				try {
					JSONObject document = new JSONObject(jason);
					String address = document.getString("o_sStreamMediaSrvIpaddr");
					int Port = document.getInt("o_usStreamMediaSrvPort");
					int DevNum = document.getInt("DevNum");
					
					SrvInfo =new TDemoSrvInfo();
					SrvInfo.iDevNum =DevNum;
					SrvInfo.iStreamSrvPort =Port;
					SrvInfo.sStreamSrvIpaddr = address;
					Log.i("JSONObject", "服务器：" + address + ",端口" + Port + ",设备数量：" + DevNum);

					// Each element of ListDevice becomes one TDemoDevInfo; a missing key throws
					// JSONException and ends the loop.
					JSONArray deviceJsonArray = document.getJSONArray("ListDevice");  
					list = new ArrayList<TDemoDevInfo>(deviceJsonArray.length());
					for(int i=0; i<deviceJsonArray.length(); i++) { 
						TDemoDevInfo info = new TDemoDevInfo();
						int iConnMode = deviceJsonArray.getJSONObject(i).getInt("iConnMode");
						info.iConnMode = iConnMode;
						int iVendorId = deviceJsonArray.getJSONObject(i).getInt("iVendorId"); 
						info.iVendorId = iVendorId;
						String sCameraId = deviceJsonArray.getJSONObject(i).getString("sCameraId");
						info.sCameraId = sCameraId;
						JSONObject sConnParam = deviceJsonArray.getJSONObject(i).getJSONObject("sConnParam");
						int sConnParam_VendorId = sConnParam.getInt("VendorId"); 
						String sConnParam_DevId = sConnParam.getString("DevId"); 
						String sConnParam_DevIp = sConnParam.getString("DevIp"); 
						int sConnParam_DevPort = sConnParam.getInt("DevPort"); 
						String sConnParam_DevUserName = sConnParam.getString("DevUserName"); 
						String sConnParam_DevUserPwd = sConnParam.getString("DevUserPwd"); 
						int sConnParam_DevChNo = sConnParam.getInt("DevChNo"); 
						int sConnParam_DevStreamNo = sConnParam.getInt("DevStreamNo");
						// Flattens the nested connection object into one comma-separated key=value
						// string in a fixed order. For example, VendorId 3 and DevPort 8000 give
						// "VendorId=3,DevId=...,DevPort=8000,...".
						info.sConnParam = "VendorId="+sConnParam_VendorId
								+",DevId="+sConnParam_DevId
								+",DevIp="+sConnParam_DevIp
								+",DevPort="+sConnParam_DevPort
								+",DevUserName="+sConnParam_DevUserName
								+",DevUserPwd="+sConnParam_DevUserPwd
								+",DevChNo="+sConnParam_DevChNo
								+",DevStreamNo="+sConnParam_DevStreamNo;
						String sDevName = deviceJsonArray.getJSONObject(i).getString("sDevName");
						info.sDevName = sDevName;
						String sShareName = deviceJsonArray.getJSONObject(i).getString("sShareName");
						info.sShareName = sShareName;
						String sPicLink = deviceJsonArray.getJSONObject(i).getString("sPicLink");
						info.sPicLink = sPicLink;
						list.add(info);
					}  
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Returns null every time; onPostExecute reads the static list instead.
			return null;
		}
		
		@Override
		protected void onPostExecute(List<TDemoDevInfo> flist) {
			super.onPostExecute(list);
			pd.dismiss();
			// Without a network, only the error toast is shown and the list view is left as it
			// was.
			if(!ApplicationUtils.netState(AcTest.this)){
				Show.toast(AcTest.this, R.string.net_error);
			} else{
				if(list != null){
				if(list.size()>0){
					listView.setVisibility(View.VISIBLE);
					testAdapter.setNodeList(list);
					new GetBitmapThread().execute();
				} else{
					listView.setVisibility(View.INVISIBLE);
					Show.toast(AcTest.this, R.string.nodataerro);
				}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(getResources().getString(R.string.more_search_test));
			if (list != null) {
				list.clear();
			}
			super.onPreExecute();
		}	
	}

	class GetBitmapThread extends AsyncTask<Void, Integer, Void>{
		
		@Override
		protected Void doInBackground(Void... params) {
			// Reads the static list from the background thread, one row at a time in index order.
			for (int i = 0; i < list.size(); i++) {
				// Each download goes to the adapter under its own index here, so a later one
				// can't replace it first; a failed load leaves that row unchanged.
				Bitmap bitmap = Utility.loadImageFromNetwork(list.get(i).sPicLink, maxNumOfPixel);
				if (bitmap != null) {
					testAdapter.addBitmap(i, bitmap);
				}
				//通知进度更新，会在onProgressUpdate接收到进度 
				this.publishProgress(i);
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread, once the download is in the adapter's bitmap store.
			synchronized (testAdapter) {
				testAdapter.notifyDataSetChanged();
			}
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The position is the row index; AcTestPlay uses it to index its copy of AcTest.list and
		// as its first page.
		startActivity(new Intent(this, AcTestPlay.class).putExtra("position", position));
	}

}
