/*
 * Handles incoming push messages once the device is marked registered, choosing a branch from the
 * "message" extra: exact "Location", then the substrings "BroadCast", "Cancel", "Force Booking",
 * "Displacement" and "Logout" in that order, and otherwise a generic notice. Most branches check
 * the foreground activity and the Status in GlobalStatus, and skip interrupting on listed screens
 * or Status 1, 2 or 3. Parsed values go into fields that two inner AsyncTasks and delayed threads
 * read later, so each branch sets them before starting its work.
 */
package com.daltavel.citytaxisoftwareLite.Gcm;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.widget.Toast;

import com.daltavel.citytaxisoftwareLite.Activities.Booking;
import com.daltavel.citytaxisoftwareLite.Activities.BroadCastActivity;
import com.daltavel.citytaxisoftwareLite.Activities.HomeActivity;
import com.daltavel.citytaxisoftwareLite.Activities.NotificationActivis;
import com.daltavel.citytaxisoftwareLite.Activities.UserDashboard;
import com.daltavel.citytaxisoftwareLite.R;
import com.daltavel.citytaxisoftwareLite.Utils.Utils;
import com.daltavel.citytaxisoftwareLite.dataaccess.BookingLocalDao;
import com.daltavel.citytaxisoftwareLite.dataaccess.DriverInfoDAO;
import com.daltavel.citytaxisoftwareLite.dataaccess.LocationData;
import com.daltavel.citytaxisoftwareLite.dataaccess.UserLocalDAO;
import com.daltavel.citytaxisoftwareLite.models.BookingDataModel;
import com.daltavel.citytaxisoftwareLite.models.DriverInfoModel;
import com.daltavel.citytaxisoftwareLite.models.DriverProfileModel;

import java.util.List;

