/*
 * Ends incoming calls while a trip is in progress. On each phone-state broadcast it reads the
 * blocking mode from myPrefs and the trip status from GlobalStatus, then looks up the foreground
 * activity. When the phone is ringing in mode all, it calls blockCall if the status is 3 or a
 * fare, trip or result screen is on top.
 */
package com.daltavel.citytaxisoftwareLite.callBlock;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.List;

public class Blocker extends BroadcastReceiver {

	private String incommingNumber;
	private ITelephony telephonyService;
	private String incommingName = null;

	private SharedPreferences myPrefs;
	ActivityManager am = null;
	String currentRunningActivityName;
	String status = "0";

	@Override
	public void onReceive(Context context, Intent intent) {
		myPrefs = context.getSharedPreferences("myPrefs",
				Context.MODE_PRIVATE);
		// A missing preference yields a value that matches neither cancel nor all, so nothing is
		// blocked.
		String blockingMode = myPrefs.getString("mode", "not retrieved");

		am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the single top task is fetched; with no task running no screen is on top.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		currentRunningActivityName = taskInfo.isEmpty() ? "" : taskInfo.get(0).topActivity
				.getClassName();

		SharedPreferences sp1 = context.getSharedPreferences("GlobalStatus",
				Context.MODE_PRIVATE);
		// The status is stored as an int but compared as text; a missing key gives 0, which never
		// triggers blocking.
		status = String.valueOf(sp1.getInt("Status", 0));
		if (!(blockingMode.equals("cancel"))) {

			Bundle bb = intent.getExtras();
			String state = bb.getString(TelephonyManager.EXTRA_STATE);
			if (state != null)
				if (state
						.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
					incommingNumber = bb.getString("incoming_number");
					if (blockingMode.equals("all")) {

						if (status.equals("3")
								|| currentRunningActivityName
										.equals("com.daltavel.citytaxisoftwareLite.Activities.TotalFare")
								|| currentRunningActivityName
										.equals("com.daltavel.citytaxisoftwareLite.Activities.StartTrip")
							|| currentRunningActivityName
										.equals("com.daltavel.citytaxisoftwareLite.Activities.FinalResultActivity"))
							blockCall(context, bb);
					}
				}
		}
	}

	/**
	 * Gets the hidden ITelephony object by calling the TelephonyManager's getITelephony method
	 * through reflection, then asks it to end the ringing call. Any failure, such as the method
	 * being absent, is only printed.
	 */
	public void blockCall(Context c, Bundle b) {
		TelephonyManager telephony = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Reach the hidden ITelephony interface to end the call
			Class c1 = Class.forName(telephony.getClass().getName());
			Method m = c1.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			telephonyService = (ITelephony) m.invoke(telephony);

			telephonyService.endCall();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
