package com.ss.lib_ads.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ss.lib_ads.utils.LogUtils;

/**
 * 锁屏广播接收器: logs screen on, screen off and user present.
 */
public class LockScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d("LockScreenReceiver", intent.getAction());
    }
}
