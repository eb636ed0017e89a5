/*
 * Lets the user choose a time window, a record type and one device, then opens AcRemotePlay for
 * that device. onCreate builds the views and calls initeDate, which fills the public static
 * startTime and endTime with the last 24 hours and also sets appMain. showData needs appMain, so
 * it must run after initeDate. The two pickers overwrite those static times and the spinner sets
 * recordType. On search, CheckTime and the adapter's selected ID gate the launch; the times are
 * not put in the intent and stay in the static fields.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.CyvaNor.R;
import com.MeldeRix.adapter.RemoteDevAdapter;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.MyTimePickerDialog;
import com.Player.Core.PlayerSearchCore;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;

import java.util.Calendar;
import java.util.List;

public class AcRemoteSearch extends Activity implements android.view.View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Shared across instances: each onCreate replaces both objects through initeDate, and the
     * pickers then edit them in place.
     */
    public static TDateTime startTime;
    public static TDateTime endTime;
    public static List<TVideoFile> data;
    EditText etStart;
    EditText etEnd;
    public AppMain appMain;
    public ListView listView;
    public View header;
    public ImageView imgExpand;
    public View headRoot;
    MyTimePickerDialog startMtd;
    MyTimePickerDialog endMtd;
    RemoteDevAdapter remoteAdapter;
    final String KEY_NAME = "NAME";
    final String KEY_ID = "ID";
    private String deviceId;
    private Spinner spType;
    private ArrayAdapter<String> adapter;
    /**
     * Only ever set by onItemSelected; the search passes it to AcRemotePlay.
     */
    private int recordType = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_remote_search);
        etStart = (EditText) findViewById(R.id.et_start);
        etEnd = (EditText) findViewById(R.id.et_end);
        listView = (ListView) findViewById(R.id.lv_device);
        // Replaced by the adapter's selection when search is pressed, so this launch value is not
        // what gets forwarded.
        deviceId = getIntent().getStringExtra("currentId");
        findViewById(R.id.back_btn).setOnClickListener(this);
        etEnd.setOnClickListener(this);
        etStart.setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        initeDate();
        header = LayoutInflater.from(this).inflate(R.layout.layout_device_list_header, null);
        headRoot = header.findViewById(R.id.list_header);
        imgExpand = (ImageView) header.findViewById(R.id.img_expand);
        // Tapping the header toggles the device list through showData.
        headRoot.setOnClickListener(this);
        listView.addHeaderView(header);
        remoteAdapter = new RemoteDevAdapter(this);
        listView.setAdapter(remoteAdapter);

        // isShow starts true, so this first call takes the collapse branch. The list starts empty
        // with the unexpand icon, and the first header tap loads the nodes.
        showData();

        spType = (Spinner) findViewById(R.id.sp_event);
        adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.record_event_type));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spType.setAdapter(adapter);
        spType.setOnItemSelectedListener(this);
        // Position 0 maps to the ALL type, which matches recordType's initial value, so the
        // default search covers every record type.
        spType.setSelection(0);


    }

    void initeDate() {
        Calendar mCalendar = Calendar.getInstance();
        int year = mCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added; the TDateTime fields hold 1-based months
        // here.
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


        // Stepping back one day through Calendar handles month and year rollover, so on the first
        // of a month the start lands on the last day of the previous month. Hour, minute and
        // second are copied from now, giving an exact 24-hour window.
        mCalendar.add(Calendar.DATE, -1);
        startTime.iYear = mCalendar.get(Calendar.YEAR);
        startTime.iMonth = mCalendar.get(Calendar.MONTH) + 1;
        startTime.iDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        startTime.iHour = hour;
        startTime.iMinute = minute;
        startTime.iSecond = mCalendar.get(Calendar.SECOND);

        // The text shows no seconds and pads only the minute, so five past nine reads "9:05" while
        // month and day stay unpadded.
        etStart.setText(startTime.iYear + "-"
                + startTime.iMonth + "-" + startTime.iDay + " " + hour + ":" + String.format("%02d", minute));
        etEnd.setText(year + "-" + month + "-" + day + " "
                + hour + ":" + String.format("%02d", minute));

        // appMain is assigned here rather than in onCreate, which is why showData can only run
        // after this method.
        appMain = (AppMain) getApplicationContext();
    }

    /**
     * Toggles the device list. When it is collapsed, this loads every child node from appMain into
     * the adapter and shows the expand icon. When it is expanded, this empties the adapter's list
     * in place and shows the unexpand icon. isShow records which state is current.
     */
    public void showData() {
        if (!isShow) {
            isShow = true;
            List<PlayNode> listNode = appMain.getAllChildNodeList();
            remoteAdapter.setNodeList(listNode);
            imgExpand.setImageResource(R.drawable.expand);
        } else {
            isShow = false;
            // Clearing the adapter's own list and notifying is what empties the view; the nodes
            // are fetched again on the next expand.
            remoteAdapter.nodeList.clear();
            remoteAdapter.notifyDataSetChanged();
            imgExpand.setImageResource(R.drawable.unexpand);
        }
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
            case R.id.et_start:
                // The picker is built once and reused, so the year range (2000 to the year it first
                // opens in) and the listener stay fixed for the life of this activity.
                if (startMtd == null)
                    startMtd = new MyTimePickerDialog(this, R.style.MMTheme_DataSheet, 2000, Calendar.getInstance().get(Calendar.YEAR), getString(R.string.start_time), new MyTimePickerDialog.OnDateTimeSetListener() {

                        @Override
                        public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
                            startTime.iYear = year;
                            startTime.iMonth = monthOfYear;
                            startTime.iDay = dayOfMonth;
                            startTime.iHour = hour;
                            startTime.iMinute = minute;
                            // Seconds are reset to 0 because the picker gives no seconds;
                            // CheckTime ignores seconds in any case.
                            startTime.iSecond = 0;
                            etStart.setText(year + "-"
                                    + monthOfYear
                                    + "-"
                                    + dayOfMonth + " "
                                    + hour + ":"
                                    + String.format("%02d", minute));

                        }
                    });
                startMtd.show();
                break;
            case R.id.et_end:
                // Built once like the start picker, with the same fixed year range, but its
                // listener writes endTime.
                if (endMtd == null)
                    endMtd = new MyTimePickerDialog(this, R.style.MMTheme_DataSheet, 2000, Calendar.getInstance().get(Calendar.YEAR), getString(R.string.end_time), new MyTimePickerDialog.OnDateTimeSetListener() {

                        @Override
                        public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
                            etEnd.setText(year + "-"
                                    + monthOfYear
                                    + "-" + dayOfMonth
                                    + " " + hour + ":"
                                    + String.format("%02d", minute));
                            endTime.iYear = year;
                            endTime.iMonth = monthOfYear;
                            endTime.iDay = dayOfMonth;
                            endTime.iHour = hour;
                            endTime.iMinute = minute;
                            endTime.iSecond = 0;
                        }
                    });
                endMtd.show();
                break;
            case R.id.search_btn:
                // An equal or reversed window is rejected before the device is checked, so that
                // toast takes priority.
                if (!CheckTime()) {
                    Show.toast(this, R.string.start_big_end);
                    return;
                }
                // The device comes from the list's current selection, not from the ID this
                // activity was started with.
                deviceId = remoteAdapter.getSelectedID();
                if (TextUtils.isEmpty(deviceId)) {
                    Show.toast(this, R.string.no_device_selected);
                    return;
                }
                Intent intent = new Intent(this, AcRemotePlay.class);
                // The title is passed through unchanged from the incoming intent, or as null if
                // that intent had none.
                String title = getIntent().getStringExtra("title");
                intent.putExtra("title", title);
                intent.putExtra("currentId", deviceId);
                intent.putExtra("isAcRemoteSearch", true);
                intent.putExtra("recordType", recordType);
                startActivity(intent);
                break;
            case R.id.list_header:
                showData();
                break;
            default:
                break;
        }
    }

    /**
     * Compares year, then month, then day, and only on the same day compares minutes since
     * midnight; seconds play no part. It fails when the start is later than the end, or when, on
     * the same day, the start is not strictly before the end. For example, 10:30 to 10:30 gives
     * 630 >= 630 and fails, while 10:29 to 10:30 passes. A start in an earlier year passes without
     * further checks.
     */
    private boolean CheckTime() {
        if (startTime.iYear > endTime.iYear)
            return false;
        if (startTime.iYear == endTime.iYear) {
            if (startTime.iMonth > endTime.iMonth)
                return false;
            if (startTime.iMonth == endTime.iMonth) {
                if (startTime.iDay > endTime.iDay)
                    return false;
                if (startTime.iDay == endTime.iDay) {
                    int h = startTime.iHour * 60 + startTime.iMinute;
                    int e = endTime.iHour * 60 + endTime.iMinute;
                    if (h >= e)
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * True means the list is shown; showData flips it on each call.
     */
    boolean isShow = true;

    private boolean isStop = false;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions index the record_event_type string array, so its order must stay in step with
        // these cases; any other position leaves recordType as it was.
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


    @Override
    protected void onDestroy() {
        isStop = true;
        super.onDestroy();
    }


}
