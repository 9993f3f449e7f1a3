/*
 * On any broadcast it receives, schedules the next notification alarm, ignoring a
 * SecurityException so that scheduling failures stay silent.
 */
package com.belrera.a15puzzle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            AlarmNotificationManager.setupAlarm(context);
        }
        catch (SecurityException e)
        {

        }
    }
}
