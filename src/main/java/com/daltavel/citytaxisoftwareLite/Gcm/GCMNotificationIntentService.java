/*
 * For each pushed intent, builds a notification on the IntentService worker thread. Tapping it
 * opens NotificationActivis with the message and time extras, and it plays a raw sound resource.
 * It then releases the wake lock GCMBroadcastReceiver took. The notification id is always 1, so a
 * newer message replaces one still shown.
 */
package com.daltavel.citytaxisoftwareLite.Gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.daltavel.citytaxisoftwareLite.Activities.NotificationActivis;
import com.daltavel.citytaxisoftwareLite.R;

/**
 * Notifies a pushed message that GCMBroadcastReceiver hands on; the notification opens
 * NotificationActivis with the message and its time. The receiver's wake lock is released after.
 */
public class GCMNotificationIntentService extends IntentService {

	public GCMNotificationIntentService() {
		super("GCMNotificationIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String msg = intent.getStringExtra("message");
		Intent notificationIntent = new Intent(this, NotificationActivis.class);
		notificationIntent.putExtra("msg", msg);
		notificationIntent.putExtra("time", intent.getStringExtra("time"));
		// With request code 0 and FLAG_UPDATE_CURRENT the same PendingIntent is reused and its
		// extras replaced, so tapping an older notification also shows the latest message and
		// time.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon)
				.setContentTitle(getResources().getString(R.string.app_name)).setContentText(msg)
				.setSound(Uri.parse("android.resource://" + getPackageName() + "/raw/song_gcm"))
				.setContentIntent(contentIntent).setAutoCancel(true);
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.build());

		// Called after notify so the device stays awake until the notification has been posted.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}
}
