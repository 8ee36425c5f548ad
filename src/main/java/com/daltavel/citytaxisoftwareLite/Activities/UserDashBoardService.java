/*
 * Keeps a driver's device reporting to a server as an Android foreground service: onCreate builds
 * a fused location request and Play services client, onLocationChanged counts accurate location
 * updates and uploads some of them through SendUserLocationtoServer, and onStartCommand reloads
 * the driver profile and opens an invisible WebView page. That page's script calls
 * WebAppInterface.showRealTime with slash-separated commands, which upload the location, open
 * broadcast, booking, message or dashboard screens, play sounds, post notifications, start push
 * registration, store settings or begin logout. Handlers share state through fields (latitude,
 * longitude, driverid, DriverName, booking ids, mgs) and through the SharedPreferences files
 * "GlobalStatus", "BroadCastVal", "myPrefs" and the default preferences. Most screen-opening
 * handlers hold back when the top activity is in a fixed list of class names or the stored status
 * is "1", "2" or "3".
 */
package com.daltavel.citytaxisoftwareLite.Activities;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationListener;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.daltavel.citytaxisoftwareLite.Gcm.AlarmReceiver;
import com.daltavel.citytaxisoftwareLite.R;
import com.daltavel.citytaxisoftwareLite.Utils.Utils;
import com.daltavel.citytaxisoftwareLite.dataaccess.BookingLocalDao;
import com.daltavel.citytaxisoftwareLite.dataaccess.DriverInfoDAO;
import com.daltavel.citytaxisoftwareLite.dataaccess.LocationData;
import com.daltavel.citytaxisoftwareLite.dataaccess.UserLocalDAO;
import com.daltavel.citytaxisoftwareLite.models.BookingDataModel;
import com.daltavel.citytaxisoftwareLite.models.DriverInfoModel;
import com.daltavel.citytaxisoftwareLite.models.DriverProfileModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

/**
 * Implements both the platform LocationListener and the Play services one, but
 * startLocationUpdates registers only with FusedLocationApi, so updates arrive through
 * onLocationChanged(Location); the platform provider callbacks below stay empty.
 */
