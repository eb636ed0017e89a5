/*
 * Checks a version server for a newer app build, asks the user whether to install it, downloads
 * the package to external storage behind a progress dialog, and then opens the package installer.
 * run() works on the worker thread: it queries through the PlayerClient and, if an update is
 * reported, posts GET_INFO to the Handler, whose handleMessage calls onPostExecute to build the
 * dialogs. Accepting starts downFile's own thread, which copies the file, updates index and posts
 * UPDATA. isStop, set by the cancel buttons, ends the copy. After a full copy, down() returns to
 * the Handler's thread to launch the installer.
 */
package com.MeldeRix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.CyvaNor.R;
import com.MeldeRix.entity.Show;
import com.Player.Core.PlayerClient;
import com.Player.Source.TNewVerInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdataNewVision extends Thread {
	private ProgressBar progressBar;
	private TextView showProgress;
	/**
	 * Static, so each new instance overwrites the context that every instance uses for dialogs,
	 * strings and the final Activity cast.
	 */
	public static Context con;
	private String iAddress;
	private int iPort;
	String sCurVerNo;
	private PlayerClient playCilent;
	TNewVerInfo verinfo;
	private Dialog dialog;
	/**
	 * Download progress as a percentage, written by the download thread and read by the Handler
	 * when it handles UPDATA.
	 */
	private int index;
	public final int GET_INFO = 2;
	public final int UPDATA = 3;
	/**
	 * Set to true by the cancel button and, for iUpRequire 2, by the negative button; it is reset
	 * to false when a download starts and checked after each chunk read.
	 */
	public boolean isStop = false;
	/**
	 * Created when the object is constructed, with the no-argument constructor, so it is bound to
	 * the constructing thread's Looper. That thread must have one, and all dialog and progress
	 * work runs there.
	 */
	private Handler handle = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_INFO:
				// arg2 carries iUpRequire, so any nonzero value shows the update dialog.
				onPostExecute((msg.arg2 != 0));
				break;
			case UPDATA:
				progressBar.setProgress(index);
				showProgress.setText(index + "%");
				break;
			}
		};
	};
	boolean isAuto;
	boolean showToast;
	public UpdataNewVision(final Context con, String iAddress, int iPort, String sCurVerNo,
			PlayerClient playCilent, boolean showToast) {
		this.showToast = showToast;
		this.con = con;
		this.iAddress = iAddress;
		this.iPort = iPort;
		this.sCurVerNo = sCurVerNo;
		this.playCilent = playCilent;
		this.verinfo = new TNewVerInfo();
	}
	public UpdataNewVision(final Context con, String iAddress, int iPort, String sCurVerNo,
			PlayerClient playCilent, boolean showToast,boolean isAuto) {
		this.isAuto = isAuto;
		this.showToast = showToast;
		this.con = con;
		this.iAddress = iAddress;
		this.iPort = iPort;
		this.sCurVerNo = sCurVerNo;
		this.playCilent = playCilent;
		this.verinfo = new TNewVerInfo();
	}
	@Override
	public void run() {
		// Automatic checks wait 4 seconds before querying; an interrupt only cuts the wait short.
		if(isAuto){
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.w("版本更新", "版本更新标识"+iAddress+","+iPort+","+sCurVerNo+","+StreamData.CustomName);
		// With an empty current version no query is made, and nothing is posted or shown.
		if(!TextUtils.isEmpty(sCurVerNo)){
			
			verinfo = playCilent.QueryNewVerInfoEx(iAddress, iPort, 3, sCurVerNo, StreamData.CustomName);
			// An update is offered only when info comes back, iUpRequire is nonzero, and the new
			// version number does not contain "v2.3.2".
			if (verinfo != null && verinfo.iUpRequire != 0&&!verinfo.sNewVerNo.contains("v2.3.2")) {
				Log.w("版本更新", "版本更新标识:" + verinfo.iUpRequire);
				handle.sendMessage(Message.obtain(handle, GET_INFO, 0, verinfo.iUpRequire));
			}else{
				Log.w("版本更新", "没有版本更新");
			}
		}
	}

	protected Boolean doInBackground(Void... params) {
		return true;
	}

	protected void onPostExecute(Boolean result) {
		if (result) {
			AlertDialog d = new AlertDialog.Builder(con).setTitle(con.getString(R.string.version_new))
					.setMessage(String.valueOf(verinfo.sUpPromptMsg))
					.setPositiveButton(R.string.version_updata,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface updataDialog, int which) {
									isStop = false;
									LayoutInflater inflater = LayoutInflater.from(con);
									dialog = new Dialog(con, R.style.progress_Dialog);
									//点击返回键不消失
									dialog.setCancelable(false);
									View popView = inflater.inflate(R.layout.pop_progress_layout,
											null);
									progressBar = ((ProgressBar) popView
											.findViewById(R.id.progressBar1));
									showProgress = ((TextView) popView.findViewById(R.id.tv_percent));
									progressBar.setMax(100);
									Button btnCancel = (Button) popView.findViewById(R.id.btn_cancel);
									btnCancel.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											dialog.dismiss();
											isStop = true;
											// When iUpRequire is 2, cancelling the download
											// releases the client, finishes the activity and kills
											// the process, so the app cannot be used without
											// updating.
											if(verinfo.iUpRequire==2){
												Activity acti = (Activity)con;
														playCilent.RealseClient();
														acti.finish();
														
														android.os.Process
																.killProcess(android.os.Process
																		.myPid());
											}
										}
									});
									dialog.setContentView(popView);
									dialog.setCanceledOnTouchOutside(false);
									// Without a download link it shows a failure toast and
									// returns, and the progress dialog built above is never shown.
									if (TextUtils.isEmpty(verinfo.sUpDownLinkAddr)) {
										Log.d("url", "" + verinfo.sUpDownLinkAddr);
										Show.toast(con, R.string.update_fail);
										return;
									}
									downFile(verinfo.sUpDownLinkAddr);
								}
							})
					.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(verinfo.iUpRequire==2){
								isStop = true;
								dialog.dismiss();
											Activity acti = (Activity)con;
													playCilent.RealseClient();
													acti.finish();
													
													android.os.Process
															.killProcess(android.os.Process
																	.myPid());
							}
						}
					}).show();
			d.setCancelable(false);
			d.setCanceledOnTouchOutside(false);
		} else if(showToast){
			Show.toast(con, R.string.version_noupdata);
		}
	}

	// 下载apk
	public void downFile(final String url) {
		// Shown on the caller's thread, here the click handler's, before the copy starts on a new
		// thread.
		dialog.show();
		new Thread() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					is = entity.getContent();
					if (is != null) {
						// The file goes in the external storage root under sFileName, the same
						// path that update() later hands to the installer.
						File file = new File(Environment.getExternalStorageDirectory(),
								verinfo.sFileName);
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							if (isStop) {
								break;
							}
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							// The 100L keeps the product in long, because an int would overflow
							// past about 21 MB. With iFileSize 2000000 and count 500000, this
							// gives 50000000 / 2000000 = 25. A size of zero or less leaves the
							// percentage at 0.
							index = verinfo.iFileSize > 0 ? (int) (count * 100L / verinfo.iFileSize) : 0;
							Log.d("index", String.valueOf(index));
							// One UPDATA message is posted for each read of up to 1024 bytes.
							handle.sendEmptyMessage(UPDATA);
						}
						// A cancelled copy deletes the partial file and returns without calling
						// down(); the finally block still closes both streams.
						if (isStop) {
							if (file.exists()) {
								file.delete();
							}
							return;
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					down();

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// closed however the download ends: done, cancelled or failed
					try {
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	public void down() {
		// Posted to the Handler because the dialog, the installer launch and finishing the
		// activity must happen on the Handler's thread, not on the download thread.
		handle.post(new Runnable() {
			public void run() {
				dialog.cancel();
				update();
				// Only once the whole file is written does the app close for the install.
				Activity acti = (Activity)con;
				playCilent.RealseClient();
				acti.finish(); 
			}
		});
	}

	public void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(Environment.getExternalStorageDirectory(), verinfo.sFileName);
		// ACTION_VIEW with the Android package MIME type asks the system to open the downloaded
		// file in the package installer.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		con.startActivity(intent);
	}
}
