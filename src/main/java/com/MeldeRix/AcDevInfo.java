/*
 * Shows one device's hardware details and lets the user send a second device command from the
 * reboot button. onCreate binds the views and calls getData at once. getData runs a blocking
 * PlayerClient.CallCustomFunc call on a worker thread, parses the JSON reply into DevHardInfoRet
 * and posts GET_OK or GET_ERROR to handler. handler runs on the main thread, where it dismisses
 * the progress dialog, stores the DevHardInfo and fills the seven text views. sendData takes the
 * same path and reports through SET_OK or SET_ERROR. The stored devHardInfo also feeds the serial
 * row, which renders Dev_Serial as an image in a dialog.
 */
package com.MeldeRix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.CyvaNor.R;
import com.MeldeRix.entity.DevHardInfo;
import com.MeldeRix.entity.DevHardInfoRet;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.Utils;
import com.Player.Core.PlayerClient;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class AcDevInfo extends Activity implements OnClickListener {
    private TextView titleName;
    private String deviceName, deviceId;

    private ShowProgress progressDialog;
    private int iChNo = 0;

    private AppMain appMain;
    Activity con;
    /**
     * Stays null until a GET_OK message arrives; the serial row click and initeData both check for
     * null, so before that they do nothing.
     */
    DevHardInfo devHardInfo;

    /**
     * These are the values of Message.what that handler switches on; the worker threads send only
     * GET_* and SET_*.
     */
    public final int OK = 0;
    public final int ERROR = 1;

    public final int GET_OK = 2;
    public final int GET_ERROR = 3;

    public final int SET_OK = 4;
    public final int SET_ERROR = 5;
    /**
     * initeData indexes this array with Cloud_State, so that value must be a valid index into the
     * p2p_state resource array.
     */
    String StateArray[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_dev_info);
        con = this;
        StateArray = getResources().getStringArray(R.array.p2p_state);
        appMain = (AppMain) getApplicationContext();
        findViewById(R.id.layout_m_code_7).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image dialog needs loaded data and a non-empty serial; otherwise the tap is
                // ignored.
                if (devHardInfo != null && !TextUtils.isEmpty(devHardInfo.Dev_Serial)) {
                    Bitmap map = Utils.createImage(devHardInfo.Dev_Serial);
                    // The dialog appears only if Utils.createImage returns a bitmap.
                    if (map != null) {
                        ImageView imagView = new ImageView(con);
                        imagView.setImageBitmap(map);
                        new AlertDialog.Builder(AcDevInfo.this).setView(imagView)
                                .setTitle(getString(R.string.device_Cloud_ID)).setNegativeButton(R.string.negative, null)
                                .show();
                    }
                }
            }
        });
        findViewById(R.id.btn_reboot).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData();
            }
        });

        findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleName = (TextView) findViewById(R.id.tv_title);
        // tvId order fixes which view each tvCh index refers to; initeData writes type, model, P2P
        // version, system version, cloud state, channel count and serial to indexes 0 through 6.
        int[] tvId = { R.id.tv_ch1, R.id.tv_ch2, R.id.tv_ch3, R.id.tv_ch4, R.id.tv_ch5, R.id.tv_ch6, R.id.tv_ch7 };
        for (int i = 0; i < tvCh.length; i++) {
            tvCh[i] = (TextView) findViewById(tvId[i]);
        }
        deviceName = getIntent().getStringExtra("deviceName");
        deviceId = getIntent().getStringExtra("currentId");

        progressDialog = new ShowProgress(this);

        // Loading starts as soon as the views exist, so the progress dialog appears right away.
        getData();
    }

    public void getData() {
        // The dialog is shown here on the main thread and dismissed in handler for whichever
        // message the worker sends.
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                // The whole request, including every message to handler, runs only when a device
                // id came with the intent.
                if (!TextUtils.isEmpty(deviceId)) {
                    PlayerClient pc = appMain.getPlayerclient();
                    // The request body is a JSON object holding Operation 7 and Request_Type 0.
                    int funcID = 7;
                    int type = 0;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Operation", funcID);
                    jsonObject.put("Request_Type", type);
                    String inputJson = jsonObject.toString();
                    Log.d("CallCustomFunc", "inputJson:" + inputJson);
                    // CallCustomFunc blocks until the device replies, which is why this runs off
                    // the main thread; a null reply counts as a failed fetch.
                    byte[] ret = pc.CallCustomFunc(deviceId, 0x00010203, inputJson.getBytes());
                    if (ret != null) {
                        // trim() strips every leading or trailing char at or below U+0020,
                        // including NUL padding, before parsing.
                        String jsonString = new String(ret).trim();
                        Log.d("CallCustomFunc", "CallCustomFunc:" + jsonString);
                        DevHardInfoRet devHardInfoRet = null;
                        // A parse failure leaves devHardInfoRet null, so the check below reports
                        // GET_ERROR.
                        try {
                            devHardInfoRet = JSON.parseObject(jsonString, DevHardInfoRet.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only a Result of exactly 1 counts as success; any other value sends
                        // GET_ERROR.
                        if (devHardInfoRet != null && devHardInfoRet.Result == 1) {
                            Log.d("DevCodeInfo", "" + devHardInfoRet.toString());
                            // Value travels as Message.obj, and handler casts it to DevHardInfo on
                            // the main thread.
                            handler.sendMessage(Message.obtain(handler, GET_OK, devHardInfoRet.Value));
                        } else {
                            handler.sendEmptyMessage(GET_ERROR);// 获取失败
                        }
                    } else {
                        handler.sendEmptyMessage(GET_ERROR);
                    }
                }
                super.run();
            }
        }.start();
    }

    public void sendData() {
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(deviceId)) {
                    PlayerClient pc = appMain.getPlayerclient();
                    // The request holds Operation 11 and Request_Type 1, plus a nested Value
                    // object with Child set to 1.
                    int funcID = 11;
                    int type = 1;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Operation", funcID);
                    jsonObject.put("Request_Type", type);
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("Child", 1);
                    jsonObject.put("Value", jsonObject1);
                    String inputJson = jsonObject.toString();
                    Log.d("CallCustomFunc", "inputJson:" + inputJson);
                    byte[] ret = pc.CallCustomFunc(deviceId, 0x00010203, inputJson.getBytes());
                    if (ret != null) {
                        String jsonString = new String(ret).trim();
                        Log.d("CallCustomFunc", "CallCustomFunc:" + jsonString);
                        DevHardInfoRet devHardInfoRet = null;
                        try {
                            devHardInfoRet = JSON.parseObject(jsonString, DevHardInfoRet.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (devHardInfoRet != null && devHardInfoRet.Result == 1) {
                            Log.d("DevCodeInfo", "" + devHardInfoRet.toString());
                            // For SET_OK, handler only shows a toast and finishes, so the attached
                            // Value is not read.
                            handler.sendMessage(Message.obtain(handler, SET_OK, devHardInfoRet.Value));
                        } else {
                            handler.sendEmptyMessage(SET_ERROR);
                        }
                    } else {
                        handler.sendEmptyMessage(SET_ERROR);
                    }
                }
                super.run();
            }

        }.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            default:
                break;
        }
    }

    TextView tvCh[] = new TextView[7];

    int CurrentStream = 0;// 当前码流

    /**
     * Each field is concatenated with "" to turn a number into text before it goes into its view.
     */
    void initeData(int CurrentStream) {
        if (devHardInfo != null) {
            tvCh[0].setText("" + devHardInfo.Dev_Type);
            tvCh[1].setText("" + devHardInfo.Dev_Model);
            tvCh[2].setText("" + devHardInfo.P2P_Version);
            tvCh[3].setText("" + devHardInfo.SYS_Version);
            tvCh[4].setText("" + StateArray[devHardInfo.Cloud_State]);
            tvCh[5].setText("" + devHardInfo.Channel_Num);
            // The serial row shows the serial followed by a hint that tapping it shows the code
            // image.
            tvCh[6].setText(devHardInfo.Dev_Serial + " " + getString(R.string.device_show_QR));

        }

    }

    /**
     * Created during activity construction on the main thread, so messages posted from the worker
     * threads are handled on that thread.
     */
    @SuppressLint("HandlerLeak") public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            switch (msg.what) {
                case GET_OK:// 获取成功
                    devHardInfo = (DevHardInfo) msg.obj;
                    initeData(CurrentStream);
                    break;
                // A failed fetch closes the screen, since there is nothing to show.
                case GET_ERROR:// 获取错误、超时失败
                    Show.toast(con, R.string.get_failed);
                    finish();
                    break;
                case OK:
                    finish();
                    break;
                case ERROR:
                    break;

                case SET_OK:
                    Show.toast(con, R.string.device_reboot_s);
                    finish();
                    break;
                // A failed command leaves the screen open so the user can press the button again.
                case SET_ERROR:
                    Show.toast(con, R.string.device_reboot_f);
                    break;

            }
            ;
        }

    };

}