public class UserDashBoardService extends Service implements
		LocationListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		com.google.android.gms.location.LocationListener {
	/**
	 * Backs the "BroadCastVal" file, whose "CastVal" and "BroadCount" keys are reset to 0 on each
	 * start command and then act as a once-only gate for the Cancel command.
	 */
	private SharedPreferences broadCastPref;
	private SharedPreferences.Editor editorBrod;
	int counterBroadcast;
	int bookingTemp;
	/**
	 * Backs the "GlobalStatus" file; its "Status" key is read with a default of 11 wherever it is
	 * read here, and the Cancel handler writes 11 back into it.
	 */
	private SharedPreferences globalStatus;
	WebView webview;
	String DriverName;
	String driverid;
	Context context;
	/**
	 * Stays 0 in this class, so onStartCommand always asks BookingLocalDao for booking 0.
	 */
	int bookingId = 0;
	String pickupDateTime = "";
	BookingDataModel bdm = null;
	private SendUserLocationtoServer sd = null;
	/**
	 * Latitude and longitude stay 0 until the first location update, and the Location and Logout
	 * commands send nothing while latitude is still 0.
	 */
	double latitude = 0;
	double longitude = 0;
	SharedPreferences spPref;
	/**
	 * Counts accurate location updates since the last upload; only onLocationChanged changes it.
	 */
	int flagCount = 0;
	String gcmRegId;
	private static TimerTask dosaveLocationTask;
	/**
	 * These three zeros feed createLocationRequest, so the request sets no minimum interval,
	 * fastest interval or displacement.
	 */
	private static float DISPLACEMENT = 0F;
	private static int UPDATE_INTERVAL = 0;
	int globalstatusVal = 0;
	private static int FATEST_INTERVAL = 0;
	private Location mLastLocation = null;
	public static Location mCurrentLocation;
	LocationRequest mLocationRequest;
	GoogleApiClient mGoogleApiClient;
	/**
	 * Holds the booking id taken from the second part of a BroadCast or Cancel command; it is
	 * passed to BroadCastActivity, UserDashboard and the broadcast availability query.
	 */
	String broadcastBookinGIdValues="0";
	String cancelBooking="";
	private GoogleCloudMessaging gcm;
	/**
	 * Filled from the second part of a GCMRegister command before GcmRegistrationTask runs.
	 */
	String GcmSenderId = "0";
	String vendorId = "0";
	String regId = "";
	String msg = "";
	String manufacturer = "";
	String model = "";
	String androidOS = "";
	String vendorCode;
	/**
	 * Once the Logout command sets this to "Logout", every later SendUserLocationtoServer result
	 * that is not null runs the logout sequence, whichever path started the upload.
	 */
	String mgs = "";
	String brdBookingId = "";
	String brdPickUpAdd = "";
	String currentRunningActivityName;
	String gcmRegistrationID;
	/**
	 * String copy of the stored status, compared against "1", "2" and "3"; showRealTime refreshes
	 * it before handling each command.
	 */
	String statuss="0";
	ActivityManager am = null;

	/**
	 * Runs once per service instance and must precede onStartCommand, because the handlers use
	 * context and the Google API client built here.
	 */
	@Override
	public void onCreate() {
		context=UserDashBoardService.this;
		AlarmReceiver alarm = new AlarmReceiver();
		// onLocationChanged calls this same AlarmReceiver method again on every update.
		alarm.SetAlarm(this);
		
		createLocationRequest();
		globalStatus = getSharedPreferences("GlobalStatus",
				Context.MODE_PRIVATE);
		// No stored "Status" key yields 11.
		globalstatusVal = globalStatus.getInt("Status", 11);
		statuss=String.valueOf(globalstatusVal);
		
	}
	
	/**
	 * Runs on every start request, so the foreground notification, counter reset, profile reload
	 * and WebView rebuild all repeat each time the service is started.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		BookingLocalDao bdl = new BookingLocalDao(context);
		bdm = bdl.getBooking(bookingId);
		keepServiceAlive();
		broadCastPref = getSharedPreferences("BroadCastVal",
                Context.MODE_PRIVATE);
        editorBrod = broadCastPref.edit();
        // Reopens the gate that the Cancel handler and the broadcast availability task close by
        // writing "BroadCount" as 1.
        editorBrod.putInt("CastVal", 0).commit();
        editorBrod.putInt("BroadCount", 0).commit();
		manufacturer = Build.MANUFACTURER;
		model = Build.MODEL;
		androidOS = Build.VERSION.RELEASE;
		UserLocalDAO did = new UserLocalDAO(context);
		DriverProfileModel di = did.getUserInfo();
		DriverName = di.getName();
		driverid = di.getDriverID();
		// Destroys the previous page first, so repeated start commands leave only one page calling
		// showRealTime.
		if (webview != null) {
			webview.destroy();
		}
		webview = new WebView(this);
		webview.getSettings().setJavaScriptEnabled(true);
		WebSettings settings = webview.getSettings();
		settings.setDomStorageEnabled(true);
		// Exposes the bridge to page script as the global object Android, so the page invokes
		// Android.showRealTime(command).
		webview.addJavascriptInterface(new WebAppInterface(this), "Android");
		// Uri.encode keeps special characters from breaking the query string; a name "Ann & Bo"
		// becomes "Ann%20%26%20Bo".
		String url = Utils.domainNameWebView(context)
				+ "DriverAppsConnectRealTime.aspx?DriverName=" + Uri.encode(DriverName)
				+ "&DriverId=" + Uri.encode(driverid);
		webview.loadUrl(url);
		// The WebView is never added to a layout here; it exists only to run the page's script.
		webview.setVisibility(View.INVISIBLE);

		return super.onStartCommand(intent, flags, startId);

	}

	/**
	 * Only ConnectionResult.SUCCESS counts; any other status makes createLocationRequest skip
	 * building the request and client, leaving mGoogleApiClient null.
	 */
	private boolean isGooglePlayServicesAvailable() {
		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getApplicationContext());
		if (ConnectionResult.SUCCESS == status) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Called after mGoogleApiClient.connect() succeeds; an IllegalStateException while registering
	 * is swallowed, and no retry follows.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		try {
			startLocationUpdates();
		} catch (IllegalStateException e) {
		}
	}
	

	/**
	 * Starting the location updates
	 * */
	protected void startLocationUpdates() {

		// Passing this service as the listener routes every update into onLocationChanged.
		try {
			LocationServices.FusedLocationApi.requestLocationUpdates(
					mGoogleApiClient, mLocationRequest, this);
		} catch (IllegalStateException e) {
		}
	}

	/**
	 * Runs on each fused update: it stores the coordinates, re-arms the alarm under a wake lock,
	 * then decides whether this update triggers an upload.
	 */
	@Override
	public void onLocationChanged(Location location) {

		latitude = location.getLatitude();
		longitude = location.getLongitude();

		try
		{
			// The partial wake lock covers only the alarm call and is released right after if
			// still held; any exception here is printed and the upload logic still runs.
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "gps_service");
			wl.acquire();
			AlarmReceiver alarm = new AlarmReceiver();
			alarm.SetAlarm(this);
			if(wl.isHeld()){
				wl.release();
			}
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		// The accuracy test reads the client's last known location, while the upload below sends
		// the location passed in.
		mLastLocation = LocationServices.FusedLocationApi
				.getLastLocation(mGoogleApiClient);
		// Only accurate fixes count; every 31st one is sent to the server
		if (mLastLocation != null && mLastLocation.getAccuracy() < 90) {
			// Trace: updates 1 to 30 raise flagCount from 0 to 30; update 31 finds 30, uploads and
			// resets, so the next upload comes at update 62.
			if (flagCount >= 30) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();

				try {
					globalStatus = getSharedPreferences("GlobalStatus",
		    				Context.MODE_PRIVATE);
		  		// Reads the status fresh at each upload, default 11; this local hides the field of
		  		// the same name.
		  		int globalstatusVal = globalStatus.getInt("Status", 11);
					
				// Order is latitude, longitude, status, but doInBackground uses only the status
				// and reads the coordinates from the fields.
				String param[] = {
						String.valueOf(location.getLatitude()),
						String.valueOf(location.getLongitude()),
						String.valueOf(globalstatusVal) };
				// Without a network no task starts, yet flagCount is still reset below, so that
				// update is dropped and counting restarts from 0.
				if (Utils.isNetworkAvailable(context)) {
					sd = new SendUserLocationtoServer();
					sd.execute(param);
				}
				flagCount = 0;
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				flagCount++;
			}
		}

	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {

	}

	/**
	 * Reconnecting makes onConnected run again, which registers for updates again.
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
	 * Returning null means clients can only start this service, not bind to it.
	 */
	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false tells the system not to call onRebind later.
		return false;
	}

	@Override
	public void onRebind(Intent intent) {

	}

	/**
	 * Removes updates, disconnects, cancels the timer task and destroys the WebView in one try
	 * block, so an exception in an early step skips the later ones and is only printed.
	 */
	@Override
	public void onDestroy() {
		try{
		LocationServices.FusedLocationApi.removeLocationUpdates(
				mGoogleApiClient, this);
		mGoogleApiClient.disconnect();
		if (dosaveLocationTask != null) {
			dosaveLocationTask.cancel();
		}
		webview.destroy();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Promotes the service to the foreground so the system treats it as user-visible; tapping the
	 * notification opens SplashScreen.
	 */
	private void keepServiceAlive() {
		Intent notificationIntent = new Intent(this, SplashScreen.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		// setFlags replaces rather than adds, so the intent carries only NEW_TASK and CLEAR_TASK.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		// The later setContentText replaces "Hello", so the notification reads "<app name> is
		// running in background".
		Notification notification = new NotificationCompat.Builder(this)
				.setContentText("Hello").setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(getResources().getString(R.string.app_name))
				.setTicker(getResources().getString(R.string.app_name))
				.setContentText(getResources().getString(R.string.app_name) + " is running in background")
				.build();
		// Id 2 differs from the id 0 used by addNotification, so command notifications never
		// replace this foreground one.
		startForeground(2, notification);
	}

	/**
	 * The request is built before connect() because onConnected uses mLocationRequest; connect
	 * returns at once, and the result arrives later through onConnected or onConnectionFailed.
	 */
	protected void createLocationRequest() {
		if (isGooglePlayServicesAvailable()) {
			mLocationRequest = new LocationRequest();
			mLocationRequest.setInterval(UPDATE_INTERVAL);
			mLocationRequest.setFastestInterval(FATEST_INTERVAL);
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			mLocationRequest.setSmallestDisplacement(DISPLACEMENT);

			// Create a new Google API Client with these settings
			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();
			try {
				mGoogleApiClient.connect();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Posts the driver's position and status to the server on a background thread; the reply
	 * matters only for deciding whether to log out.
	 */
	private class SendUserLocationtoServer extends
			AsyncTask<String, Void, DriverInfoModel> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected DriverInfoModel doInBackground(String... params) {
			DriverInfoModel responce = null;
			try {
				// Coordinates come from the fields at run time, so a newer update stored between
				// execute and doInBackground is what gets sent.
				String sta= params[2];
				String deviceid = Utils.getDeviceId(context);
				DriverInfoDAO dridao = new DriverInfoDAO();
				// Any exception leaves the response null, and onPostExecute then does nothing.
				responce = dridao.senDriverLocation(Utils
						.domainServiceName(context), "1", String
						.valueOf(Utils.orgIdSharedPreferences(context)),
						deviceid, driverid, DriverName,
						String.valueOf(latitude), String.valueOf(longitude),
						sta, "0", "0",
						"0",Utils.domainName(context));
			} catch (Exception e) {
				e.printStackTrace();

			}
			return responce;
		}

		@Override
		protected void onPostExecute(DriverInfoModel result) {
			if (result != null) {
				try {
					// Logout sequence: request HomeActivity in a new cleared task, wipe the
					// default preferences, delete the "ccrdb" database, then kill the process, so
					// no code after System.exit runs.
					if (mgs.trim().equalsIgnoreCase("Logout")) {
						Intent myintent = new Intent(
								context,
								HomeActivity.class);
						myintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						myintent .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						context.startActivity(myintent);
						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(context);
						SharedPreferences.Editor editor = prefs.edit();
						editor.clear();
						editor.commit();
						context.deleteDatabase("ccrdb");
						int pid = android.os.Process.myPid();
						android.os.Process.killProcess(pid);
						System.exit(0);
					}
					

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Bridge object handed to the WebView; the WebView calls its annotated method on its own
	 * background thread, not the main thread.
	 */
	public class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/** Handles a slash-separated command pushed by the real-time page */
		@JavascriptInterface
		public void showRealTime(String command) {
			// The first part selects the command; "Force Booking/57/AB12" splits into "Force
			// Booking", "57" and "AB12".
			String[] s = command.split("/");
			am=(ActivityManager)mContext.getSystemService(ACTIVITY_SERVICE); 
            // Reads the class name of the top activity; an empty task list gives "", which matches
            // no excluded name, so gated handlers go ahead.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            currentRunningActivityName = taskInfo.isEmpty() ? "" : taskInfo.get(0).topActivity.getClassName();
            statuss = String.valueOf(globalStatus.getInt("Status", 11)); // read at each command: the trip status changes after onCreate
            
			
			
			// With no network every command is ignored, including Message, Cancel and
			// Displacement, which make no request of their own.
			if (Utils.isNetworkAvailable(mContext)) {
				if (s[0].equals("Location")) {
					
					
						// Location command: uploads the stored position with the current status,
						// but only after a first location update has set latitude.
						String param[] = new String[3];
						globalStatus = getSharedPreferences("GlobalStatus", Context.MODE_PRIVATE);
	  		int globalstatusVal = globalStatus.getInt("Status", 11);
	  		if(latitude!=0)
	  		{
	  			param[0] = String.valueOf(latitude);
		  		  param[1] = String.valueOf(longitude);
			  		param[2] = String.valueOf(globalstatusVal);
			  			
						if (Utils.isNetworkAvailable(mContext)) {
							sd = new SendUserLocationtoServer();
							sd.execute(param);
						} else {
							Toast.makeText(mContext, "Network is Not available ?",
									Toast.LENGTH_SHORT).show();
						}
					
	  		}
	  		
				} else if (s[0].equals("BroadCast")) {
					
					// BroadCast goes ahead only when none of the seven listed activities is on top
					// and the status is not "1", "2" or "3"; two of the names are compared
					// ignoring case.
					if(!currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.BookingDetailPage") && !currentRunningActivityName.equalsIgnoreCase("com.daltavel.citytaxisoftwareLite.Activities.LocationDashboard") && !currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.TotalFare")
							&& !currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.StartTrip") && !currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.FinalResultActivity")
							&& !currentRunningActivityName.equalsIgnoreCase("com.daltavel.citytaxisoftwareLite.Activities.BroadCastActivity") && !currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.WebCreateBooking")
							&& !statuss.equalsIgnoreCase("1") && !statuss.equalsIgnoreCase("2") && !statuss.equalsIgnoreCase("3"))
					{
						// A missing or blank second part skips everything, including the sound.
						if(s.length > 1 && s[1]!=null && !s[1].trim().equalsIgnoreCase(""))
						{
							broadcastBookinGIdValues=s[1];
							final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
							SharedPreferences.Editor editor = preferences.edit();
							// Saved under "broadcastBookinGIdValues" in the default preferences,
							// the same key GetIsBroadcastAvailableAsyTAsk writes.
							editor.putString("broadcastBookinGIdValues",broadcastBookinGIdValues);
							editor.apply();
							
							if(broadcastBookinGIdValues!=null && !broadcastBookinGIdValues.equalsIgnoreCase(""))
							{
								Intent in=new Intent(context,BroadCastActivity.class);
								in.putExtra("DriverId",driverid);
								in.putExtra("broadcastBookinGIdValues",broadcastBookinGIdValues);
								in.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(in);
							}
						// The tone loops until the timer stops and releases it after 8000 ms; the
						// 1000 ms ticks do nothing.
						final MediaPlayer mPlayer = MediaPlayer.create(context,
						R.raw.song_noti);
						mPlayer.start(); 
						mPlayer.setLooping(true);
						new CountDownTimer(8000, 1000) {
					        
					        public void onTick(long millisUntilFinished) {
					        }

					        public void onFinish() {
					            mPlayer.stop(); 
				            mPlayer.release();
					            
					        }
					     }.start();
						}
					}
				} else if(s[0].equals("Logout")){
					// Logout checks only six activity names and not the status, unlike BroadCast.
					if(!currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.BookingDetailPage") && !currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.LocationDashboard") && !currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.TotalFare")
							&& !currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.StartTrip") && !currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.FinalResultActivity")
							 && !currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.WebCreateBooking"))
					{
					// Set before the upload so that its onPostExecute, or any later upload's, runs
					// the logout sequence.
					mgs="Logout";
					String param[]=new String[3];
					UserLocalDAO uldao=new UserLocalDAO(context);
					DriverProfileModel dpm=uldao.getUserInfo();
					DriverName=dpm.getName();
					driverid=dpm.getDriverID();
					globalStatus = context.getSharedPreferences("GlobalStatus", Context.MODE_PRIVATE);
					// The upload carries -100 instead of the stored status; with latitude still 0
					// nothing is sent now, and mgs waits for the next upload.
					int globalstatusVal=-100;
					if(latitude!=0)
					{
						
			  			param[0] = String.valueOf(latitude);
				  		  param[1] = String.valueOf(longitude);
					  		param[2] = String.valueOf(globalstatusVal);
					  			
								if (Utils.isNetworkAvailable(context)) {
									new SendUserLocationtoServer().execute(param);
								} else {
									Toast.makeText(context, "Network is Not available",
											Toast.LENGTH_SHORT).show();
								}
							
				  		}
					}
				}else if(s[0].equals("GCMRegister") && s.length > 1){
					String[] gcmValue=command.split("/");
					// gcm is assigned before register is called, so after the first attempt,
					// success or not, later commands skip registration and resend the current
					// regId.
					GcmSenderId=gcmValue[1];
					new GcmRegistrationTask().execute();
				}else if(s[0].equals("Force Booking") && s.length > 2){
					String[] forcedispatch=command.split("/");
					addNotification("New booking dispatch successfully", "BookingId : "+forcedispatch[2]+" dispatch successfully", NotificationActivis.class);
					if(!currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.BookingDetailPage") && !currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.LocationDashboard") && !currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.TotalFare")
							&& !currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.StartTrip") && !currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.FinalResultActivity")
							&& !currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.WebCreateBooking")
							&& !statuss.equalsIgnoreCase("1") && !statuss.equalsIgnoreCase("2") && !statuss.equalsIgnoreCase("3"))
					{
				if(forcedispatch[1]!=null) {
					final String bookingId = forcedispatch[1];
					try {

                        Intent myintent = new Intent(context, Booking.class);
						myintent.putExtra("broadBookingId", bookingId);
						myintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						context.startActivity(myintent);


					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Plays for 10000 ms; stop and release sit in a try so an error there is only
				// printed.
				final MediaPlayer mPlayer = MediaPlayer.create(context, R.raw.song_noti);
						mPlayer.start(); 
						mPlayer.setLooping(true);
						
						new CountDownTimer(10000, 1000) {
					        
					        public void onTick(long millisUntilFinished) {
					        } 

					        public void onFinish() {
					        	try {
									mPlayer.stop();
									mPlayer.release();
								} catch (Exception e) {
									e.printStackTrace();
								}
					        }
					     }.start();
					}
				}else if(s[0].equals("Message") && s.length > 1){
					// Text after a second slash is lost: "Message/Hi/there" shows only "Hi".
					String[] message=command.split("/");
					addNotification("Message", message[1], NotificationActivis.class);
					if(!currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.BookingDetailPage") && !currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.LocationDashboard") && !currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.TotalFare")
							&& !currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.StartTrip") && !currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.FinalResultActivity")
							&& !currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.WebCreateBooking")
							&& !statuss.equalsIgnoreCase("1") && !statuss.equalsIgnoreCase("2") && !statuss.equalsIgnoreCase("3"))
					{
					try {
						// This screen gets time as yyyy-MM-dd HH:mm:ss, while addNotification uses
						// dd-MM-yyyy HH:mm:ss.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						String currentDateandTime = sdf.format(new Date());
						
						Intent myintent = new Intent(
								context,
								NotificationActivis.class);
						myintent.putExtra("msg",message[1]);
						myintent.putExtra("time", currentDateandTime);
						myintent .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						myintent .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						context.startActivity(myintent);
					} catch (Exception e) {
						e.printStackTrace();
					}	
					}
				}else if(s[0].equals("Cancel") && s.length > 1){
					// The notification is posted whatever the status or top activity.
					String[] broadCastBookingId=command.split("/");
					addNotification("Message", "BookingId : Current On-going Booking ID ("+broadCastBookingId[1]+") has been Cancelled", NotificationActivis.class);
					if(broadCastBookingId[1]!=null && !broadCastBookingId[1].trim().equalsIgnoreCase(""))
					{
						
					// Always "Cancel", since the same split already matched it.
					cancelBooking=broadCastBookingId[0];
					broadcastBookinGIdValues=broadCastBookingId[1];
					BookingLocalDao bdl = new BookingLocalDao(context);
					try {
						// A non-numeric id such as "Cancel/abc" throws NumberFormatException,
						// which is caught, leaving brdBookingId and brdPickUpAdd at their previous
						// values.
						bdm = bdl.getBooking(Integer.parseInt(broadcastBookinGIdValues));
						brdBookingId=bdm.getPNR();
						brdPickUpAdd=bdm.getPickupAdd();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					}
					
					// Two paths: outside statuses "1", "2" and "3", reset and show the dashboard;
					// inside them, react only if the cancelled booking is the one stored in
					// myPrefs.
					if(!statuss.equalsIgnoreCase("1") && !statuss.equalsIgnoreCase("2") && !statuss.equalsIgnoreCase("3"))
					{
					bookingTemp = broadCastPref.getInt("CastVal", 0);
					counterBroadcast=broadCastPref.getInt("BroadCount", 0);
					// Only the first Cancel after a start command passes; writing "BroadCount" as
					// 1 closes the gate until onStartCommand reopens it.
					if(bookingTemp==0 && counterBroadcast==0)
					{
					editorBrod.putInt("BroadCount", 1).commit();
					 // After a 2000 ms pause the thread writes status 11, plays the cancel sound
					 // (released on completion) and opens UserDashboard with the ids.
					 Thread th=new Thread(){
							public void run(){
                               
		                         
								try {
									Thread.sleep(2000);
								SharedPreferences globalStatus = context
										.getSharedPreferences("GlobalStatus",
												Context.MODE_PRIVATE);
								globalStatus.edit().putInt("Status", 11).commit();
								final MediaPlayer mPlayer = MediaPlayer.create(context,
										R.raw.cancelbooking);
								mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									public void onCompletion(MediaPlayer mp) {
										mp.release();
									}
								});
								mPlayer.start(); 
								
									// brdBookingId starts as "", so this check fails only if
									// getPNR returned null.
									if (brdBookingId != null) {
										Intent myintent = new Intent(
												context,
												UserDashboard.class);
										myintent.putExtra("driverid",driverid);
										myintent.putExtra("broadcastBookinGIdValues",broadcastBookinGIdValues);
										myintent.putExtra("cancelBooking",cancelBooking);
										myintent.putExtra("brdBookingId",brdBookingId);
										myintent.putExtra("brdPickUpAdd",brdPickUpAdd);
										myintent .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
										myintent .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
										context.startActivity(myintent);
									}
									
								}catch(InterruptedException e)
								{
									e.printStackTrace();
								}
							}
						};
						
						th.start();
					}
					}
					else if(statuss.equalsIgnoreCase("1") || statuss.equalsIgnoreCase("2") || statuss.equalsIgnoreCase("3"))
					{
						// Loops the cancel sound and releases it after 10000 ms.
						final MediaPlayer mPlayer = MediaPlayer.create(context,
								R.raw.cancelbooking);
						mPlayer.start(); 
						mPlayer.setLooping(true);
						new CountDownTimer(10000, 1000) {

					        public void onTick(long millisUntilFinished) {
					        }

					        public void onFinish() {
					            mPlayer.release();
					        }
					     }.start();
						SharedPreferences myPrefs = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
						// Compares the stored int as text: myPrefs bookingid 57 matches
						// "Cancel/57" after trimming, while "Cancel/58" gets only the sound.
						if(String.valueOf(myPrefs.getInt("bookingid", 0)).trim().equalsIgnoreCase(broadcastBookinGIdValues.trim()))
						{
							LocationData ldd = new LocationData(context);
							// Clears stored locations for the cancelled booking before the gated
							// reset.
							ldd.deleteBookingLocationOnResending(broadcastBookinGIdValues);
							bookingTemp = broadCastPref.getInt("CastVal", 0);
							counterBroadcast=broadCastPref.getInt("BroadCount", 0);
							if(bookingTemp==0 && counterBroadcast==0)
							{
							editorBrod.putInt("BroadCount", 1).commit();
							 // Same as the other path but with a 1000 ms pause and no sound.
							 Thread th=new Thread(){
									public void run(){
		                               
				                         
										try {
											Thread.sleep(1000);
											SharedPreferences globalStatus = context
													.getSharedPreferences("GlobalStatus",
															Context.MODE_PRIVATE);
											globalStatus.edit().putInt("Status", 11).commit();
										
											
												if (brdBookingId != null) {
													Intent myintent = new Intent(
															context,
															UserDashboard.class);
													myintent.putExtra("driverid",driverid);
													myintent.putExtra("broadcastBookinGIdValues",broadcastBookinGIdValues);
													myintent.putExtra("cancelBooking",cancelBooking);
													myintent.putExtra("brdBookingId",brdBookingId);
													myintent.putExtra("brdPickUpAdd",brdPickUpAdd);
													myintent .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
													myintent .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
													context.startActivity(myintent);
												}
												
											}catch(InterruptedException e)
											{
												e.printStackTrace();
											}
									}
								};
								
								th.start();
							}
						}
					}
				}else if(s[0].equals("Displacement") && s.length > 2){
					String[] displacementParts=command.split("/");
					if(displacementParts[1]!=null && displacementParts[2]!=null) {
						final String accuracy = displacementParts[1];
						String displacement = displacementParts[2];
						if (displacement != null && accuracy != null) {
							final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("accuracy", accuracy);
							editor.putString("displacement", displacement);
							editor.apply();
						}
					}
				}
			}
		}
	}
	/**
	 * Registers with the sender id on a background thread, then hands the id to MobileRegGcm from
	 * onPostExecute.
	 */
	private class GcmRegistrationTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {

			try {

				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(context);
					regId = gcm.register(GcmSenderId);
					Log.d("in async task", "device registered");
					msg = "Device registered, registration ID=" + regId;
				}

			} catch (Exception ex) {
				msg = "Error :" + ex.getMessage();
			}
			// Returns regId whether or not registration ran, so a failed or skipped attempt passes
			// on the previous value, initially "".
			return regId;
			
		}

		@Override
		protected void onPostExecute(String result) {
			gcmRegId = result;
			try {
				
				// MobileRegGcm ignores this array and reads gcmRegId, manufacturer, model,
				// androidOS and driverid from the fields.
				String[] param = { "sendLatLng", vendorCode, gcmRegId,
						manufacturer, model, androidOS };
				if (Utils.isNetworkAvailable(context)) {
					MobileRegGcm mRegGcm = new MobileRegGcm();
					mRegGcm.execute(param);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
	/**
	 * Sends the push registration id and device details to the server and shows the server's
	 * message when it reports status 0.
	 */
	private class MobileRegGcm extends
			AsyncTask<String, Void, DriverInfoModel> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected DriverInfoModel doInBackground(String... params) {
			DriverInfoModel responce = null;
			try {
				
				
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				String version = pInfo.versionName;
				// Combines OS release and app version, for example "8.1.0 (2.3)".
				String androidVersion=androidOS+" ("+version+")";
				DriverInfoDAO didao = new DriverInfoDAO();
				responce = didao.gcmReg(
						"1", "",
						gcmRegId, manufacturer, model, androidVersion,driverid);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return responce;
		}

		@Override
		protected void onPostExecute(DriverInfoModel result) {

			if(result!=null)
			{
			if(result.getStatus()==1)
			{
				
			}
			else if(result.getStatus()==0){
				Toast.makeText(context, result.getStatusMessage(), Toast.LENGTH_LONG).show();
			}
			}
			

		}

	}
	/**
	 * Posts with id 0, so each call replaces the previous command notification;
	 * FLAG_UPDATE_CURRENT with request code 0 refreshes the extras so a tap shows the latest text.
	 */
	private void addNotification(String title, String msg, Class<?> cls) {
		// The sound is addressed as the raw resource song_gcm through an android.resource URI.
		Uri alarmSound = Uri.parse("android.resource://"
				+ getPackageName() + "/raw/song_gcm");
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.icon)
				.setContentTitle(title).setContentText(msg).setSound(alarmSound);

		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		String currentDateandTime = sdf.format(new Date());
		Intent notificationIntent = new Intent(this, NotificationActivis.class);
		notificationIntent.putExtra("msg", msg);
		notificationIntent.putExtra("time", currentDateandTime);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(contentIntent);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(0, builder.build());
	}
	/**
	 * Asks the server whether the stored broadcast booking is still available for this driver;
	 * status 1 closes the BroadCount gate, shows a toast and opens BroadCastActivity.
	 */
	private class GetIsBroadcastAvailableAsyTAsk extends AsyncTask<String, Void, DriverProfileModel> {
    	
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected DriverProfileModel doInBackground(String... params) {
            DriverProfileModel responce = null;
            try{
            	UserLocalDAO u=new UserLocalDAO(context);
           		DriverProfileModel dpm1=u.getUserInfo();
           		String driverId=dpm1.getDriverID();
                
                DriverInfoDAO didao=new DriverInfoDAO();
                responce= didao.getIsBroadcastAvailable(Utils.domainServiceName(context), String.valueOf(Utils.orgIdSharedPreferences(context)), driverId, broadcastBookinGIdValues);
               
            }catch(Exception e){
                e.printStackTrace();
            }

            return responce;
        }

        @Override
        protected void onPostExecute(DriverProfileModel result){
            if(result!=null){
                if(result.getStatus()==1){
            
                try
                {
					editorBrod.putInt("BroadCount", 1).commit();
					
                	Toast.makeText(context, "New Booking For You ", Toast.LENGTH_SHORT).show();
                	// A zero-length timer, so onFinish runs almost at once on the looper of the
                	// thread that created it.
                	new CountDownTimer(0, 0) {
  					        public void onTick(long millisUntilFinished) {
  					        }
  					        public void onFinish() {
  					        	final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
  								SharedPreferences.Editor editor = preferences.edit();
  								editor.putString("broadcastBookinGIdValues",broadcastBookinGIdValues);
  								editor.apply();
  					        	
  								if(broadcastBookinGIdValues!=null && !broadcastBookinGIdValues.equalsIgnoreCase(""))
  								{
  									Intent in=new Intent(context,BroadCastActivity.class);
  									in.putExtra("DriverId",driverid);
  									in.putExtra("broadcastBookinGIdValues",broadcastBookinGIdValues);
  									in.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
  									in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
  									startActivity(in);
  								}
  					        }
  					     }.start();
                }
                catch(Exception e)
                {
                	
                }
                }
            }
        }

    }

	
}