public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

    /**
     * Context of the current broadcast, kept so the inner tasks and threads can reach preferences,
     * the database and startActivity after onReceive returns.
     */
    Context mcontext;
    int bookingTemp;
    int counterBroadcast;
    ActivityManager am = null;
    LocationManager lm;
    private SharedPreferences globalStatus;
    String currentRunningActivityName;
    private SharedPreferences.Editor editor;
    private SharedPreferences.Editor editorIns;
    private SharedPreferences.Editor editorBrod;
    private SharedPreferences.Editor globalEditor;
    Intent myintent;
    String driverid;
    String deviceid;
    String DriverName;
    String status = "0";
    /**
     * Status from GlobalStatus as text, read at the start of each message; the values "1", "2" and
     * "3" suppress broadcast, force-booking and generic pop-ups and switch the cancel branch to
     * its in-trip path.
     */
    String statuss = "0";
    BookingDataModel bdm;
    /**
     * Booking id taken from the part after the first "/" of a message, starting at "0"; a message
     * without a usable id part leaves the previous value in place.
     */
    String broadcastBookinGIdValues = "0";
    /*Cancel Booking*/
    String cancelBooking = "";
    /**
     * Booking reference and pickup address looked up for a cancelled booking and passed to
     * UserDashboard; they stay empty when the id cannot be parsed.
     */
    String brdBookingId = "";
    String brdPickUpAdd = "";
    /*Cancel Booking*/
    private SharedPreferences myPrefs;
    private SharedPreferences globalStatuss;

    private SharedPreferences broadCastPref;

    /**
     * Set to "Logout" only by the logout branch; SendUserLocationtoServer checks it after the
     * upload to decide whether to wipe data and end the process.
     */
    String mgs = "";


    @Override

    public void onReceive(final Context context, Intent intent) {

        // Stored before any branch runs, because the AsyncTasks and threads started below read
        // mcontext rather than the method parameter.
        mcontext = context;
        SharedPreferences mPrefss = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing or empty "regSuccessfully" value makes the receiver ignore every message, and
        // the logout path clears this preference together with the rest of the defaults.
        String identified = mPrefss.getString("regSuccessfully", "");
        SharedPreferences globalStatus = context.getSharedPreferences("GlobalStatus", Context.MODE_PRIVATE);
        statuss = String.valueOf(globalStatus.getInt("Status", 0));
        if (identified == null || identified.equalsIgnoreCase("")) {

        } else {

            Bundle bundle = intent.getExtras();

            broadCastPref = context.getSharedPreferences("BroadCastVal", Context.MODE_PRIVATE);
            editorBrod = broadCastPref.edit();
            // Both broadcast counters are reset to 0 on every message, so the CastVal/BroadCount
            // guards in the cancel branch pass unless the values change before they are read.
            editorBrod.putInt("CastVal", 0).commit();
            editorBrod.putInt("BroadCount", 0).commit();
            try {
                globalStatuss = context.getSharedPreferences("GlobalStatus", Context.MODE_PRIVATE);
                status = String.valueOf(globalStatuss.getInt("Status", 0));
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // The first in the list of RunningTasks is always the foreground task.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            // Takes the class name of the top activity of the most recent task, or "" when the
            // list is empty; newer Android versions limit getRunningTasks to the caller's own
            // tasks.
            currentRunningActivityName = taskInfo.isEmpty() ? "" : taskInfo.get(0).topActivity.getClassName();

            if (currentRunningActivityName.equals("PACKAGE_NAME.ACTIVITY_NAME")) {

            } else {

            }

            // A message without a "message" extra falls through every branch and does nothing.
            String msg = bundle.getString("message");
            if (msg != null) {
                // "Location" must match exactly, while the later branches use contains, so a text
                // such as "Cancel/57" reaches the Cancel test only after failing the "BroadCast"
                // test.
                if (bundle.getString("message").equals("Location")) {
                    String latitude = "";
                    String longitude = "";
                    String[] param = new String[3];
                    UserLocalDAO u = new UserLocalDAO(mcontext);
                    DriverProfileModel di = u.getUserInfo();
                    DriverName = di.getName();
                    driverid = di.getDriverID();
                    globalStatus = context.getSharedPreferences("GlobalStatus", Context.MODE_PRIVATE);
                    // A missing key reads as 11 here, while statuss above reads a missing key as
                    // 0, so the server receives 11 in that case.
                    int globalstatusVal = globalStatus.getInt("Status", 11);

                    lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    // Uses only the cached network-provider fix; with no cached fix the method
                    // returns null and no location is sent.
                    Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                    if (location != null) {
                        latitude = String.valueOf(location.getLatitude());
                        longitude = String.valueOf(location.getLongitude());

                        if (latitude != null && longitude != null) {
                            param[0] = latitude;
                            param[1] = longitude;
                            // The task reads the array in the order latitude, longitude, status.
                            param[2] = String.valueOf(globalstatusVal);

                            if (Utils.isNetworkAvailable(context)) {

                                new SendUserLocationtoServer().execute(param);

                            } else {
                                // When the network is down the driver gets a short toast, and the
                                // location is dropped rather than queued.
                                Toast.makeText(context, "Network is Not available", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else if (bundle.getString("message").contains("BroadCast")) {
                    // Broadcasts are suppressed while the driver is on any of these screens,
                    // including the broadcast screen itself.
                    if (currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.BookingDetailPage")
                            || currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.LocationDashboard")
                            || currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.TotalFare")
                            || currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.StartTrip")
                            || currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.FinalResultActivity")
                            || currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.BroadCastActivity")) {

                    } else {
                        if (currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.WebCreateBooking")) {

                        } else {
                            // A Status of 1, 2 or 3 suppresses the broadcast even off the listed
                            // screens.
                            if (statuss.equalsIgnoreCase("1") || statuss.equalsIgnoreCase("2") || statuss.equalsIgnoreCase("3")) {

                            } else {

                                // Forwards the intent to the notification service before the
                                // availability check, so a notice is raised even if the server
                                // later reports the booking as gone.
                                notificationMsg(context, intent);

                                // Example: "BroadCast/57" splits into ["BroadCast", "57"] and sets
                                // the booking id to "57"; "BroadCast" alone, or "BroadCast/ ",
                                // keeps the previous id.
                                String[] broadCastBookingId = bundle.getString("message").split("/");
                                if (broadCastBookingId.length > 1 && broadCastBookingId[1] != null) {
                                    if (!broadCastBookingId[1].trim().equalsIgnoreCase("")) {
                                        broadcastBookinGIdValues = broadCastBookingId[1];
                                    }
                                }
                                // The task reads broadcastBookinGIdValues from the field when it
                                // runs, so the id must be assigned before execute.
                                new GetIsBroadcastAvailableAsyTAsk().execute(new String[]{});
                            }
                        }
                    }
                } else if (bundle.getString("message").contains("Cancel")) {

                    // Example: "Cancel/57" sets cancelBooking to "Cancel" and the booking id to
                    // "57", then loads that booking's reference and pickup address from the local
                    // store.
                    String[] broadCastBookingId = bundle.getString("message").split("/");
                    if (broadCastBookingId.length > 1 && broadCastBookingId[1] != null) {

                        if (!broadCastBookingId[1].trim().equalsIgnoreCase("")) {

                            cancelBooking = broadCastBookingId[0];
                            broadcastBookinGIdValues = broadCastBookingId[1];

                            bdm = new BookingDataModel();
                            BookingLocalDao bdl = new BookingLocalDao(context);
                            try {
                                // A non-numeric id raises NumberFormatException, which is caught;
                                // brdBookingId and brdPickUpAdd then keep their earlier values.
                                bdm = bdl.getBooking(Integer.parseInt(broadcastBookinGIdValues));
                                brdBookingId = bdm.getPNR();
                                brdPickUpAdd = bdm.getPickupAdd();
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // With Status 1, 2 or 3 the cancel sound loops for 10 s, and the screen
                    // changes only when the cancelled id equals the booking saved in myPrefs.
                    if (statuss.equalsIgnoreCase("1") || statuss.equalsIgnoreCase("2") || statuss.equalsIgnoreCase("3")) {
                        final MediaPlayer mPlayer = MediaPlayer.create(mcontext, R.raw.cancelbooking);
                        mPlayer.start();
                        mPlayer.setLooping(true);
                        // For Stoping Sound
                        new CountDownTimer(10000, 1000) {

                            public void onTick(long millisUntilFinished) {

                            }

                            public void onFinish() {
                                mPlayer.release();
                            }
                        }.start();

                        myPrefs = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
                        // A missing "bookingid" reads as 0, so the comparison below matches only a
                        // message whose trimmed id is "0" in that case.
                        String afterjourneytimerbookingIdss = String.valueOf(myPrefs.getInt("bookingid", 0));
                        if (afterjourneytimerbookingIdss.trim().equalsIgnoreCase(broadcastBookinGIdValues.trim())) {
                            // Delete Data
                            LocationData ldd = new LocationData(context);
                            // Removes the stored location points of the cancelled booking before
                            // the app leaves its trip screens.
                            ldd.deleteBookingLocationOnResending(broadcastBookinGIdValues);
                            bookingTemp = broadCastPref.getInt("CastVal", 0);
                            counterBroadcast = broadCastPref.getInt("BroadCount", 0);

                            if (bookingTemp == 0) {
                                if (counterBroadcast == 0) {
                                    // BroadCount is set to 1 before the thread starts, so a later
                                    // read of the counter during the same flow skips a second
                                    // launch.
                                    editorBrod.putInt("BroadCount", 1).commit();
                                    // Runs on a separate thread that waits 1 s, then writes Status
                                    // 11 and opens UserDashboard with the cancellation details;
                                    // the wait keeps the main thread free.
                                    new Thread() {
                                        public void run() {
                                            try {
                                                sleep(1000);
                                                SharedPreferences globalStatus = context.getSharedPreferences("GlobalStatus", Context.MODE_PRIVATE);
                                                globalStatus.edit().putInt("Status", 11).commit();
                                                if (brdBookingId != null) {
                                                    myintent = new Intent(context, UserDashboard.class);
                                                    myintent.putExtra("driverid", driverid);
                                                    myintent.putExtra("broadcastBookinGIdValues", broadcastBookinGIdValues);
                                                    myintent.putExtra("cancelBooking", cancelBooking);
                                                    myintent.putExtra("brdBookingId", brdBookingId);
                                                    myintent.putExtra("brdPickUpAdd", brdPickUpAdd);
                                                    myintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                                    // FLAG_ACTIVITY_NEW_TASK is required to start an
                                                    // activity from a receiver context, and CLEAR_TASK
                                                    // replaces whatever task the app had open.
                                                    myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    context.startActivity(myintent);

                                                }
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }.start();

                                }
                            }
                        }

                    } else {
                        // Off-trip path: after 2 s it writes Status 11, plays the cancel sound
                        // once and opens UserDashboard, without comparing the booking id to
                        // myPrefs.
                        bookingTemp = broadCastPref.getInt("CastVal", 0);
                        counterBroadcast = broadCastPref.getInt("BroadCount", 0);

                        if (bookingTemp == 0) {
                            if (counterBroadcast == 0) {
                                editorBrod.putInt("BroadCount", 1).commit();
                                new Thread() {
                                    public void run() {
                                        try {
                                            sleep(2000);
                                            SharedPreferences globalStatus = context.getSharedPreferences("GlobalStatus", Context.MODE_PRIVATE);
                                            globalStatus.edit().putInt("Status", 11).commit();
                                            MediaPlayer mPlayer = MediaPlayer.create(mcontext, R.raw.cancelbooking);
                                            // The player is released when playback completes,
                                            // since this path plays the sound once rather than
                                            // looping it under a timer.
                                            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                public void onCompletion(MediaPlayer mp) {
                                                    mp.release();
                                                }
                                            });
                                            mPlayer.start();
                                            System.out.println("brdBookingIdbrdBookingId 12 " + brdBookingId);
                                            if (brdBookingId != null) {
                                                myintent = new Intent(context, UserDashboard.class);
                                                myintent.putExtra("driverid", driverid);
                                                myintent.putExtra("broadcastBookinGIdValues", broadcastBookinGIdValues);
                                                myintent.putExtra("cancelBooking", cancelBooking);
                                                myintent.putExtra("brdBookingId", brdBookingId);
                                                myintent.putExtra("brdPickUpAdd", brdPickUpAdd);
                                                myintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                                myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                context.startActivity(myintent);

                                            }
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();

                            }
                        }
                    }
                } else if (bundle.getString("message").contains("Force Booking")) {

                    // Unlike the broadcast branch, the notice is raised before the Status and
                    // screen checks, so it appears even when the pop-up is suppressed.
                    notificationMsg(context, intent);
                    if (statuss.equalsIgnoreCase("1") || statuss.equalsIgnoreCase("2") || statuss.equalsIgnoreCase("3")) {

                    } else {

                        // This list includes WebCreateBooking and leaves out BroadCastActivity, so
                        // a force booking can replace the broadcast screen.
                        if (currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.BookingDetailPage")
                                || currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.LocationDashboard")
                                || currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.TotalFare")
                                || currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.StartTrip")
                                || currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.FinalResultActivity")
                                || currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.WebCreateBooking")) {

                        } else {
                            // Example: "Force Booking/57" opens Booking with broadBookingId "57";
                            // without an id part no screen opens, but the alert below still plays.
                            String[] forcedispatch = bundle.getString("message").split("/");
                            if (forcedispatch.length > 1 && forcedispatch[1] != null) {
                                String bookingId = forcedispatch[1];
                                try {

                                    myintent = new Intent(context, Booking.class);
                                    myintent.putExtra("broadBookingId", bookingId);
                                    myintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    context.startActivity(myintent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            // Loops the notification sound, and the timer stops and releases it
                            // after 10 s.
                            final MediaPlayer mPlayer = MediaPlayer.create(context, R.raw.song_noti);
                            mPlayer.start();
                            mPlayer.setLooping(true);

                            // For Stoping Sound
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
                    }
                } else if (bundle.getString("message").contains("Displacement")) {

                    String accuracy = "";
                    String displacement = "";
                    // Example: "Displacement/20/50" stores accuracy "20" and displacement "50";
                    // fewer than three parts stores nothing, and the values are saved as text
                    // without checking that they are numbers.
                    String[] displacementParts = bundle.getString("message").split("/");

                    if (displacementParts.length > 2 && displacementParts[1] != null) {
                        if (displacementParts[2] != null) {
                            accuracy = displacementParts[1];
                            displacement = displacementParts[2];

                            if (displacement != null && accuracy != null) {

                                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                                SharedPreferences.Editor editor1 = pref.edit();
                                editor1.putString("accuracy", accuracy);
                                editor1.putString("displacement", displacement);
                                // apply writes asynchronously, so a reader in the same moment may
                                // still see the old values.
                                editor1.apply();

                            }
                        }

                    }
                } else if (bundle.getString("message").contains("Logout")) {
                    // On the listed screens the logout message is ignored completely.
                    if (currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.BookingDetailPage")
                            || currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.LocationDashboard")
                            || currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.TotalFare")
                            || currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.StartTrip")
                            || currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.FinalResultActivity")
                            || currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.WebCreateBooking")) {

                    } else {

                        // The flag is set before the upload, because the wipe happens in
                        // SendUserLocationtoServer.onPostExecute and only after a non-null server
                        // reply.
                        mgs = "Logout";
                        String latitude = "";
                        String longitude = "";
                        UserLocalDAO uldao = new UserLocalDAO(context);

                        DriverProfileModel dpm = uldao.getUserInfo();

                        DriverName = dpm.getName();
                        driverid = dpm.getDriverID();
                        // Sent as the status field of the upload on logout.
                        int globalstatusVal = -100;

                        String[] param = new String[3];
                        lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                        // With no cached network fix, or with no network below, nothing is sent,
                        // so the wipe and process exit never run.
                        Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        if (location != null) {
                            latitude = String.valueOf(location.getLatitude());
                            if (latitude != null) {
                                if (location != null) {
                                    latitude = String.valueOf(location.getLatitude());
                                    longitude = String.valueOf(location.getLongitude());
                                }


                                if (latitude != null && longitude != null) {
                                    param[0] = latitude;
                                    param[1] = longitude;
                                    param[2] = String.valueOf(globalstatusVal);

                                    if (Utils.isNetworkAvailable(context)) {

                                        new SendUserLocationtoServer().execute(param);

                                    } else {
                                        Toast.makeText(context, "Network is Not available", Toast.LENGTH_SHORT).show();
                                    }
                                }


                            }
                        }
                    }
                } else {

                    // Any other text raises a notice and, outside Status 1, 2 or 3 and the listed
                    // screens, opens NotificationActivis with the message and its "time" extra.
                    notificationMsg(context, intent);
                    if (statuss.equalsIgnoreCase("1") || statuss.equalsIgnoreCase("2") || statuss.equalsIgnoreCase("3")) {

                    } else {
                        if (currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.BookingDetailPage")
                                || currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.LocationDashboard")
                                || currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.TotalFare")
                                || currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.StartTrip")
                                || currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.FinalResultActivity")
                                || currentRunningActivityName.equals("com.daltavel.citytaxisoftwareLite.Activities.WebCreateBooking")) {

                        } else {
                            try {
                                myintent = new Intent(context, NotificationActivis.class);
                                myintent.putExtra("msg", bundle.getString("message"));
                                myintent.putExtra("time", bundle.getString("time"));
                                myintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(myintent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Points the received intent at GCMNotificationIntentService and starts it through
     * startWakefulService, which holds a wake lock until the service reports completion; any
     * failure is swallowed, so a missing notice leaves no trace.
     */
    private void notificationMsg(Context context, Intent intent) {
        try {
            ComponentName comp = new ComponentName(context.getPackageName(), GCMNotificationIntentService.class.getName());
            startWakefulService(context, (intent.setComponent(comp)));
            // Reports RESULT_OK as the result of the broadcast.
            setResultCode(Activity.RESULT_OK);
        } catch (Exception e) {
        }
    }

    /**
     * Checks on the server whether the broadcast booking is still available for this driver.
     */
    private class GetIsBroadcastAvailableAsyTAsk extends AsyncTask<String, Void, DriverProfileModel> {

        protected void onPreExecute() {
        }

        /**
         * Calls the web service in the background.
         */
        protected DriverProfileModel doInBackground(String... strings) {
            // Stays null when the local profile or the web call throws, and onPostExecute then
            // does nothing.
            DriverProfileModel responce = null;
            try {
                UserLocalDAO u = new UserLocalDAO(mcontext);
                DriverProfileModel dpm = u.getUserInfo();

                String driverId = dpm.getDriverID();

                DriverInfoDAO didao = new DriverInfoDAO();
                // Asks the server about the booking id in the field, using the configured service
                // domain, the organisation id and the stored driver id.
                responce = didao.getIsBroadcastAvailable(Utils.domainServiceName(mcontext), String.valueOf(Utils.orgIdSharedPreferences(mcontext)), driverId, broadcastBookinGIdValues);

            } catch (Exception ex) {

            }
            return responce;
        }

        /**
         * Plays the alert and opens the broadcast screen when the booking is available.
         */
        protected void onPostExecute(DriverProfileModel result) {
            if (result != null) {
                // Only a status of 1 in the reply starts the alert and the broadcast screen; any
                // other value is ignored.
                if (result.getStatus() == 1) {
                    try {

                        final MediaPlayer mPlayer = MediaPlayer.create(mcontext, R.raw.song_noti);
                        mPlayer.start();
                        mPlayer.setLooping(true);
                        // Marks in BroadCastVal that a broadcast was shown; onReceive resets this
                        // counter to 0 when the next message arrives.
                        editorBrod.putInt("BroadCount", 1).commit();

                        Thread mThread = new Thread() {
                            public void run() {
                                try {

                                    // Waits 1.5 s on a background thread, then saves the booking
                                    // id in the default preferences and opens BroadCastActivity,
                                    // unless the id is empty.
                                    sleep(1500);
                                    if (broadcastBookinGIdValues != null) {
                                        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(mcontext);
                                        SharedPreferences.Editor editor = mPref.edit();
                                        editor.putString("broadcastBookinGIdValues", broadcastBookinGIdValues);
                                        editor.apply();
                                        if (broadcastBookinGIdValues != null) {
                                            if (!broadcastBookinGIdValues.equalsIgnoreCase("")) {
                                                myintent = new Intent(mcontext, BroadCastActivity.class);
                                                myintent.putExtra("driverid", driverid);
                                                myintent.putExtra("broadcastBookinGIdValues", broadcastBookinGIdValues);
                                                myintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                                myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                mcontext.startActivity(myintent);
                                            }
                                        }
                                    }


                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        mThread.start();

                        if (broadcastBookinGIdValues != null) {

                            // Lets the looping alert run for 10 s, then stops and releases it
                            // whether or not the screen has opened.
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


                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Sends the driver's location and status to the server.
     */
    private class SendUserLocationtoServer extends AsyncTask<String, Void, DriverInfoModel> {

        protected void onPreExecute() {
        }

        /**
         * Calls the web service in the background.
         */
        protected DriverInfoModel doInBackground(String... params) {
            DriverInfoModel responce = null;
            try {
                // Parameters arrive as latitude, longitude and status text, in the order the
                // callers fill the array.
                String lat = params[0];
                String lng = params[1];
                String sta = params[2];
                DriverInfoDAO dridao = new DriverInfoDAO();
                // Driver id and name come from receiver fields that the Location and Logout
                // branches fill before calling execute.
                responce = dridao.senDriverLocation(Utils.domainServiceName(mcontext), "1", String.valueOf(Utils.orgIdSharedPreferences(mcontext)), "", driverid, DriverName, lat, lng, sta, "", "0", "0", Utils.domainName(mcontext));
            } catch (Exception ex) {
                ex.printStackTrace();

            }
            return responce;
        }

        /**
         * On a logout message, clears local data and ends the process.
         */
        protected void onPostExecute(DriverInfoModel result) {
            // A null reply, from an exception or a failed call, skips the logout handling even
            // when mgs is "Logout".
            if (result != null) {
                if (mgs.trim().equalsIgnoreCase("Logout")) {
                    try {
                        // Opens HomeActivity, clears the default preferences (including
                        // "regSuccessfully", so later pushes are ignored), deletes the "ccrdb"
                        // database and kills the process, in that order.
                        myintent = new Intent(mcontext, HomeActivity.class);
                        myintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mcontext.startActivity(myintent);
                        final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mcontext);
                        SharedPreferences.Editor editorIns = mPrefs.edit();
                        editorIns.clear();
                        editorIns.commit();
                        // Delete Database
                        mcontext.deleteDatabase("ccrdb");
                        int pid = android.os.Process.myPid();
                        android.os.Process.killProcess(pid);
                        System.exit(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

}
