/*
 * Runs as a foreground service that records GPS fixes for the current booking, adds up trip
 * distance and waiting time, and uploads the stored fixes in batches. onCreate loads the driver,
 * opens a hidden WebView whose page calls WebAppInterface.showRealTime for cancellations and
 * messages, starts a one-second timer and connects the fused location client. onStartCommand then
 * loads the trip status, the booking, the saved totals and the prefs editor, and the chronometer
 * and location callbacks depend on these. Each accepted fix from onLocationChanged goes through
 * saveLocationDB into local storage, and after 30 accepted fixes SendDataToServer posts them.
 * Status, booking id and totals are shared with the rest of the app through SharedPreferences, and
 * the static flag tells the timers whether the vehicle is stopped, so that the chronometer counts
 * waiting seconds.
 */
package com.daltavel.citytaxisoftwareLite.Activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Chronometer;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.daltavel.citytaxisoftwareLite.Gcm.AlarmReceiver;
import com.daltavel.citytaxisoftwareLite.R;
import com.daltavel.citytaxisoftwareLite.Utils.Utils;
import com.daltavel.citytaxisoftwareLite.dataaccess.BookingLocalDao;
import com.daltavel.citytaxisoftwareLite.dataaccess.DriverInfoDAO;
import com.daltavel.citytaxisoftwareLite.dataaccess.GetNotification;
import com.daltavel.citytaxisoftwareLite.dataaccess.LocationData;
import com.daltavel.citytaxisoftwareLite.dataaccess.UserLocalDAO;
import com.daltavel.citytaxisoftwareLite.models.BookingDataModel;
import com.daltavel.citytaxisoftwareLite.models.DriverInfoModel;
import com.daltavel.citytaxisoftwareLite.models.DriverProfileModel;
import com.daltavel.citytaxisoftwareLite.models.LocationModel;
import com.daltavel.citytaxisoftwareLite.models.ResultModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class AndroidLocationServices extends Service implements LocationListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {
	// flag=1 means vehicle stopped;
	// flag =0 means vehicle moving;
	private static float DISPLACEMENT = 0;
	/**
	 * These tuning values are static, so they last across service instances in the same process.
	 * The intervals and DISPLACEMENT only reach the fused client when createLocationRequest builds
	 * a new request.
	 */
	private static int UPDATE_INTERVAL = 0;
	private static int FATEST_INTERVAL = 0;
	private static float displacmentFromServerSide = 0;
	/**
	 * Accuracy limit in metres for accepting a fix. 21 is the fallback that is restored when the
	 * server answers with status 0.
	 */
	private static int accuracyReturnFromServerSide = 21;
	private static int countWatingTime = 0;
	/**
	 * Waiting seconds counted by the chronometer listener. onStartCommand restores the value from
	 * OldWatinTimeBg, and every tick writes it back, so the total survives a restart.
	 */
	private static int count = 0;
	/**
	 * Set from fix speed in onLocationChanged and by the grace countdown's onFinish. The
	 * one-second timers read it to decide whether to start or stop the chronometer.
	 */
	private static int flag = 0;
	/**
	 * Grace minutes parsed from the GlobalStatus "grace" string. When that string is empty, the
	 * previous value stays.
	 */
	private static int gracePeriod = 0;
	private static String grace;
	private static String gracePeriodT = "";
	/**
	 * Static, so a countdown started by one onStartCommand can be cancelled by a later call once
	 * the status reaches 3.
	 */
	private static CountDownTimer countTimer;

	/**
	 * Retry timer created in onConnectionFailed. The next location fix and onUnbind cancel it.
	 */
	Timer timer;
	GoogleApiClient mGoogleApiClient;
	LocationRequest mLocationRequest;
	Context context;
	Handler handler;
	int bookingId = 0;
	/**
	 * Timer and task created by timer(). They are static so that onDestroy can cancel them.
	 */
	private static Timer timer1;
	private static TimerTask dosaveLocationTask;
	String currentRunningActivityName;
	/**
	 * The last accepted fix. Distances and the acceptance test are measured from it, and a
	 * rejected fix does not replace it.
	 */
	private Location mLastLocation = null;
	String status = "1";
	String pickupDateTime = "";
	/**
	 * Accepted fixes since the last upload attempt. When it reaches 30 and the network is up, an
	 * upload starts and the count goes back to 0.
	 */
	int noOfLatLongInDb = 0;
	/**
	 * Becomes 1 when the background work of an upload starts. onDestroy then cancels sd.
	 */
	int asyTaskStatus = 0;
	int canFlag = 0;
	int onPickupTemp = 0;
	/**
	 * Consecutive moving fixes that failed the acceptance test. Above 101, the next moving fix
	 * with accuracy under 90 is accepted whatever the accuracy limit.
	 */
	int locationKmCount = 0;
	int accuracyCoun = 0;
	/**
	 * Time of the last saved fix. Together with dateForLatlngSecond it gives the elapsed time that
	 * bounds a believable jump.
	 */
	long dateForLatlngFirst = System.currentTimeMillis();
	long dateForLatlngSecond;
	/**
	 * Running trip distance in km. It is restored from OldStartKmBg and grows with each accepted
	 * fix while the status is 3.
	 */
	private Float startKM = 0.0f;
	int bookingTemp;
	int counterBroadcast;
	TimerTask dosaveLocationTaskGross;
	Timer timerGross = null;
	/**
	 * PNR read from GlobalStatus in onCreate and sent with every upload.
	 */
	String PNR = "";
	private SharedPreferences myPrefs;
	private BookingDataModel bdmWaitingTime = null;
	private BookingDataModel bdmKMManage = null;
	/**
	 * BroadCastVal holds CastVal and BroadCount. onCreate resets both to 0, and a Cancel command
	 * sets BroadCount to 1, so only the first matching cancellation per service creation opens the
	 * dashboard.
	 */
	private SharedPreferences broadCastPref;
	private SharedPreferences.Editor editorBrod;
	/**
	 * Used as a one-second tick source. Its listener does the counting of waiting time.
	 */
	private static Chronometer mChronometer;
	SharedPreferences spPref;
	private SharedPreferences.Editor editorWait;
	/**
	 * Booking loaded in onStartCommand. The tick listener and the km update read its night start
	 * and end times from it.
	 */
	BookingDataModel bdm = null;
	ActivityManager am = null;

	private SharedPreferences globalStatus;
	private SharedPreferences insPref;
	String broadcastBookinGIdValues = "0";
	String cancelBooking = "";
	String brdBookingId = "";
	String brdPickUpAdd = "";
	/**
	 * statuss is the trip status as WebAppInterface sees it, while status drives tracking. Both
	 * come from GlobalStatus "Status", but with defaults 11 and 0.
	 */
	String statuss = "0";
	int globalstatusVal = 0;
	String nghtStartTime = "0";
	String nghtEndTime = "0";

	String DriverName, driverid;
	WebView webview;

	/**
	 * Sets up everything that lasts for the service's lifetime: prefs, driver identity, the hidden
	 * real-time page, the chronometer and its listener, the one-second timer, the alarm and the
	 * location client. Work that depends on the current trip waits for onStartCommand.
	 */
	@Override
	public void onCreate() {
		
		context = this;
		globalStatus = getSharedPreferences("GlobalStatus", MODE_PRIVATE);
		globalstatusVal = globalStatus.getInt("Status", 11);
		statuss = String.valueOf(globalstatusVal);
		broadCastPref = getSharedPreferences("BroadCastVal", MODE_PRIVATE);
		editorBrod = broadCastPref.edit();
		// Resetting both counters re-arms the Cancel handling in WebAppInterface for this service
		// instance.
		editorBrod.putInt("CastVal", 0).commit();
		editorBrod.putInt("BroadCount", 0).commit();

		UserLocalDAO did = new UserLocalDAO(context);
		DriverProfileModel di = did.getUserInfo();
		DriverName = di.getName();
		driverid = di.getDriverID();
		// The WebView is not added to any layout. It only keeps the real-time page loaded so that
		// its script can call the "Android" interface.
		webview = new WebView(this);

		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.addJavascriptInterface(new WebAppInterface(this), "Android");

		String url = Utils.domainNameWebView(context) + "DriverAppsConnectRealTime.aspx?Runnning=1&DriverName="
				+ DriverName + "&DriverId=" + driverid;
		webview.loadUrl(url);

		webview.setVisibility(View.INVISIBLE);
		if (timerGross != null) {
			timerGross.cancel();
		}
		// The chronometer has to exist before timer() at the end of onCreate starts driving it.
		mChronometer = new Chronometer(this);
		myPrefs = this.getSharedPreferences("myPrefs", MODE_PRIVATE);
		bookingId = myPrefs.getInt("bookingid", 0);

		// Each tick adds one waiting second to the booking's day or night total, depending on the
		// current HH:mm. The listener uses editorWait and bdm, which are assigned only in
		// onStartCommand.
		mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

			public void onChronometerTick(Chronometer chronometer) {

				count = count + 1;
				editorWait.putInt("OldWatinTimeBg", count).commit();

				BookingLocalDao bldWaiting = new BookingLocalDao(context);
				bdmWaitingTime = bldWaiting.getBooking(bookingId);

				LocationData locationData = new LocationData(context);
				Calendar c = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("HH:mm");
				String formattedDate = df.format(c.getTime());
				Date ngtStartTimeSer = null;
				Date ngtEndTimeSer = null;
				Date currentTime = null;
				try {
					currentTime = df.parse(formattedDate);
					ngtStartTimeSer = df.parse(bdm.getNightStartTime() != null && !bdm.getNightStartTime().equalsIgnoreCase("") ? bdm.getNightStartTime() : "00:00");
					ngtEndTimeSer = df.parse(bdm.getNightEndTime() != null && !bdm.getNightEndTime().equalsIgnoreCase("") ? bdm.getNightEndTime() : "00:00");
					int countDayWating = 0;
					int countNghtWating = 0;
					// Times are compared as HH:mm only. With night 00:00–06:00, 03:15 is neither
					// before the start nor after the end, so it counts as night. With both
					// defaults at 00:00, 10:00 is after the end, so it counts as day.
					if (currentTime.before(ngtStartTimeSer) || currentTime.after(ngtEndTimeSer)) {
						if (bdmWaitingTime.getWaitingTime() != null
								&& !bdmWaitingTime.getWaitingTime().trim().equalsIgnoreCase("")) {
							// When the stored day waiting time is empty, countDayWating stays 0
							// and 0 is what gets written.
							countDayWating = Integer.parseInt(bdmWaitingTime.getWaitingTime());
							countDayWating = countDayWating + 1;
						}
						locationData.updateWaitingTime(String.valueOf(bdm.getBookingId()),
								String.valueOf(countDayWating));

					} else {
						if (bdmWaitingTime.getNghtWaitngTime() != null
								&& !bdmWaitingTime.getNghtWaitngTime().trim().equalsIgnoreCase("")) {
							countNghtWating = Integer.parseInt(bdmWaitingTime.getNghtWaitngTime());
							countNghtWating = countNghtWating + 1;
						}
						locationData.updateNghtWaitingTime(String.valueOf(bdm.getBookingId()),
								String.valueOf(countNghtWating));
					}
				} catch (ParseException e) {
				}
			}
		});

		try {

			globalStatus = this.getSharedPreferences("GlobalStatus", MODE_PRIVATE);
			PNR = globalStatus.getString("PNR", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The one-second timer starts here. It can only start the chronometer once onStartCommand
		// has set status to 3 and a fix has set flag to 1.
		timer();
		AlarmReceiver alarm = new AlarmReceiver();
		alarm.SetAlarm(this);
		// Builds the request from the current static intervals and displacement, then connects.
		// onConnected then starts the updates.
		createLocationRequest();

		// The accuracy and displacement settings are fetched only when a network is present.
		// Otherwise the static defaults of 21 and 0 stay in force.
		if (Utils.isNetworkAvailable(this)) {
			try {
				UserLocalDAO uldao = new UserLocalDAO(this);
				String driverID = uldao.getUserInfo().getDriverID();
				String method = "sendLatLng";
				if (driverID != null) {
					GetAcuuracyFromServer accuracyFromServerSide = new GetAcuuracyFromServer();
					accuracyFromServerSide.execute(method,driverID);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called on every start. It settles the trip status, loads the booking, arms or cancels the
	 * pickup grace countdown and restores the saved km and waiting totals. Any exception inside
	 * the try is swallowed, so later steps such as setting editorWait may be skipped. The service
	 * is always moved to the foreground before the default start result is returned.
	 */
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		try {
			Bundle extras = intent == null ? null : intent.getExtras();
			if (extras != null) {

				status = intent.getStringExtra("status");
				gracePeriodT = intent.getStringExtra("gracePeriodT");

			}
			if (timerGross != null) {
				timerGross.cancel();
			}

			globalStatus = this.getSharedPreferences("GlobalStatus", MODE_PRIVATE);

			if (globalStatus != null) {
				// The stored GlobalStatus value replaces any status passed in the intent extras,
				// with 0 when none is stored.
				status = String.valueOf(globalStatus.getInt("Status", 0));
			}
			if (status == null) {
				status = "1";
			}
			bdm = new BookingDataModel();
			BookingLocalDao bdl = new BookingLocalDao(context);

			bookingId = myPrefs.getInt("bookingid", 0); // read at each start: a trip may begin after onCreate
			bdm = bdl.getBooking(bookingId);

			// Grace path. It runs only when the start intent carries gracePeriodT
			// "checkGraceTime". An empty or unparsable pickupDateTime ends in the ParseException
			// catch, and then no countdown is set.
			if (gracePeriodT != null && gracePeriodT.equalsIgnoreCase("checkGraceTime")) {

				pickupDateTime = String.valueOf(globalStatus.getString("pickupDateTime", ""));
				grace = String.valueOf(globalStatus.getString("grace", ""));
				long date = System.currentTimeMillis();
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
				String currentDate = sdf.format(date);
				if (grace != null && !grace.trim().equalsIgnoreCase("")) {
					gracePeriod = Integer.parseInt(grace);
				}
				try {
					// diff is pickup time minus now, in whole minutes, so a pickup still ahead
					// gives a positive value.
					int diff = minutesDiff(GetItemDate(currentDate), GetItemDate(pickupDateTime));
					Log.i("tag", "Time difference " + diff);
					if (diff < 0) {
						Toast.makeText(this, "You are late waiting time start on board.", Toast.LENGTH_SHORT).show();
					} else {

						if (status != null && status.equalsIgnoreCase("2")) {

							long withGrace = gracePeriod + diff;

							withGrace = withGrace * 60;

							// The countdown lasts the minutes to pickup plus the grace minutes.
							// For example, pickup 10:30, now 10:20 and grace 5 give 15 minutes,
							// that is 900 s or 900000 ms. When it ends, the vehicle is marked
							// stopped and timerGross starts counting waiting time.
							countTimer = new CountDownTimer((1000 * withGrace), 1000) {
								public void onTick(long millisUntilFinished) {

								}

								public void onFinish() {

									flag = 1;

									timerGross();
								}
							};
							countTimer.start();

						}
					}

				} catch (ParseException e) {
				}

			}

			// Once the trip is on board (status 3), the pickup grace countdown is no longer
			// needed.
			if (status != null && status.equalsIgnoreCase("3")) {
				if (countTimer != null) {
					countTimer.cancel();
				}
			}

			// Restores the distance and waiting totals that were saved to OldWaitAndKm, so a
			// restarted service continues from them.
			spPref = getSharedPreferences("OldWaitAndKm", MODE_PRIVATE);
			editorWait = spPref.edit();
			float startKmm = spPref.getFloat("OldStartKmBg", 0);
			startKM = startKmm;
			int waitingTimeBg = spPref.getInt("OldWatinTimeBg", 0);
			count = waitingTimeBg;

		} catch (Exception e) {

		}

		// Promotes the service to the foreground with an ongoing notification.
		keepServiceAlive();
		return super.onStartCommand(intent, flags, startId);
	}

	private boolean isGooglePlayServicesAvailable() {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		if (ConnectionResult.SUCCESS == status) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Fires after mGoogleApiClient.connect() succeeds. The IllegalStateException guard covers a
	 * client that is no longer connected.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		try {
			startLocationUpdates();
		} catch (IllegalStateException e) {
		}
	}

	protected void startLocationUpdates() {
		try {
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
		} catch (IllegalStateException e) {
		}
	}

	/**
	 * Filters each fused-location fix and stores the accepted ones. A fix is accepted only while
	 * moving at 1 m/s or more, with accuracy under 90, and it must pass the accuracy limit, a
	 * plausible distance or the rejection-count escape. During a trip (status 3) each accepted fix
	 * adds its distance to the day or night km and to startKM. The first fix only sets the
	 * baseline, and every 30 accepted fixes trigger an upload.
	 */
	@Override
	public void onLocationChanged(final Location location) {

		// Briefly hold a CPU wake lock while the alarm is re-armed
		try {
			// The partial wake lock keeps the CPU awake only while AlarmReceiver re-arms its
			// alarm, then it is released.
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "gps_service");
			cpuWakeLock.acquire();
			AlarmReceiver alarm = new AlarmReceiver();
			alarm.SetAlarm(this);
			if (cpuWakeLock.isHeld()) {
				cpuWakeLock.release();
			}
		} catch (Exception e) {
		}
		// A fix arriving means the client is working, so the reconnect timer from
		// onConnectionFailed is stopped.
		if (timer != null) {
			timer.cancel();
		}
		// A speed of exactly 0.1 m/s leaves flag as it was.
		if (location.getSpeed() < 0.1) {
			flag = 1;
		} else if (location.getSpeed() > 0.1) {
			flag = 0;
		}
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String accuracyBroadCast = preferences.getString("accuracy", "");
        String displacementBroadCast = preferences.getString("displacement", "");
		// Truncated to a whole number, so 0.9 m/s becomes 0 and the later comparisons with 0.15
		// and 0.3 need at least 1 m/s.
		int speedOfMap = (int) location.getSpeed();
		
		globalStatus = this.getSharedPreferences("GlobalStatus", MODE_PRIVATE);
		// Status and booking id are read again on each fix, so trip changes made elsewhere in the
		// app apply at once.
		status = String.valueOf(globalStatus.getInt("Status", 0));
		myPrefs = this.getSharedPreferences("myPrefs", MODE_PRIVATE);
		bookingId = myPrefs.getInt("bookingid", 0);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentDateandTime = sdf.format(new Date());
		String time = String.valueOf(location.getTime());

		dateForLatlngSecond = System.currentTimeMillis();
		long differanceInDate = dateForLatlngSecond - dateForLatlngFirst;
		// Upper bound on a believable jump since the last saved fix, assuming 48 m per second. For
		// example, 5 s elapsed allows 240 m.
		long expectedMyKm = (differanceInDate / 1000) * 48; // 48 meters in
															// second;

		if (location.hasSpeed() && mLastLocation != null && speedOfMap > 0.15) {

			// Reached only for a moving fix once a baseline exists. Zeroing the intervals has
			// effect only when createLocationRequest runs again.
			UPDATE_INTERVAL = 0;
			FATEST_INTERVAL = 0;

			// Settings stored in the default prefs override the server values. When either one is
			// empty, the displacement falls back to the server's.
			if(displacementBroadCast != null && accuracyBroadCast != null){
				if (!displacementBroadCast.equalsIgnoreCase("")
					&& !accuracyBroadCast.equalsIgnoreCase("")) {
					try {
						DISPLACEMENT = Float.parseFloat(displacementBroadCast);
						accuracyReturnFromServerSide = Integer.parseInt(accuracyBroadCast);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
						DISPLACEMENT = displacmentFromServerSide;
				}
		     }
			if (mLastLocation != null && location.hasAccuracy()) {
				// Fixes with accuracy of 90 or more are dropped without changing locationKmCount.
				if (location.getAccuracy() < 90) {

					accuracyCoun = 0;
					float distanceChecker = mLastLocation.distanceTo(location);
					// Accept when the fix is accurate enough, or when the jump from the last
					// accepted fix is shorter than expectedMyKm, or after more than 101
					// rejections. For example, accuracy 35 with limit 21 fails the first test, but
					// a 200 m jump after 5 s (limit 240 m) passes the second.
					if ((location.hasAccuracy() && (location.getAccuracy() <= accuracyReturnFromServerSide) && speedOfMap > 0.3)
							|| (expectedMyKm > distanceChecker && speedOfMap > 0.3)
							|| (locationKmCount > 101 && speedOfMap > 0.3)) {
						if (speedOfMap > 0.1) {
							// Movement stops the waiting-time chronometer, and the next timer tick
							// confirms this from flag.
							mChronometer.stop();
						} else {
							flag = 1;
						}
						locationKmCount = 0;

						float distance = mLastLocation.distanceTo(location);
						String lat = String.valueOf(location.getLatitude());
						String lng = String.valueOf(location.getLongitude());
						// "%2f" means a minimum width of 2 and six decimals, such as "12.345678".
						String dist = String.format("%2f", distance);
						String speed = String.valueOf(location.getSpeed());
						String accuracy = String.valueOf(location.getAccuracy());
						String altitude = String.valueOf(location.getAltitude());
						String bearing = String.valueOf(location.getBearing());
						String extra = "0";
						String provider = String.valueOf(location.getProvider());

						// Restarts the elapsed-time base for the next plausibility check.
						dateForLatlngFirst = System.currentTimeMillis();
						saveLocationDB(lat, lng, dist, currentDateandTime, 0, speed, accuracy, altitude, bearing, extra,
								provider, time);

						mLastLocation = location;

						// Distance counts toward fares only when the trip is on board.
						if (status.equalsIgnoreCase("3")) {
							BookingLocalDao bldKmManage = new BookingLocalDao(context);
							bdmKMManage = bldKmManage.getBooking(bookingId);
							LocationData locationDataKM = new LocationData(context);
							Calendar c = Calendar.getInstance();
							SimpleDateFormat df = new SimpleDateFormat("HH:mm");
							String formattedDate = df.format(c.getTime());
							Date ngtStartTimeSer = null;
							Date ngtEndTimeSer = null;
							Date currentTime = null;

							try {

								if (bdm.getNightStartTime() != null && !bdm.getNightStartTime().equalsIgnoreCase("")) {
									nghtStartTime = bdm.getNightStartTime();
								} else {
									nghtStartTime = "00:00";
								}
								if (bdm.getNightEndTime() != null && !bdm.getNightEndTime().equalsIgnoreCase("")) {
									nghtEndTime = bdm.getNightEndTime();
								} else {
									nghtEndTime = "00:00";
								}
								currentTime = df.parse(formattedDate);
								ngtStartTimeSer = df.parse(nghtStartTime);
								ngtEndTimeSer = df.parse(nghtEndTime);
								Float totalDayKm = Float.valueOf(bdmKMManage.getEndkm()); // the total this fix does not add to stays as stored
								Float totalNghtKm = Float.valueOf(bdmKMManage.getNightEndKm());

								// distance is in meters, stored totals are in kilometers

								if (bdmKMManage.getIsNightTariffAvailable().equalsIgnoreCase("1")) {

									// Uses the same HH:mm day or night test as the waiting-time
									// listener. When no night tariff applies, all distance goes to
									// the day total.
									if (currentTime.before(ngtStartTimeSer) || currentTime.after(ngtEndTimeSer)) {

										if (bdmKMManage.getEndkm() != null
												&& !(bdmKMManage.getEndkm().trim().equalsIgnoreCase(""))) {
											// The fix distance is in metres and is added in km.
											// For example, a stored day km of "4.2" plus 350 m
											// gives 4.55.
											totalDayKm = Float.parseFloat(bdmKMManage.getEndkm())
													+ (distance / 1000);
										}
									} else {

										if (bdmKMManage.getNightEndKm() != null
												&& !(bdmKMManage.getNightEndKm().trim().equalsIgnoreCase(""))) {
											totalNghtKm = Float.parseFloat(bdmKMManage.getNightEndKm())
													+ (distance / 1000);
										}
									}
								} else {
									if (bdmKMManage.getEndkm() != null
											&& !bdmKMManage.getEndkm().trim().equalsIgnoreCase("")) {
										totalDayKm = Float.parseFloat(bdmKMManage.getEndkm())
												+ (distance / 1000);
									}
								}

								locationDataKM.updatDayNghtKM(String.valueOf(bdm.getBookingId()),
										String.valueOf(totalDayKm), String.valueOf(totalNghtKm));
							} catch (ParseException e) {
							}

							try {
								if (startKM != null) {
									// The field keeps full precision, while the saved copy is
									// rounded to one decimal. For example, 4.26 km is stored as
									// 4.3.
									startKM = startKM + (distance / 1000);
								} else {
									startKM = 0.0f + (distance / 1000);
								}

								String reading = String.format("%.1f", startKM);
								editorWait.putFloat("OldStartKmBg", Float.parseFloat(reading)).commit();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Counted only for accepted fixes, so stationary or rejected fixes never
						// bring an upload closer.
						noOfLatLongInDb++;

					} else {
						// Counts the rejection, which feeds the escape branch of the acceptance
						// test above.
						locationKmCount++;
					}
				}
			}
		} else if (mLastLocation == null) {
			// The first fix after start only sets the baseline and is stored with distance "0".
			// Later fixes that are not moving fast enough are neither stored nor made the
			// baseline.
			dateForLatlngFirst = System.currentTimeMillis();
			mLastLocation = location;
			String lat = String.valueOf(location.getLatitude());
			String lng = String.valueOf(location.getLongitude());
			String dist = "0";
			String speed = String.valueOf(location.getSpeed());
			String accuracy = String.valueOf(location.getAccuracy());
			String altitude = String.valueOf(location.getAltitude());
			String bearing = String.valueOf(location.getBearing());
			String extra = "0";
			String provider = String.valueOf(location.getProvider());
			if (lat != null && lng != null) {
				saveLocationDB(lat, lng, dist, currentDateandTime, 0, speed, accuracy, altitude, bearing, extra,
						provider, time);
			}
		}

		// Without a network the counter stays at 30 or more, so each later fix retries the upload.
		if (noOfLatLongInDb >= 30) {
			try {
				if (Utils.isNetworkAvailable(context)) {
					Toast.makeText(context,
							getResources().getString(R.string.app_name) + " is running in background",
							Toast.LENGTH_SHORT).show();
					noOfLatLongInDb = 0;
					sd = new SendDataToServer();
					sd.execute("sendLatLng", String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), "0");
				}
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Every second, starting after 3 s, builds a new request and client on the main thread. This
	 * goes on until a fix arrives or the service is unbound.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		handler = new Handler();
		timer = new Timer();
		TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						try {
							createLocationRequest();
						} catch (Exception e) {
						}
					}
				});
			}
		};
		timer.schedule(doAsynchronousTask, 3000, 1000);
	}

	/**
	 * Reconnects the same client. Location updates resume through onConnected.
	 */
	@Override
	public void onConnectionSuspended(int arg0) {
		mGoogleApiClient.connect();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * Returning null means the service cannot be bound. It is used only as a started service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Stops all three timers. Returning false means onRebind is not called for later binds.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		if (timerGross != null) {
			timerGross.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
		if (timer1 != null) {
			timer1.cancel();
		}
		return false;
	}

	@Override
	public void onRebind(Intent intent) {
	}

	/**
	 * Stops location updates and the one-second timer, and cancels an upload that was started. Any
	 * failure in the first group, such as a null timer, skips the rest of that group.
	 */
	@Override
	public void onDestroy() {
		try {
			if (timerGross != null) {
				timerGross.cancel();
			}
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
			dosaveLocationTask.cancel();
			timer1.cancel();
		} catch (Exception e) {

			e.printStackTrace();

		}

		if (asyTaskStatus == 1) {
			sd.cancel(true);
		}
	}

	// stores a location point locally until it is synced to the server
	private int saveLocationDB(String lat, String lng, String dist, String creationDate, int isSync, String speed,
			String accuracy, String altitude, String bearing, String extra, String provider, String time) {
		// New points are stored with isSync 0 and tagged with the current status and booking id.
		// SendDataToServer later selects them by booking id, and the result of
		// LocationData.addLocation is returned unchanged.
		LocationModel lm = new LocationModel();
		lm.setLat(lat);
		lm.setLng(lng);
		lm.setDist(dist);
		lm.setCreationDate(creationDate);
		lm.setIsSync(isSync);
		lm.setSpeed(speed);
		lm.setAccuracy(accuracy);
		lm.setAltitude(altitude);
		lm.setBearing(bearing);
		lm.setExtra(extra);
		lm.setProvider(provider);
		lm.setJourneyStatus(status);
		lm.setTime(time);
		lm.setBookingID(String.valueOf(bookingId));
		lm.setStartKM(String.valueOf(0));

		LocationData ld = new LocationData(context);
		int responce = ld.addLocation(lm);
		return responce;
	}

	/**
	 * Moves the service to the foreground with notification id 2. Tapping it opens SplashScreen in
	 * a fresh task.
	 */
	private void keepServiceAlive() {
		Intent notificationIntent = new Intent(this, SplashScreen.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		// setFlags replaces the flags, so only NEW_TASK and CLEAR_TASK take effect.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		Notification notification = new NotificationCompat.Builder(this).setContentText("Hello")
				.setContentIntent(pendingIntent).setSmallIcon(R.drawable.icon)
				.setContentTitle(getResources().getString(R.string.app_name))
				.setTicker(getResources().getString(R.string.app_name))
				.setContentText(getResources().getString(R.string.app_name) + " is running in background").build();
		startForeground(2, notification);
	}

	/**
	 * Fetches the accuracy limit and displacement for this driver. The execute parameters are not
	 * used, because the driver id is read again from local storage. Results are written to the
	 * static fields on the main thread in onPostExecute.
	 */
	private class GetAcuuracyFromServer extends AsyncTask<String, Void, DriverInfoModel> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected DriverInfoModel doInBackground(String... params) {
			DriverInfoModel responce = null;
			UserLocalDAO u = new UserLocalDAO(context);
			String driverId = u.getUserInfo().getDriverID();
			try {
				DriverInfoDAO didao = new DriverInfoDAO();
				responce = didao.accuracySetFromServerSide(Utils.domainServiceName(context), "1", driverId);
			} catch (Exception e) {
			}
			return responce;
		}

		@Override
		protected void onPostExecute(DriverInfoModel result) {

			if (result != null) {
				// With status 1, the accuracy comes from the status message, and the displacement
				// is always parsed. Status 0 restores the defaults of 21 and 0, and any other
				// status leaves the values as they were.
				if (result.getStatus() == 1) {
					String accuracy = result.getStatusMessage();
					String displacement = result.getDisplacement();
					if (accuracy != null && !accuracy.equalsIgnoreCase("")) {
						accuracyReturnFromServerSide = Integer.parseInt(accuracy);
					}
					displacmentFromServerSide = Float.parseFloat(displacement);

				} else if (result.getStatus() == 0) {
					displacmentFromServerSide = 0;
					accuracyReturnFromServerSide = 21;

				}
			}

		}
	}

	// sending data to server
	SendDataToServer sd;

	/**
	 * Uploads every locally stored fix of the current booking in one request. On a non-null reply
	 * it marks those fixes as synced and deletes the booking's tracked points. Only params[1], the
	 * latitude, is used from the arguments.
	 */
	private class SendDataToServer extends AsyncTask<String, Void, ResultModel> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ResultModel doInBackground(String... params) {
			ResultModel responce = null;
			try {
				asyTaskStatus = 1;
				String lat = params[1];

				String deviceId = Utils.getDeviceId(context);
				UserLocalDAO u = new UserLocalDAO(context);
				String driverId = u.getUserInfo().getDriverID();
				LocationData getDataFromLocal = new LocationData(context);
				JSONArray jsonLocations = getDataFromLocal.getJsonLocationLocal(String.valueOf(bookingId));
				AlarmReceiver alarm = new AlarmReceiver();
				alarm.SetAlarm(context);
				GetNotification getNotification = new GetNotification();
				// When no fixes are stored, nothing is posted and the null result skips the sync
				// step.
				if (jsonLocations.length() > 0) {
					responce = getNotification.postData(Utils.domainServiceName(context), deviceId, String.valueOf(0),
							String.valueOf(bookingId), driverId, PNR, status, "0", "0", lat, "0", "0", "0", "0", "1", "1",
							"0", "0", "0", jsonLocations, "0", Utils.domainName(context));
				}

			} catch (Exception e) {
				e.printStackTrace();
				responce = null;
			}
			return responce;
		}

		@Override
		protected void onPostExecute(ResultModel result) {

			// The alarm is re-armed both before the post and after it, whatever the outcome.
			AlarmReceiver alarm = new AlarmReceiver();
			alarm.SetAlarm(context);
			if (result != null) {

				LocationData ldd = new LocationData(context);
				ldd.markLocationAsSync(result);
				ldd.deleteBookingLocationOnSuccessfullTracking(String.valueOf(bookingId), result);

			}
		}
	}

	/**
	 * Every second, on the main thread, starts the chronometer while the trip is on board (status
	 * 3) and the vehicle is stopped, and stops it otherwise. Calling setBase each time restarts
	 * the displayed time but does not change the count kept by the tick listener.
	 */
	public void timer() {
		final Handler handler = new Handler();
		timer1 = new Timer();
		dosaveLocationTask = new TimerTask() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						try {
							countWatingTime = countWatingTime + 1;
							if (status.equalsIgnoreCase("3")) {
								if (flag == 1) {
									mChronometer.setBase(SystemClock.elapsedRealtime());
									mChronometer.start();
								} else {
									mChronometer.stop();
								}
							}

						} catch (Exception e) {
						}

					}
				});
			}
		};
		timer1.schedule(dosaveLocationTask, 0, 1000);
	}

	/**
	 * Same one-second loop as timer(), but for status 2, waiting at pickup. Only the grace
	 * countdown's onFinish starts it.
	 */
	public void timerGross() {

		final Handler handler1 = new Handler();
		timerGross = new Timer();
		dosaveLocationTaskGross = new TimerTask() {
			public void run() {
				handler1.post(new Runnable() {
					public void run() {
						try {
							countWatingTime = countWatingTime + 1;
							if (status.equalsIgnoreCase("2")) {
								if (flag == 1) {
									mChronometer.setBase(SystemClock.elapsedRealtime());
									mChronometer.start();
								} else {
									mChronometer.stop();
								}
							}

						} catch (Exception e) {
						}

					}
				});
			}
		};
		timerGross.schedule(dosaveLocationTaskGross, 0, 1000);
	}

	/**
	 * Parses "dd/MM/yyyy HH:mm" in the default time zone. A java.text.ParseException from parse is
	 * passed on to the caller, as declared.
	 */
	public Date GetItemDate(String date) throws ParseException {
		Date date1 = null;

		Calendar cal = Calendar.getInstance(TimeZone.getDefault());

		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");

		format.setCalendar(cal);

		try {
			date1 = format.parse(date);
		} catch (android.net.ParseException e) {
		}

		return date1;
	}

	/**
	 * Each time is truncated to whole minutes before subtracting, so 10:20:59 and 10:21:00 are 1
	 * minute apart. A null date gives 0.
	 */
	public int minutesDiff(Date earlierDate, Date laterDate) {
		if (earlierDate == null || laterDate == null)
			return 0;

		return (int) ((laterDate.getTime() / 60000) - (earlierDate.getTime() / 60000));
	}

	/**
	 * Posts a notification with the app's raw song_gcm sound that opens MY_CLASS with the message
	 * and time.
	 */
	private void addNotification(String title, String msg, Class<?> MY_CLASS) {
		// Defining Alert Sound
		Uri alarmSound = Uri.parse("android.resource://" + getPackageName() + "/raw/song_gcm");

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon)
				.setContentTitle(title).setContentText(msg).setSound(alarmSound); // Setting
																					// Sound

		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		String currentDateandTime = sdf.format(new Date());

		Intent notificationIntent = new Intent(this, MY_CLASS);
		notificationIntent.putExtra("msg", msg);
		notificationIntent.putExtra("time", currentDateandTime);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(contentIntent);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 0 and request code 0 are fixed, so each new notification replaces the previous one,
		// and FLAG_UPDATE_CURRENT refreshes the extras of the existing PendingIntent.
		manager.notify(0, builder.build());

	}

	/**
	 * Does nothing when Google Play services are unavailable. Otherwise each call builds a new
	 * request and a new client, and the previous client reference is replaced.
	 */
	protected void createLocationRequest() {
		if (isGooglePlayServicesAvailable()) {
			mLocationRequest = new LocationRequest();
			mLocationRequest.setInterval(UPDATE_INTERVAL);
			mLocationRequest.setFastestInterval(FATEST_INTERVAL);
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
			mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
					.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
			try {
				mGoogleApiClient.connect();
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Bridge exposed to the real-time page as "Android". Its method runs on a WebView background
	 * thread, which is why the cancel handling starts its own thread and opens the dashboard from
	 * there.
	 */
	@SuppressLint("JavascriptInterface")
	public class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/** Handles real-time messages pushed by the web page */
		@JavascriptInterface
		public void showRealTime(String command) {
			// Commands are slash-separated: "Cancel/<bookingId>", "Message/<text>" and "Force
			// Booking/<x>/<bookingId>". Commands are handled only while a network is available.
			String[] commandParts = command.split("/");
			am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			// Stores the class name of the activity on top of the current task, or an empty string
			// when there is none.
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			currentRunningActivityName = taskInfo.isEmpty() ? "" : taskInfo.get(0).topActivity.getClassName();
			statuss = String.valueOf(globalStatus.getInt("Status", 11)); // read at each command: the trip status changes after onCreate

			String[] broadCastBookingId;

			if (Utils.isNetworkAvailable(mContext)) {

				if (commandParts[0].equals("Cancel")) {
					broadCastBookingId = command.split("/");
					// Showing notification on cancel booking
					addNotification(
							"Message", "BookingId : Current On-going Booking ID ("
									+ broadCastBookingId[1] + ") has been Cancelled",
							NotificationActivis.class);

					// For a non-empty id, the PNR and pickup address of the cancelled booking are
					// kept for the dashboard extras.
					if (broadCastBookingId[1] != null && !broadCastBookingId[1].trim().equalsIgnoreCase("")) {
						cancelBooking = broadCastBookingId[0];
						broadcastBookinGIdValues = broadCastBookingId[1];

						BookingLocalDao bdl = new BookingLocalDao(context);
						BookingDataModel bdm = bdl.getBooking(Integer.parseInt(broadcastBookinGIdValues)); // the cancelled booking, not the trip's
						brdBookingId = bdm.getPNR();
						brdPickUpAdd = bdm.getPickupAdd();
					}
					// Statuses 1 to 3 play the sound at once. The matching current booking also
					// loses its stored points and has its km and waiting totals reset. Other
					// statuses play the sound after the delay.
					if (statuss.equalsIgnoreCase("1") || statuss.equalsIgnoreCase("2")
							|| statuss.equalsIgnoreCase("3")) {
						MediaPlayer mPlayer = MediaPlayer.create(context, R.raw.cancelbooking);
						mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
						mPlayer.start();
						SharedPreferences myPrefs = context.getSharedPreferences("myPrefs", MODE_PRIVATE);
						int bookingId = myPrefs.getInt("bookingid", 0);
						// Compares the cancelled id with the current booking id as text, so "57"
						// matches only booking 57.
						if ((String.valueOf(bookingId)).trim()
								.equalsIgnoreCase(broadcastBookinGIdValues.trim())) {
							LocationData ldd = new LocationData(context);
							ldd.deleteBookingLocationOnResending(String.valueOf(broadcastBookinGIdValues));

							bookingTemp = broadCastPref.getInt("CastVal", 0);
							counterBroadcast = broadCastPref.getInt("BroadCount", 0);
							// The BroadCount gate lets only one cancellation open the dashboard
							// until onCreate resets it.
							if (bookingTemp == 0 && counterBroadcast == 0) {

								editorBrod.putInt("BroadCount", 1).commit();
								Thread mThread = new Thread() {
									@Override
									public void run() {
										try {
											// After a 1 s pause, the status is set back to 11, the
											// saved km and waiting totals are cleared and the
											// dashboard opens with the cancellation details.
											sleep(1000);

											SharedPreferences globalStatus = context.getSharedPreferences(
													"GlobalStatus", MODE_PRIVATE);
											globalStatus.edit().putInt("Status", 11).commit();

											if (brdBookingId != null) {

												SharedPreferences spPref = getSharedPreferences("OldWaitAndKm",
														MODE_PRIVATE);
												SharedPreferences.Editor editorWait = spPref.edit();
												editorWait.putFloat("OldStartKmBg", 0f).commit();
												editorWait.putInt("OldWatinTimeBg", 0).commit();
												Intent myintent = new Intent(context, UserDashboard.class);
												myintent.putExtra("driverid", driverid);
												myintent.putExtra("broadcastBookinGIdValues",
														broadcastBookinGIdValues);
												myintent.putExtra("cancelBooking", cancelBooking);
												myintent.putExtra("brdBookingId", brdBookingId);
												myintent.putExtra("brdPickUpAdd", brdPickUpAdd);
												myintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
												myintent.setFlags(
														Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
												context.startActivity(myintent);
											}
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								};
								mThread.start();

							}
						}
					} else {

						bookingTemp = broadCastPref.getInt("CastVal", 0);
						counterBroadcast = broadCastPref.getInt("BroadCount", 0);
						if (bookingTemp == 0 && counterBroadcast == 0) {

							editorBrod.putInt("BroadCount", 1).commit();
							Thread mThread = new Thread() {
								@Override
								public void run() {
									try {
										// Here the pause is 2 s, and the saved totals are left as
										// they are.
										sleep(2000);

										SharedPreferences globalStatus = context
												.getSharedPreferences("GlobalStatus", MODE_PRIVATE);
										globalStatus.edit().putInt("Status", 11).commit();
										MediaPlayer mPlayer = MediaPlayer.create(context, R.raw.cancelbooking);
										mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
											public void onCompletion(MediaPlayer mp) {
												mp.release();
											}
										});
										mPlayer.start();
										if (brdBookingId != null) {
											Intent myintent = new Intent(context, UserDashboard.class);
											myintent.putExtra("driverid", driverid);
											myintent.putExtra("broadcastBookinGIdValues",
													broadcastBookinGIdValues);
											myintent.putExtra("cancelBooking", cancelBooking);
											myintent.putExtra("brdBookingId", brdBookingId);
											myintent.putExtra("brdPickUpAdd", brdPickUpAdd);
											myintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
											myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_CLEAR_TASK);
											context.startActivity(myintent);
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							};
							mThread.start();

						}
					}
				} else if (commandParts[0].equals("Message")) {
					// Only the second part is shown, so "Message/Go to A/B" shows "Go to A".
					String[] message = command.split("/");

					addNotification("Message", message[1], NotificationActivis.class);
				} else if (commandParts[0].equals("Force Booking")) {
					// The booking id is read from the third part, so a Force Booking command needs
					// at least three parts.
					String[] forcedispatch = command.split("/");

					addNotification("New booking dispatch successfully",
							"BookingId : " + forcedispatch[2] + " dispatch successfully", NotificationActivis.class);
				}
			}

		}
	}
}
