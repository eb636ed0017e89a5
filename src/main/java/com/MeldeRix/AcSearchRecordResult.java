/*
 * Shows the results of a record search as a list and opens a playback screen for the chosen file.
 * The list and the data field both refer to the static FgRemoteSearch.data list, so a tapped
 * position indexes straight into it. The chosen file goes into CommonData.VideoFile, and the
 * device name, held in the static title, is passed to AcVod. startDown runs a separate download
 * loop on a background thread for a given file, using CommonData.VideoDeviceId.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.CyvaNor.R;
import com.MeldeRix.adapter.SearchAdapter;
import com.MeldeRix.fragment.FgRemoteSearch;
import com.MeldeRix.utils.CommonData;
import com.Player.Core.PlayerDownFileCore;
import com.Player.Source.TDateTime;
import com.Player.Source.TDownFrame;
import com.Player.Source.TVideoFile;

import java.util.List;

public class AcSearchRecordResult extends Activity {
    private TextView tvTitle;
    private Button btnBack;
    private ImageButton btnSearch;
    private ListView lvResult;
    private SearchAdapter adapter;
    private List<TVideoFile> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_search_record_result);

        // 初始化组件
        InitView();
    }

    public void InitView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new OnClick());

        btnSearch = (ImageButton) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new OnClick());

        lvResult = (ListView) findViewById(R.id.lvResult);
        // The adapter and data share FgRemoteSearch.data, and the list has no header, so list
        // positions and data indexes line up.
        adapter = new SearchAdapter(this, FgRemoteSearch.data);
        lvResult.setAdapter(adapter);
        lvResult.setOnItemClickListener(new OnItemClick());

        // title is set on every InitView even when the extra is missing; the layout's own title
        // text then stays, and the same missing value is passed to AcVod.
        title = getIntent().getStringExtra("deviceName");
        if (!TextUtils.isEmpty(title))
            tvTitle.setText(title);

        data = FgRemoteSearch.data;
    }

    public static String title;

    public class OnClick implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnBack:
                    finish();
                    break;
                case R.id.btnSearch:
                    // Asks the activity to start its search UI through the standard Activity
                    // search request.
                    onSearchRequested();
                    break;
            }
        }
    }

    class OnItemClick implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // 开始播放
            CommonData.VideoFile = data.get(position);
            Intent intent = new Intent(AcSearchRecordResult.this, AcVod.class);
            intent.putExtra("deviceName", title);
            startActivity(intent);
        }

    }

    /**
     * Opens a download for the file's name and size on a new thread. It then drains the download
     * until the current size reaches the total size, logging each chunk's length and the
     * percentage from GetDownPos. A zero return from StartDownFile is taken as failure, and the
     * last error from the app's player client is logged instead. StopDownFile is called in both
     * cases.
     */
    public void startDown(final TVideoFile tVideoFile) {
        new Thread() {
            @Override
            public void run() {
                PlayerDownFileCore playerDownFileCore = new PlayerDownFileCore(
                        CommonData.VideoDeviceId);
                int ret = playerDownFileCore.StartDownFile(
                        tVideoFile.FileName, tVideoFile.nFileSize, 0,
                        new TDateTime(), new TDateTime());
                if (ret != 0) {
                    while (playerDownFileCore.CurrentDownSize < playerDownFileCore.AllFileSize) {
                        TDownFrame mFrame = playerDownFileCore
                                .GetDownFileData();
                        // A null frame or a frame with no data just repeats the loop without
                        // waiting, so the thread keeps polling until the sizes meet.
                        if (mFrame != null) {
                            if (mFrame.iData != null) {
                                Log.d("GetDownFileData",
                                        "GetDownFileData size:" + mFrame.iData.length
                                                + ",下载进度："
                                                + playerDownFileCore.GetDownPos()
                                                + "%");
                            } else {
                                continue;
                            }
                        } else {
                            continue;
                        }
                    }
                } else {
                    AppMain appMain = (AppMain) getApplicationContext();
                    Log.e("StartDownFile",
                            "StartDownFile Failed:"
                                    + appMain.getPlayerclient()
                                    .GetLastErrorEx());
                }
                playerDownFileCore.StopDownFile();
                super.run();
            }
        }.start();
    }
}
