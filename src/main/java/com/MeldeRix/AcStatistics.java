/*
 * Shows traffic figures and lets the user reset them. onCreate reads the in-memory count from
 * AppMain and the stored day, month and history totals. It adds the count to each stored total and
 * formats all four figures with changeValue. The clear button opens a confirmation dialog whose
 * positive button calls cleanAllData.
 */
package com.MeldeRix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.CyvaNor.R;
import com.MeldeRix.utils.SharedPrefsUtil;

public class AcStatistics extends Activity implements View.OnClickListener {


    public static final String STATISTICS = "data_statistics";

    TextView tv_data;
    TextView tv_data_today;
    TextView tv_data_month;
    TextView tv_data_history;
    Button clearBtn;
    AppMain appMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_data_statistics);
        appMain = (AppMain) getApplicationContext();

        tv_data = (TextView) findViewById(R.id.tv_data);
        tv_data_today = (TextView) findViewById(R.id.tv_data_today);
        tv_data_month = (TextView) findViewById(R.id.tv_data_month);
        tv_data_history = (TextView) findViewById(R.id.tv_data_history);
        // The current count is added to each stored total, so the today, month and history figures
        // include it.
        long count = appMain.getDataCount();
        tv_data.setText(changeValue(count));
        tv_data_today
                .setText(changeValue(SharedPrefsUtil.getLongValue(
                        AcStatistics.this, "day_data", 0L) + count));
        tv_data_month
                .setText(changeValue(SharedPrefsUtil.getLongValue(
                        AcStatistics.this, "month_data", 0L) + count));
        tv_data_history
                .setText(changeValue(SharedPrefsUtil.getLongValue(
                        AcStatistics.this, "history_data", 0L) + count));
        findViewById(R.id.back_btn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        findViewById(R.id.btn_clear).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showDeleteDialog();
                    }
                });
    }

    @Override
    public void onClick(View v) {

    }

    public void cleanAllData() {
        // Resets both the stored totals and the in-memory count, so every figure reads 0
        // afterwards.
        SharedPrefsUtil.putValue(AcStatistics.this, "day_data", 0L);
        SharedPrefsUtil.putValue(AcStatistics.this, "month_data", 0L);
        SharedPrefsUtil.putValue(AcStatistics.this, "history_data", 0L);
        tv_data.setText(String.valueOf(0));
        tv_data_today.setText(String.valueOf(0));
        tv_data_month.setText(String.valueOf(0));
        tv_data_history.setText(String.valueOf(0));
        appMain.setDataCount(0L);
    }

    /**
     * Turns a byte count into text. Bytes are divided by 1024 and truncated to whole KB. Above
     * 1024 KB the value is shown in M: whole when it divides evenly, with one decimal otherwise.
     * For 1,572,864 bytes, kb is 1536 and the text is "1.5M"; 2048 KB gives "2M", and 512 KB gives
     * "512K".
     */
    String changeValue(long data) {
        long kb = (long) (data / 1024.0);
        String s;
        if (kb > 1024) {
            if (kb % 1024 == 0) {
                s = kb / 1024 + "M";
            } else {
                // String.format uses the default locale, so the decimal separator may be a comma.
                s = String.format("%.1f", kb / 1024.0) + "M";
            }

        } else {
            // Exactly 1024 KB fails the greater-than test above, so it is caught here and shown as
            // "1M" instead of "1024K".
            if (kb == 1024) {
                s = "1M";
            } else {
                s = kb + "K";
            }
        }
        return s;
    }

    public void showDeleteDialog() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle(R.string.delete);
        ab.setMessage(getString(R.string.delete_tips));
        ab.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                cleanAllData();
            }
        });
        // The negative button has no listener, so it only closes the dialog.
        ab.setNegativeButton(R.string.negative, null);
        ab.show();
    }
}
