/*
 * Receives the broadcast a share chooser sends with the chosen target and reports that target's
 * package name as a "screenshot_shared" analytics event.
 */
package com.belrera.a15puzzle;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ShareImageBroadcastReceiver extends BroadcastReceiver
{
	@Override public void onReceive(Context context, Intent intent)
	{
		MainActivity.logMessage("ShareImageBroadcastReceiver.onReceive");

		ComponentName chosenComponent = null;
		
		// EXTRA_CHOSEN_COMPONENT is only read on API 22 and up; on older versions, or when it is
		// absent, no event is sent.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
		{
			chosenComponent = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
		}

		if(chosenComponent != null)
		{
			String pkg = chosenComponent.getPackageName();

			MainActivity.logMessage("ShareImageBroadcastReceiver.onReceive " + pkg);

			MainActivity.analyticsCustomEvent(context,
				"screenshot_shared", 
				"app_package", 
				pkg);
		}
	}
}
