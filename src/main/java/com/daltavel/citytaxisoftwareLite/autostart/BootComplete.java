/*
 * Reacts to screen on and off broadcasts. Turning the screen off relaunches the splash screen.
 * Every broadcast, whatever its action, then starts the AutoStartUp service with the last known
 * screen state as a boolean extra.
 */
package com.daltavel.citytaxisoftwareLite.autostart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltavel.citytaxisoftwareLite.Activities.SplashScreen;

public class BootComplete extends BroadcastReceiver {
	private boolean screenOff;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			screenOff = true;
			context.startActivity(new Intent(context, SplashScreen.class)
		    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
		    .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
		    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			screenOff = false;

		}

		// Runs for any action, so the service still gets the extra when neither branch matched.
		Intent i = new Intent(context, AutoStartUp.class);
		i.putExtra("screen_state", screenOff);
		context.startService(i);

	}
}
