/*
 * Receives broadcasts but ignores every one, since onReceive is empty.
 */
package com.MeldeRix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
