/*
 * Launches the splash screen whenever this receiver gets any broadcast, whatever the intent's
 * action. The flags clear activities above an existing splash instance and open it in its own
 * task.
 */
package com.daltavel.citytaxisoftwareLite.autostart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltavel.citytaxisoftwareLite.Activities.SplashScreen;

public class BootAutoStartActivity extends BroadcastReceiver {
	private Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Starting an activity from a receiver's context requires NEW_TASK.
		context.startActivity(new Intent(context, SplashScreen.class)
	    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
	    .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
	    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
