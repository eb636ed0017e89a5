/*
 * Lets the user pick a device, a time range and a record event type, then either search that
 * device's recordings or open remote playback by time. onCreateView inflates the layout once
 * through initeView, which fills default times via initeDate and sets up the device list and event
 * spinner. onClick handles the mode buttons, the two time pickers and the search button. The
 * search button validates the range with CheckTime and needs a selected device id; it then either
 * starts AcRemotePlay or calls startSearch. startSearch runs Search on a worker thread, which
 * fills the static data list and posts a result code to handler on the main thread.
 */
package com.MeldeRix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.CyvaNor.R;
import com.MeldeRix.AcRemotePlay;
import com.MeldeRix.AcSearchRecordResult;
import com.MeldeRix.AppMain;
import com.MeldeRix.adapter.RemoteDevAdapter;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.MyTimePickerDialog;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.CommonData;
import com.Player.Core.PlayerQueryFile;
import com.Player.Core.PlayerSearchCore;
import com.Player.Source.Date_Time;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.slidingmenu.lib.SlidingMenu;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One instance serves as the click listener for every button and field and as the spinner's
 * selection listener, so onClick and onItemSelected dispatch on view id and position.
 */
public class FgRemoteSearch extends Fragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {
	public ImageView imgExpand;
	final String KEY_NAME = "NAME";
	public ListView listView;
	/**
	 * Static list of search results; Search and SearchFile clear it at the start rather than
	 * reallocate it, so after a search it holds only that search's files.
	 */
	public static List<TVideoFile> data;
	public View header;
	final private String KEY_ID = "ID";
	private FragmentActivity con;
	public View headRoot;
	private Spinner spType;
	
	private Button btnTime;
	private Button btnFile;
	private View view;
	private Button btnSearch;
	/**
	 * Public static start and end of the range, with 1-based months; written by initeDate, by the
	 * picker listeners and again by CheckTime, which re-parses them from the text fields just
	 * before a search.
	 */
	public static TDateTime startTime;
	public static TDateTime endTime;
	private SlidingMenu sm;
	EditText etStart;
	EditText etEnd;
	MyTimePickerDialog startMtd;
	MyTimePickerDialog endMtd;
	/**
	 * Epoch milliseconds of startTime at minute precision, in the default time zone; only
	 * initeDate and the start picker update it, not CheckTime.
	 */
	public static long timeMills=0;
	/**
	 * Message codes the worker thread sends to handler.
	 */
	private static final int SEARCH_FINISH=2;
	private static final int SEARCH_FAILED=3;
	private static final int SEARCH_NODATA=4;
	RemoteDevAdapter remoteAdapter;
	/**
	 * Event filter passed to SearchRecFileEx; it starts as all types and changes when a spinner
	 * item is selected.
	 */
	private int recordType = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALL;
	
