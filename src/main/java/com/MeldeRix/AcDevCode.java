/*
 * Activity screen that reads and edits the video and audio encoding settings of one device
 * channel, separately for its main and sub stream. onCreate loads the label arrays and calls
 * getData, which on a background thread sends a JSON read request through
 * PlayerClient.CallCustomFunc and posts the parsed Value to handler, which stores it in
 * devCodeInfo and redraws through initeData. Row clicks open single-choice dialogs that change
 * devCodeInfo in memory only, for the stream chosen in CurrentStream; menu_btn1 calls sendData to
 * write every field back. A successful write closes the screen.
 */
package com.MeldeRix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.CyvaNor.R;
import com.MeldeRix.entity.DevCodeInfo;
import com.MeldeRix.entity.DevCodeInfoRet;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.Player.Core.PlayerClient;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class AcDevCode  extends Activity implements OnClickListener{
	/**
	 * Same object as this, kept so the handler and dialog callbacks can pass the activity to
	 * Show.toast.
	 */
	Activity con;
	/** 1080P*/
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_1080P = 1;
	/**720P */
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_720P =2;
	/** D1*/
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_D1 =3;
	/**HD1*/
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_HD1 = 4;
	/**BCIF*/
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_BCIF =  5;
	/**CIF*/
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_CIF = 6;
	/**QCIF*/
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_QCIF =  7;
	/** 640*480*/
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_VGA =	 8;
	/**320*240*/
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_QVGA = 9;
	/**480*480*/
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_SVCD = 10;
	/**160*120*/
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_QQVGA = 11;
	/**1280*1024*/
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_SXVGA = 12;
	/**1600*1200*/
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_UXGA = 13;
	/**960H*/
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_960H = 14;
	/**
	 * Values of Message.what for handler: getData sends GET_OK or GET_ERROR, sendData sends SET_OK
	 * or SET_ERROR; OK closes the screen and ERROR only dismisses the progress dialog.
	 */
	public final int OK = 0, ERROR = 1, GET_OK = 2, GET_ERROR = 3, SET_OK = 4, SET_ERROR = 5;
	
	private TextView  tvCh;
	private TextView tv_stream;
	private TextView tv_resolution;
	private TextView tv_frame;
	private TextView tv_image_quality;
	private TextView tv_audio;
	/**
	 * 0 for the main stream, 1 for the sub stream; indexes StreamArray and decides whether dialogs
	 * and initeData use the M_ or S_ fields of devCodeInfo.
	 */
	int CurrentStream = 0;
    private TextView titleName;
	private String deviceId;
	private String deviceName;
	private AppMain appMain;
	private ShowProgress progressDialog;
	DevCodeInfo devCodeInfo;
	private int iChNo;//设备通道号
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ac_dev_code);
		con = this;
		// Defaults to 0 when the intent has no such extra; both requests send this field as
		// Channel, not their own parameter.
		iChNo = getIntent().getIntExtra("iChNo", 0);
		
		// StreamArray must be filled before tv_stream is first set below; index 0 is the main
		// stream label and index 1 the sub stream label.
		StreamArray[0] = getString(R.string.maintype);
		StreamArray[1] = getString(R.string.subtype);
		
		// These arrays must exist before getData, since the handler's GET_OK path indexes them
		// through initeData.
		ResolutionArray = getResources().getStringArray(R.array.resolution_type);
		AudioArray = getResources().getStringArray(R.array.toggle);
		QualityArray = getResources().getStringArray(R.array.quality);
		
		// The cast holds only if the application class is AppMain; it supplies the PlayerClient
		// used by both requests.
		appMain = (AppMain) getApplicationContext();
		
		
		// The five setting rows share this activity's onClick, which switches on the view id.
		findViewById(R.id.layout_m_code_2).setOnClickListener(this);
		findViewById(R.id.layout_m_code_3).setOnClickListener(this);
		findViewById(R.id.layout_m_code_4).setOnClickListener(this);
		findViewById(R.id.layout_m_code_5).setOnClickListener(this);
		findViewById(R.id.layout_m_code_6).setOnClickListener(this);
		
		// Saves whatever devCodeInfo holds at that moment, including all unsaved dialog edits for
		// both streams.
		findViewById(R.id.menu_btn1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendData(iChNo);
			}
		});
		
		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleName = (TextView) findViewById(R.id.tv_title);
		tvCh =  (TextView) findViewById(R.id.tv_ch);
		tv_stream =  (TextView) findViewById(R.id.tv_stream);
		tv_resolution =  (TextView) findViewById(R.id.tv_resolution);
		tv_frame =  (TextView) findViewById(R.id.tv_frame);
		tv_image_quality =  (TextView) findViewById(R.id.tv_image_quality);
		tv_audio =  (TextView) findViewById(R.id.tv_audio);
		// Until the read returns, only the stream label is shown.
		tv_stream.setText(StreamArray[CurrentStream]);
		deviceName = getIntent().getStringExtra("deviceName");
		deviceId = getIntent().getStringExtra("currentId");
		progressDialog = new ShowProgress(this);
		getData(iChNo);
	}
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first, so every message type closes the progress dialog shown by getData
			// or sendData.
			progressDialog.dismiss();
			switch (msg.what) {
			case OK:
				finish();
				break;
			case ERROR:
				break;
			case GET_OK:
				// Value of the reply, cast to DevCodeInfo; from here on the dialogs and sendData
				// work on this one object.
				devCodeInfo = (DevCodeInfo) msg.obj;
				
					initeData(CurrentStream);
				break;
			case SET_OK:
				
				Show.toast(con, R.string.set_ok);
				finish();
				break;
			case SET_ERROR:
				Show.toast(con, R.string.set_fail);
				break;
			case GET_ERROR:
				Show.toast(con, R.string.get_failed);
				finish();
				break;
			}
		}
	};

	/**
	 * Shows the progress dialog, then reads the channel settings off the UI thread; nothing is
	 * sent while deviceId is empty.
	 */
	public void getData(final int channel ) {
		progressDialog.show();
		new Thread() {
			public void run() {

				if (!TextUtils.isEmpty(deviceId)) {
					PlayerClient pc = appMain.getPlayerclient();
					int funcID = 2;
					// Request_Type 0 is the read; for channel 0 the request carries Operation 2,
					// Request_Type 0 and Value {Channel: 0}.
					int type = 0;
					int channel = iChNo;
					

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("Operation", funcID);
					jsonObject.put("Request_Type", type);
					
					JSONObject jsonObject1 = new JSONObject();
					jsonObject1.put("Channel", channel);
					
					jsonObject.put("Value", jsonObject1);
					
					String inputJson = jsonObject.toString();
					Log.d("CallCustomFunc", "inputJson:" +inputJson);
		
					// Blocking call on this worker thread; the same command code is used for the
					// write in sendData.
					byte[] ret = pc.CallCustomFunc(deviceId,
							0x00010203, inputJson.getBytes());
					if (ret != null) {
						// Reply bytes are decoded with the platform default charset and trimmed
						// before parsing.
						String jsonString = new String(ret).trim();
						Log.d("CallCustomFunc", "CallCustomFunc:" + jsonString);
						DevCodeInfoRet devCodeInfoRet = null;
						// A reply that is not valid JSON leaves devCodeInfoRet null and ends in
						// GET_ERROR, which closes the screen.
						try {
							devCodeInfoRet = JSON.parseObject(jsonString, DevCodeInfoRet.class);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Only Result 1 counts as success; any other value is treated like a
						// missing reply.
						if (devCodeInfoRet != null && devCodeInfoRet.Result == 1) {
							handler.sendMessage(Message.obtain(handler,
									GET_OK, devCodeInfoRet.Value));
						} else {
							handler.sendEmptyMessage(GET_ERROR);
						}
					} else {
						handler.sendEmptyMessage(GET_ERROR);
					}
				}
				// This anonymous Thread has no Runnable target, so the inherited run adds nothing.
				super.run();
			}
		}.start();
	}

	/**
	 * Writes devCodeInfo back to the device; nothing is sent until a read has filled devCodeInfo.
	 */
	public void sendData(final int channel) {
		progressDialog.show();
		new Thread() {
			public void run() {
				if (!TextUtils.isEmpty(deviceId) && devCodeInfo != null) {
					PlayerClient pc = appMain.getPlayerclient();
					int funcID = 2;
					// Request_Type 1 is the write; the eight M_ and S_ fields of both streams are
					// always sent together, even when only one stream was edited.
					int type = 1;
					int channel = iChNo;
		
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("Operation", funcID);
					jsonObject.put("Request_Type", type);
					
					JSONObject jsonObject1 = new JSONObject();
					jsonObject1.put("Channel", channel);
					jsonObject1.put("M_Audio_Enable", devCodeInfo.M_Audio_Enable );
					jsonObject1.put("M_Video_FrameRate", devCodeInfo.M_Video_FrameRate );
					jsonObject1.put("M_Video_Quality", devCodeInfo.M_Video_Quality );
					jsonObject1.put("M_Video_Resolution", devCodeInfo.M_Video_Resolution );
					
					
					jsonObject1.put("S_Audio_Enable", devCodeInfo.S_Audio_Enable );
					jsonObject1.put("S_Video_FrameRate", devCodeInfo.S_Video_FrameRate );
					jsonObject1.put("S_Video_Quality", devCodeInfo.S_Video_Quality );
					jsonObject1.put("S_Video_Resolution", devCodeInfo.S_Video_Resolution );
					
					jsonObject.put("Value", jsonObject1);
					
					String inputJson = jsonObject.toString();
					Log.d("CallCustomFunc", inputJson);
					byte[] ret = pc.CallCustomFunc(deviceId,
							0x00010203, inputJson.getBytes());
					if (ret != null) {
						String jsonString = new String(ret).trim();
						Log.d("CallCustomFunc", "CallCustomFunc:" + jsonString);
						DevCodeInfoRet devCodeInfoRet = null;
						try {
							devCodeInfoRet = JSON.parseObject(jsonString, DevCodeInfoRet.class);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Success toasts and closes the screen; failure toasts and keeps the edits
						// on screen so the user can retry.
						if (devCodeInfoRet != null && devCodeInfoRet.Result == 1) {
							handler.sendEmptyMessage(SET_OK);
						} else {
							handler.sendEmptyMessage(SET_ERROR);
						}
					} else {
						// A null reply on a write is a failed write too: the screen stays open.
						handler.sendEmptyMessage(SET_ERROR);
					}
				}
				super.run();
			}
		}.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Changing stream only redraws from devCodeInfo; no request is made.
		case R.id.layout_m_code_2:
			new AlertDialog.Builder(this)
			.setSingleChoiceItems(StreamArray, CurrentStream,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							CurrentStream = which;
							initeData(CurrentStream);
							dialog.dismiss();
						}
					}).show();
			break;
		case R.id.layout_m_code_3:
			// Resolution choices are limited to the list the device reported for the current
			// stream; if that list or devCodeInfo is null the click does nothing.
			if (devCodeInfo != null && (CurrentStream == 0 ? devCodeInfo.M_Resolution_List
					: devCodeInfo.S_Resolution_List) != null) {
				if (CurrentStream == 0) {
					// Codes are one-based: a reported list {1, 2} becomes the labels
					// ResolutionArray[0] and ResolutionArray[1].
					String []resolution = new String[devCodeInfo.M_Resolution_List.length];
					for (int i = 0; i < devCodeInfo.M_Resolution_List.length; i++) {
						resolution[i] = ResolutionArray[devCodeInfo.M_Resolution_List[i] - 1];
					}
					// Position of the current resolution inside the reported list, matched by
					// label; stays 0 if the current code is not in the list.
					int currentSelect =  0;
					for (int i = 0; i < resolution.length; i++) {
						if (resolution[i].equals( ResolutionArray[devCodeInfo.M_Video_Resolution - 1])) {
							currentSelect = i;
							break;
						}
					}
					new AlertDialog.Builder(this)
					.setSingleChoiceItems(resolution, currentSelect,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Maps the chosen label back to a code by finding its index in
									// ResolutionArray; a label at index 1 gives code 2, and the
									// first equal label wins.
									for (int i = 0; i < ResolutionArray.length; i++) {
										if (resolution[which].equals( ResolutionArray[i])) {
											if (CurrentStream == 0) {
												devCodeInfo.M_Video_Resolution = i + 1;
											} else {
												devCodeInfo.S_Video_Resolution = i + 1;
											}
											break;
										}
									}
									initeData(CurrentStream);
									dialog.dismiss();
								}
							}).show();
				} else {
					// The outer condition has checked S_Resolution_List for this branch.
					String []resolution = new String[devCodeInfo.S_Resolution_List.length];
					// Same label mapping as the main stream branch, using the sub stream list and
					// current code.
					for (int i = 0; i < devCodeInfo.S_Resolution_List.length; i++) {
						resolution[i] = ResolutionArray[devCodeInfo.S_Resolution_List[i] - 1];
					}
					int currentSelect =  0;
					for (int i = 0; i < resolution.length; i++) {
						if (resolution[i].equals( ResolutionArray[devCodeInfo.S_Video_Resolution - 1])) {
							currentSelect = i;
							break;
						}
					}
					new AlertDialog.Builder(this)
					.setSingleChoiceItems(resolution, currentSelect,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									for (int i = 0; i < ResolutionArray.length; i++) {
										if (resolution[which].equals( ResolutionArray[i])) {
											if (CurrentStream == 0) {
												devCodeInfo.M_Video_Resolution = i + 1;
											} else {
												devCodeInfo.S_Video_Resolution = i + 1;
											}
											break;
										}
									}
									initeData(CurrentStream);
									dialog.dismiss();
								}
							}).show();
				}
				
			}
			
			break;
		case R.id.layout_m_code_4:
			if (devCodeInfo != null) {
				// Offers frame rates 1 to 25; a current rate of 15 preselects item 14.
				final String frameRateArray[] = new String[25];
				for (int i = 0; i < frameRateArray.length; i++) {
					frameRateArray[i] = String.valueOf(i + 1);
				}
				int select;
				if(CurrentStream==0)
					select = devCodeInfo.M_Video_FrameRate -1;
				else
					select = devCodeInfo.S_Video_FrameRate -1;
				new AlertDialog.Builder(this)
				.setSingleChoiceItems(frameRateArray, select,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (CurrentStream == 0) {
									// Item 0 stores rate 1, so the stored value stays one-based
									// like the preselection above.
									devCodeInfo.M_Video_FrameRate = which + 1;
								} else {
									devCodeInfo.S_Video_FrameRate = which + 1;
								}
								initeData(CurrentStream);
								dialog.dismiss();
							}
						}).show();
			}
			break;
		case R.id.layout_m_code_5:
			if (devCodeInfo != null) {
				int select;
				
				if(CurrentStream==0)
					select = devCodeInfo.M_Video_Quality -1;
				else
					select = devCodeInfo.S_Video_Quality -1;
				new AlertDialog.Builder(this)
				.setSingleChoiceItems(QualityArray, select,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (CurrentStream == 0) {
									devCodeInfo.M_Video_Quality = which + 1;
								} else {
									devCodeInfo.S_Video_Quality = which + 1;
								}
								initeData(CurrentStream);
								dialog.dismiss();
							}
						}).show();
			}
			break;
		case R.id.layout_m_code_6:
			if (devCodeInfo != null) {
				int select;
				if(CurrentStream==0)
					select = devCodeInfo.M_Audio_Enable ;
				else
					select = devCodeInfo.S_Audio_Enable;
				new AlertDialog.Builder(this)
				.setSingleChoiceItems(AudioArray, select,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (CurrentStream == 0) {
									devCodeInfo.M_Audio_Enable = which;
								} else {
									devCodeInfo.S_Audio_Enable = which;
								}
								initeData(CurrentStream);
								dialog.dismiss();
							}
						}).show();
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Redraws the rows for the given stream; the parameter hides the field of the same name, and
	 * only the stream label is set while devCodeInfo is null.
	 */
	void initeData(int CurrentStream) {
		tv_stream.setText(StreamArray[CurrentStream]);
		if (devCodeInfo != null) {
			
			// Integer addition runs before the string join, so device channel 0 is shown as "1".
			tvCh.setText(devCodeInfo.Channel+1 + "");
			if (CurrentStream == 0) {
				// Each field is turned into an array index in the same way the dialogs store it:
				// codes minus one for resolution and quality, the raw value for audio.
				tv_resolution.setText(ResolutionArray[devCodeInfo.M_Video_Resolution - 1]);
				tv_frame.setText(devCodeInfo.M_Video_FrameRate + "");
				tv_image_quality.setText(QualityArray[devCodeInfo.M_Video_Quality - 1]);
				tv_audio.setText(AudioArray[devCodeInfo.M_Audio_Enable]);
			} else {
				tv_resolution.setText(ResolutionArray[devCodeInfo.S_Video_Resolution - 1]);
				tv_frame.setText(devCodeInfo.S_Video_FrameRate + "");
				tv_image_quality.setText(QualityArray[devCodeInfo.S_Video_Quality - 1]);
				tv_audio.setText(AudioArray[devCodeInfo.S_Audio_Enable]);
			}
		}
	}

	/**
	 * Filled from string resources in onCreate; the values sent to the device are positions in
	 * these arrays, not the label text.
	 */
	String QualityArray[];
	String ResolutionArray[];
	String AudioArray[];
	/**
	 * Two entries only, matching the two values CurrentStream can take.
	 */
	String StreamArray[] = new String[2];

}
