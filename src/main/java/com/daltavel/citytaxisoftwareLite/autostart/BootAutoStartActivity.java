package com.daltavel.citytaxisoftwareLite.autostart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltavel.citytaxisoftwareLite.Activities.SplashScreen;

public class BootAutoStartActivity extends BroadcastReceiver {
	private Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Each setFlags call replaces the earlier flags, so only NEW_TASK applies. Starting an
		// activity from a receiver's context requires that flag.
		context.startActivity(new Intent(context, SplashScreen.class)
	    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
	    .setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
	    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