	/**
	 * Each picture type takes one bit of the second byte (0x0100, 0x0200, 0x0400, 0x0800), and the
	 * all value 0xFF00 sets every bit of that byte, so it includes all four.
	 */
	public static int NPC_D_MON_REC_FILE_TYPE_PIC_ALL		= 0xFF00;
	public static int NPC_D_MON_REC_FILE_TYPE_PIC_GENERAL	= 0x0100;
	public static int NPC_D_MON_REC_FILE_TYPE_PIC_ALARM	= 0x0200;
	public static int NPC_D_MON_REC_FILE_TYPE_PIC_MALUAL	= 0x0400;
	public static int NPC_D_MON_REC_FILE_TYPE_PIC_PROBE	= 0x0800;
	
	
	private boolean isStop=false;
	/**
	 * Starts true so that the first showData call in initeView takes the collapse branch and
	 * leaves the device list empty until the header is tapped.
	 */
	boolean isShow=true;
	private ArrayAdapter<String> adapter;
	/**
	 * False means file-search mode, which matches the button state initeView sets up; true means
	 * the search button opens time-based remote playback instead.
	 */
	private boolean isPlayByTime=false;
	private ShowProgress showProgress;
	PlayerQueryFile playerQueryFile;
	public AppMain appMain;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.con=getActivity();
		appMain=(AppMain) con.getApplication();
	}

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept in a field and reused when the fragment's view is recreated;
		// it is detached from its old parent first because a View can belong to only one parent,
		// and adding it again while still attached throws an IllegalStateException.
		if (view == null) {
			initeView(inflater, container);
		}

		ViewGroup p = (ViewGroup) view.getParent();

		if (p != null) {
			p.removeView(view);
		}

		return view;
	}
	
	@Override
	public void onPause() {
		Log.w("onPause", "onPause----->FgRemoteSearch");
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.w("onResume", "onResume--------->FgRemoteSearch");
		super.onResume();
		
	}
	private void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.ac_remote_search, container, false);
		etStart = (EditText) view.findViewById(R.id.et_start);
		etEnd = (EditText) view.findViewById(R.id.et_end);
		btnTime = (Button) view.findViewById(R.id.btn_time);
		btnFile = (Button) view.findViewById(R.id.btn_file);
		
		listView = (ListView) view.findViewById(R.id.lv_device);
		view.findViewById(R.id.menu_btn).setOnClickListener(this);
		// The listener is set in both cases, but the button is hidden when no SlidingMenu exists,
		// so setSm has to be called before the view is first created for the menu button to
		// appear.
		if(sm!=null){
			view.findViewById(R.id.menu_btn).setOnClickListener(this);
		}else{
			view.findViewById(R.id.menu_btn).setVisibility(View.GONE);
		}
		etEnd.setOnClickListener(this);
		etStart.setOnClickListener(this);
		btnTime.setOnClickListener(this);
		btnFile.setOnClickListener(this);
		
		btnSearch = (Button) view.findViewById(R.id.search_btn);
		btnSearch.setOnClickListener(this);
		// Runs after etStart and etEnd have been looked up, because initeDate writes the default
		// times into them.
		initeDate();
		header = LayoutInflater.from(con).inflate(
				R.layout.layout_device_list_header, null);
		headRoot = header.findViewById(R.id.list_header);
		imgExpand = (ImageView) header.findViewById(R.id.img_expand);
		headRoot.setOnClickListener(this);
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(header);
		remoteAdapter = new RemoteDevAdapter(con);

		listView.setAdapter(remoteAdapter);
		// Because isShow starts true, this call collapses the list and shows the unexpand icon.
		showData();
		spType = (Spinner) view.findViewById(R.id.sp_event);
		adapter = new ArrayAdapter<String>(con,
				android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.record_event_type));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spType.setAdapter(adapter);
		spType.setOnItemSelectedListener(this);
		spType.setSelection(0);
		// Sets the same initial state as the btn_file branch of onClick: file-search mode with the
		// event-type row visible.
		view.findViewById(R.id.lay_event_type).setVisibility(View.VISIBLE);
		btnTime.setBackgroundResource(R.drawable.item3);
		btnFile.setBackgroundResource(R.drawable.item3_h);
		btnSearch.setText(getString(R.string.search_hint));
	}

	/**
	 * The end time is now, to the second; the start time is midnight of the day one hour ago. At
	 * 14:20 that is today's 00:00, but at 00:30 the one-hour step crosses midnight, so the start
	 * is the previous day's 00:00.
	 */
	void initeDate() {
		Calendar mCalendar = Calendar.getInstance();
		int year = mCalendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added to store a 1-based month.
		int month = mCalendar.get(Calendar.MONTH) + 1;
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = mCalendar.get(Calendar.MINUTE);
		startTime = new TDateTime();
		endTime = new TDateTime();
		endTime.iYear = year;
		endTime.iMonth = month;
		endTime.iDay = day;
		endTime.iHour = hour;
		endTime.iMinute = minute;
		endTime.iSecond = mCalendar.get(Calendar.SECOND);
		mCalendar.add(Calendar.HOUR_OF_DAY, -1);
		startTime.iYear = mCalendar.get(Calendar.YEAR);
		startTime.iMonth = mCalendar.get(Calendar.MONTH) + 1;
		startTime.iDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		startTime.iHour = 0;
		startTime.iMinute = 0;
		startTime.iSecond = 0;
		// The start time is rebuilt as a yyyyMMddHHmmss string with seconds forced to "00" and
		// parsed in the default time zone to get timeMills; if parsing fails, timeMills keeps its
		// previous value.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate;
		try {
			Calendar c = Calendar.getInstance();
			curDate = formatter.parse(startTime.iYear
					+ String.format("%02d", startTime.iMonth)
					+ String.format("%02d", startTime.iDay)
					+ String.format("%02d", startTime.iHour)
					+ String.format("%02d", startTime.iMinute) + "00");
			c.setTime(curDate);
			timeMills = c.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		etStart.setText(formatTime(startTime));
		etEnd.setText(formatTime(endTime));
		appMain=(AppMain) con.getApplicationContext();
	}
	
	/**
	 * Toggles the device list: when it is collapsed, it loads every child node from appMain and
	 * shows the expand icon; otherwise it empties the adapter's list in place and refreshes it.
	 */
	public void showData() {
		if (!isShow) {
			isShow = true;
			List<PlayNode> listNode = appMain.getAllChildNodeList();
			remoteAdapter.setNodeList(listNode);
			imgExpand.setImageResource(R.drawable.expand);
		} else {
			isShow = false;
			remoteAdapter.nodeList.clear();
			remoteAdapter.notifyDataSetChanged();
			imgExpand.setImageResource(R.drawable.unexpand);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_file:
			
			view.findViewById(R.id.lay_event_type).setVisibility(View.VISIBLE);
			btnTime.setBackgroundResource(R.drawable.item3);
			btnFile.setBackgroundResource(R.drawable.item3_h);
			btnSearch.setText(getString(R.string.search_hint));
			isPlayByTime=false;
			break;
		case R.id.btn_time:
			view.findViewById(R.id.lay_event_type).setVisibility(View.GONE);
			btnTime.setBackgroundResource(R.drawable.item3_h);
			btnFile.setBackgroundResource(R.drawable.item3);
			btnSearch.setText(getString(R.string.start_remote_play));
			isPlayByTime=true;
			break;
		case R.id.menu_btn:
			if(sm!=null){
				sm.showMenu();
			}
			
			break;
			case R.id.et_start:
						// The picker is created once and reused; its listener overwrites startTime
						// with zero seconds, recomputes timeMills the same way initeDate does and
						// updates the start field's text.
						if(startMtd==null){
							startMtd = new MyTimePickerDialog(con,R.style.MMTheme_DataSheet,
									2000, Calendar.getInstance().get(Calendar.YEAR), getString(R.string.start_time),
									new MyTimePickerDialog.OnDateTimeSetListener() {
								@Override
								public void onDateTimeSet(int year, int monthOfYear,
										int dayOfMonth, int hour, int minute) {
									startTime.iYear = year;
									startTime.iMonth = monthOfYear;
									startTime.iDay = dayOfMonth;
									startTime.iHour = hour;
									startTime.iMinute = minute;
									startTime.iSecond = 0;
									SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
									Date curDate;
									try {
										Calendar c = Calendar.getInstance();
										curDate = formatter.parse(startTime.iYear
												+ String.format("%02d", startTime.iMonth)
												+ String.format("%02d", startTime.iDay)
												+ String.format("%02d", startTime.iHour)
												+ String.format("%02d", startTime.iMinute)
												+ "00");
										c.setTime(curDate);
										timeMills = c.getTimeInMillis();
									} catch (ParseException e) {
										e.printStackTrace();
									}
									etStart.setText(formatTime(startTime));
								}
							});
						}
						startMtd.show();
				break;
			// Unlike the start picker, this listener does not recompute timeMills.
			case R.id.et_end:
			if(endMtd==null){
				endMtd = new MyTimePickerDialog(con,R.style.MMTheme_DataSheet,
						2000, Calendar.getInstance().get(Calendar.YEAR), getString(R.string.end_time),
						new MyTimePickerDialog.OnDateTimeSetListener() {
					@Override
					public void onDateTimeSet(int year, int monthOfYear,
							int dayOfMonth, int hour, int minute) {
						endTime.iYear = year;
						endTime.iMonth = monthOfYear;
						endTime.iDay = dayOfMonth;
						endTime.iHour = hour;
						endTime.iMinute = minute;
						endTime.iSecond = 0;
						etEnd.setText(formatTime(endTime));
					}
				});
			}
			endMtd.show();
			break;
		case R.id.search_btn:
			// CheckTime re-parses both text fields into startTime and endTime, so the search uses
			// the displayed text, not only the values the pickers delivered.
			if (!CheckTime()) {
				Show.toast(con, R.string.start_big_end);
			} else {
				String deviceId=remoteAdapter.getSelectedID();
				// A null or empty selection shows a toast and stops here, before either mode runs.
				if(TextUtils.isEmpty(deviceId)){
					Show.toast(con, R.string.no_device_selected);
					return;
				}
				if(isPlayByTime){
				Intent intent = new Intent(con, AcRemotePlay.class);
				intent.putExtra("currentId",  remoteAdapter.getSelectedID());
				intent.putExtra("title",  remoteAdapter.getTvName());
					startActivity(intent);
				}else{
					startSearch();
				}
			}
			
			break;
		case R.id.list_header:
			showData();
			break;
		default:
			break;
		}
	}
	/**
	 * Builds the text that CheckTime parses back: the year without padding, then month, day, hour
	 * and minute padded to two digits (month 3 becomes "03") and no seconds.
	 */
	public String formatTime(TDateTime time) {
		return time.iYear
				+ "-"
				+ String.format("%02d", time.iMonth)
				+ "-"
				+ String.format("%02d", time.iDay)
				+ " "
				+ String.format("%02d", time.iHour)
				+ ":"
				+ String.format("%02d",
						time.iMinute);
	}
	

	/**
	 * Splitting on "-" gives the year, the month and "dd HH:mm", whose first two characters are
	 * the day; splitting on ":" gives "yyyy-MM-dd HH" and the minutes, and the last two characters
	 * of the first part are the hour. Text that does not follow formatTime's layout throws a parse
	 * or index exception. The result is true only when the start is strictly earlier: a smaller
	 * year, month or day wins outright, and on the same day the minutes of the day are compared,
	 * so 09:30 to 09:30 gives 570 against 570 and returns false.
	 */
	private boolean CheckTime() {
		boolean result = false;
		String tStart = etStart.getText().toString();
		String tEnd = etEnd.getText().toString();
		int start, end;
		// iSecond is not touched here, so endTime keeps the seconds initeDate set until the end
		// picker zeroes them.
		startTime.iYear = Integer.parseInt(tStart.split("\\-")[0]);
		startTime.iMonth = Integer.parseInt(tStart.split("\\-")[1]);
		startTime.iDay = Integer.parseInt(tStart.split("\\-")[2].substring(0, 2)
				.trim());
		startTime.iHour = Integer.parseInt(tStart.split("\\:")[0].substring(tStart.split("\\:")[0].length()-2));
		startTime.iMinute = Integer.parseInt(tStart.split("\\:")[1]);
		endTime.iYear = Integer.parseInt(tEnd.split("\\-")[0]);
		endTime.iMonth = Integer.parseInt(tEnd.split("\\-")[1]);
		endTime.iDay = Integer.parseInt(tEnd.split("\\-")[2].substring(0, 2)
				.trim());
		endTime.iHour = Integer.parseInt(tEnd.split("\\:")[0].substring(tEnd.split("\\:")[0].length()-2));
		endTime.iMinute = Integer.parseInt(tEnd.split("\\:")[1]);
		if (startTime.iYear <= endTime.iYear) {
			if (startTime.iYear == endTime.iYear) {
				if (startTime.iMonth <= endTime.iMonth) {
					if (startTime.iMonth == endTime.iMonth) {
						if (startTime.iDay <= endTime.iDay) {
							if (startTime.iDay == endTime.iDay) {
								start = startTime.iHour * 60 + startTime.iMinute;
								end = endTime.iHour * 60 + endTime.iMinute;
								if (start < end) {
									result = true;
								}
							}else{
								result=true;
							}

						}
					} else {
						result = true;
					}
				}
			} else {
				result = true;
			}
		}
		return result;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// Maps spinner positions 0 to 4 to record-type filters; any other position leaves
		// recordType unchanged.
		switch (position) {
					case 0:
						recordType = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALL;
						break;
					case 1:
						recordType = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_GENERAL;
						break;
					case 2:
						recordType = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_MALUAL;
						break;
					case 3:
						recordType = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALARM;
						break;
					case 4:
						recordType = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_PROBE;
						break;
					default:
						break;
				}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	PlayerSearchCore searchCore;
	/**
	 * Copies the fields into the narrower types the search calls take: the year and month become
	 * short and the rest become byte, which fits days up to 31, hours up to 23 and minutes and
	 * seconds up to 59.
	 */
	public Date_Time changevalue(TDateTime time) {
		Date_Time sTime = new Date_Time();
		sTime.year = (short) time.iYear;
		sTime.month = (short) time.iMonth;
		sTime.day = (byte) time.iDay;
		sTime.hour = (byte) time.iHour;
		sTime.minute = (byte) time.iMinute;
		sTime.second = (byte) time.iSecond;
		return sTime;
	}
	/**
	 * The progress dialog is created lazily and shown on the calling thread before the worker
	 * starts; handler dismisses it on every result code, and it is never null there because no
	 * message is sent before this method has created it.
	 */
	public void startSearch(){
		if(showProgress==null){
			showProgress = new ShowProgress(con);
			showProgress.setMessage(R.string.searching);
		}
		showProgress.show();
		new Thread(){
				public void run() {
						Search(remoteAdapter.getSelectedID());
					};
			}.start();
	}
	
	/**
	 * Same flow as Search, but queries picture files with every creation mode and alarm event
	 * instead of using recordType; it releases the query object after either outcome.
	 */
	public void SearchFile(String deviceId) {
		if (data == null) {
			data = new ArrayList<TVideoFile>();
		} else {
			data.clear();
		}
		
		// Stores the searched device id in the shared CommonData field before querying.
		CommonData.VideoDeviceId=deviceId;
		playerQueryFile=new PlayerQueryFile();
		Date_Time sTime = changevalue(startTime);
		Date_Time eTime = changevalue(endTime);
		int ret = playerQueryFile
				.QueryFile(deviceId,
						-1, sTime, eTime,
						PlayerQueryFile.NPC_D_MON_FILE_TYPE_PICTRUE,
						PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALL,
						PlayerQueryFile.NPC_D_MON_ALARM_EVENT_ALL);
		System.out.println("查找设备号：" + deviceId + "(" + sTime.hour + ":"
				+ sTime.minute + "--" + eTime.hour + ":" + eTime.minute + ")"+",ret="+ret);

		// A positive return means the query started; otherwise it reports SEARCH_FAILED without
		// reading any results.
		if (ret > 0) {
			TVideoFile videofile = null;
			String starttime, endtime;
			// Pulls results until GetNextRecFile returns null, storing a field-by-field copy of
			// each one; an empty list at the end is reported as SEARCH_NODATA, not as a failure.
			while (true) {
				videofile = playerQueryFile.GetNextRecFile();
				if (videofile == null) {
					System.out.println("查找结点结束");
					if (data.size() == 0) {
						handler.sendEmptyMessage(SEARCH_NODATA);
					} else {
						handler.sendEmptyMessage(SEARCH_FINISH);
					}
					break;
				}
				data.add(Copy(videofile));
				starttime = videofile.shour + ":" + videofile.sminute + ":"
						+ videofile.ssecond;
				endtime = videofile.ehour + ":" + videofile.eminute + ":"
						+ videofile.esecond;
				System.out.println("videofilename is:" + videofile.FileName
						+ " " + videofile.nFileSize + " " + starttime + "--"
						+ endtime + "  时长：" + GetLen(videofile));
			}
		} else {
			handler.sendEmptyMessage(SEARCH_FAILED);
		}
		playerQueryFile.Release();
	}
	
	/**
	 * Runs on the worker thread from startSearch, so it only posts result codes to handler and
	 * does no UI work itself; it searches the device's record files in the range using the
	 * spinner's recordType.
	 */
	public void Search(String deviceId) {
		if (data == null) {
			data = new ArrayList<TVideoFile>();
		} else {
			data.clear();
		}
		
			CommonData.VideoDeviceId=deviceId;
			int ret;
		searchCore=new PlayerSearchCore(con);
		Date_Time sTime = changevalue(startTime);
		Date_Time eTime = changevalue(endTime);
		
			ret = searchCore.SearchRecFileEx(
			deviceId,
				sTime, eTime, recordType);
		System.out.println("查找设备号：" + deviceId + "(" + sTime.hour + ":"
				+ sTime.minute + "--" + eTime.hour + ":" + eTime.minute + ")"+",ret="+ret);
		
		if (ret > 0) {
			TVideoFile videofile = null;
			String starttime, endtime;
			
				while (true) {
					videofile = searchCore.GetNextRecFile();
					if (videofile == null) {
						System.out.println("查找结点结束");
						// The search core is released here, and on the failed search below.
						searchCore.Release();
						if (data.size() == 0) {
							handler.sendEmptyMessage(SEARCH_NODATA);
						} else {
							handler.sendEmptyMessage(SEARCH_FINISH);
						}
						// The method leaves the loop only through this return, after the core has
						// been released and the result code sent.
						return;
					}
					data.add(Copy(videofile));
					starttime = videofile.shour + ":" + videofile.sminute + ":"
							+ videofile.ssecond;
					endtime = videofile.ehour + ":" + videofile.eminute + ":"
							+ videofile.esecond;
					System.out.println("videofilename is:" + videofile.FileName
							+ " " + videofile.nFileSize + " " + starttime + "--"
							+ endtime + "  时长：" + GetLen(videofile));
				}
		} else {
			searchCore.Release();
			handler.sendEmptyMessage(SEARCH_FAILED);
		}
	}
	
	/**
	 * Duration in seconds from the day, hour, minute and second fields, ignoring months and years.
	 * From 23:59:50 to 00:00:10 on the next day: 86400 − 82800 − 3540 − 40 = 20.
	 */
	public int GetLen(TVideoFile file) {
		int day = (file.eday - file.sday) * 24 * 3600;
		int hour = (file.ehour - file.shour) * 3600;
		int minute = (file.eminute - file.sminute) * 60;
		int second = (file.esecond - file.ssecond);
		return day + hour + minute + second;
	}

	public TVideoFile Copy(TVideoFile videofile) {
		TVideoFile file = new TVideoFile();
		file.Channel = videofile.Channel;
		file.eday = videofile.eday;
		file.ehour = videofile.ehour;
		file.eminute = videofile.eminute;
		file.emonth = videofile.emonth;
		file.esecond = videofile.esecond;
		file.eyear = videofile.eyear;
		file.FileName = videofile.FileName;
		file.nFileSize = videofile.nFileSize;
		file.nFileType = videofile.nFileType;
		file.nParam1 = videofile.nParam1;
		file.nParam2 = videofile.nParam2;
		file.sday = videofile.sday;
		file.shour = videofile.shour;
		file.sminute = videofile.sminute;
		file.smonth = videofile.smonth;
		file.ssecond = videofile.ssecond;
		file.syear = videofile.syear;
		return file;
	}

	@Override
	public void onDestroy() {
		isStop=true;
		super.onDestroy();
	}
	/**
	 * Created on the thread that constructs the fragment, so handleMessage runs there; it
	 * dismisses the progress dialog first for every code, opens the result screen with the
	 * selected device's name on SEARCH_FINISH, and shows the same not-found toast for both a
	 * failed search and an empty one.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			showProgress.dismiss();
			switch (msg.what) {
			case SEARCH_FINISH:
				con.startActivity(new Intent(con,AcSearchRecordResult.class)
				.putExtra("deviceName", remoteAdapter.getTvName()));
				break;
			case SEARCH_FAILED:
				Show.toast(con, R.string.not_found_record);
				break;
			case SEARCH_NODATA:
				Show.toast(con, R.string.not_found_record);
				break;
			default:
				break;
			}
			
		}
	};
}
