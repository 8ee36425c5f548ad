/*
 * Collects four extra expense amounts (toll, parking, state, refresh) for a finished booking and
 * submits them with the booking's stored km readings and waiting times. onCreate reads the km
 * readings and the booking from the intent, reloads that booking from local storage and wires the
 * Go button. When the network is available, SendDataToServer posts the closing data in the
 * background. On a non-null result it starts SendLatLongDataToServer for the stored location
 * points, updates local records and opens FinalResultActivity with the server's fare breakdown.
 * Offline or after a failed post, the booking is saved locally and the user can Resend or move it
 * to the hanger, which opens BokingHistory; the listener, dialogs and tasks share state through
 * the activity's fields such as count and sendCount.
 */
package com.daltavel.citytaxisoftwareLite.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daltavel.citytaxisoftwareLite.R;
import com.daltavel.citytaxisoftwareLite.Utils.Utils;
import com.daltavel.citytaxisoftwareLite.dataaccess.BookingLocalDao;
import com.daltavel.citytaxisoftwareLite.dataaccess.GetNotification;
import com.daltavel.citytaxisoftwareLite.dataaccess.LocationData;
import com.daltavel.citytaxisoftwareLite.dataaccess.UserLocalDAO;
import com.daltavel.citytaxisoftwareLite.models.BookingDataModel;
import com.daltavel.citytaxisoftwareLite.models.DriverProfileModel;
import com.daltavel.citytaxisoftwareLite.models.ResultModel;

import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose fields are shared by onCreate, the Go click listener, the retry dialogs and both
 * background tasks, so the expense inputs and booking objects must be set up in onCreate before
 * any send starts.
 */
public class TotalFare extends ActionBarActivity {

    /**
     * Expense inputs; the Go handler sets any empty one to "0", so every send and local save reads
     * a non-empty string from each.
     */
    private EditText mToll, mParking, mState, mRefresh;
    Button btnGo;

    private ProgressDialog progressDialog;
    private SendDataToServer sd;
    private long waitingTime = 0;
    ResultModel responce;
    private Context mContext;

    /**
     * Readings from the intent extras; total is finalKM minus startread, e.g. 125.4 - 100.0 gives
     * about 25.4, and is forwarded as the "totalRead" extra on the BokingHistory paths.
     */
    float fianalKM;
    float startkm;
    float total;

    BookingDataModel bdm1;
    float startKM;
    /**
     * One-decimal strings made with String.format in the default locale, e.g. 100.04f becomes
     * "100.0"; the decimal separator may be a comma in some locales.
     */
    String finalKm, startKm;

    String bookType,pnr;

    SharedPreferences myPrefs;
    SharedPreferences.Editor editor;

    /**
     * Counts Go presses made while offline; the first two only show a toast, and from the third
     * press on the Hanger/Resend dialog appears.
     */
    int sendCount = 0;

    JSONArray jsonLocations;
    private HubProxy eventHub;
    HubConnection connection;

    long waitingTimedb = 0;
    /**
     * Raised by one on each Resend after a failed post; once it is above 3000, a further failure
     * saves the booking locally and leaves without asking.
     */
    int count = 0;
    /**
     * Day and night waiting times kept as strings with "0" as default; onCreate replaces them with
     * stored values and doInBackground sends them and sums them into waitingTimedb.
     */
    String dayWaitngTime = "0";
    String nghtWaitngTime = "0";
    private BookingDataModel bdm;
    /**
     * Holds the stored end km of the booking, which is sent as the "finalKM" extra in place of the
     * float reading from the intent.
     */
    String endKmForTrip="0";
    /**
     * Expects intent extras "finalKM", "startread" and a serializable BookingDataModel under
     * "FILE1"; its booking id must exist in local storage because bdm1 is used without a null
     * check here and in the send task.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.total_fare_layout);
        mContext = this;


        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Other Expenses");
        // The banner image is decoded from resources and repeated horizontally to fill the action
        // bar background.
        BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.banner));
        background.setTileModeX(Shader.TileMode.REPEAT);
        getSupportActionBar().setBackgroundDrawable(background);

        // Keeps the screen on while this activity is in front, so it does not sleep during a long
        // send.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mToll = (EditText) findViewById(R.id.edt_toll);
        mParking = (EditText) findViewById(R.id.edt_parking);
        mState = (EditText) findViewById(R.id.edt_state);
        mRefresh = (EditText) findViewById(R.id.edt_refresh);
        btnGo = (Button) findViewById(R.id.btngo);

        Bundle extras = getIntent().getExtras();
        fianalKM = extras.getFloat("finalKM");
        startkm = extras.getFloat("startread");
        total = fianalKM - startkm;

        final Intent in = getIntent();
        bdm = (BookingDataModel) in.getSerializableExtra("FILE1");
        bookType = bdm.getBookTypeName().toString();
        pnr  = bdm.getPNR();
        BookingLocalDao blds = new BookingLocalDao(mContext);
        // The booking is read again from local storage by id, and its end km, night end km, waiting
        // times and start km are used instead of the copy passed in the intent.
        bdm1 = blds.getBooking(bdm.getBookingId());
         endKmForTrip = bdm1.getEndkm();
        finalKm =  String.format("%.1f",Float.valueOf(fianalKM));
        startKm =  String.format("%.1f",Float.valueOf(startkm));

        // Take the stored day/night waiting times, keeping "0" when none are stored
        try {
            String dayWaitngTimeBdm = bdm1.getWaitingTime();
            String nghtWaitngTimeBdm = bdm1.getNghtWaitngTime();
            if (dayWaitngTimeBdm != null && !dayWaitngTimeBdm.trim().equalsIgnoreCase("")) {
                dayWaitngTime = dayWaitngTimeBdm;
            }
            if (nghtWaitngTimeBdm != null && !nghtWaitngTimeBdm.trim().equalsIgnoreCase("")) {
                nghtWaitngTime = nghtWaitngTimeBdm;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each press fills blank expense fields with "0" and then either starts an online post or
        // stores the expenses locally; both Resend buttons call performClick on this button, so
        // the whole flow runs again from here.
        btnGo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // matches("") is true only for completely empty text, so input made only of spaces
                // is kept and sent as is.
                if (mState.getText().toString().matches("")) {
                    mState.setText("0");
                }
                if (mParking.getText().toString().matches("")) {
                    mParking.setText("0");
                }
                if (mToll.getText().toString().matches("")) {
                    mToll.setText("0");
                }
                if (mRefresh.getText().toString().matches("")) {
                    mRefresh.setText("0");
                }
                try {
                    String[] param = {"sendLatLng"};
                    if (Utils.isNetworkAvailable(mContext)) {
                        // The "bookingid" preference is set to 0 before the post begins, so it is
                        // cleared even if the post then fails.
                        myPrefs = mContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
                        editor = myPrefs.edit();
                        editor.putInt("bookingid", 0).commit();
                        // A new task is created on each press because an AsyncTask instance can be
                        // executed only once.
                        sd = new SendDataToServer();
                        sd.execute(param);
                    }
                    else {
                        BookingLocalDao bld = new BookingLocalDao(mContext);
                        // Offline, the four expenses are stored with the booking through
                        // updateSatusandSubmitStatus before the toast or dialog is shown.
                        bld.updateSatusandSubmitStatus(bdm.getBookingId(), mToll.getText().toString(), mState.getText().toString(), mParking.getText().toString(), mRefresh.getText().toString());
                        Intent i = new Intent(TotalFare.this, BokingHistory.class);
                        i.putExtra("startread", startKm);
                        i.putExtra("finalKM", endKmForTrip);
                        i.putExtra("totalRead", total);
                        i.putExtra("toll", mToll.getText().toString());
                        i.putExtra("state", mState.getText().toString());
                        i.putExtra("parking", mParking.getText().toString());
                        i.putExtra("refresh", mRefresh.getText().toString());
                        i.putExtra("paystatus", 0);
                        i.putExtra("netamount", 0);
                        i.putExtra("totaltime", "0");
                        i.putExtra("waitingTime", waitingTime);
                        i.putExtra("bookType",bookType);
                        i.putExtra("PNR",pnr);
                        i.putExtra("ISPOINT",0);
                        // Counted after the local save: the first and second offline presses reach
                        // the toast branch, while the third and later ones (sendCount 3, 4, ...)
                        // show the dialog.
                        sendCount++;
                        // After repeated offline attempts, offer to move the booking into the hanger
                        if (sendCount > 2) {

                            final Dialog dialog = new Dialog(TotalFare.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.custom_dialog_box);

                            Button accept = (Button) dialog.findViewById(R.id.accept);
                            Button no = (Button) dialog.findViewById(R.id.no);
                            TextView text = (TextView) dialog.findViewById(R.id.text_msg);
                            text.setText("NetWork Not Available!");
                            accept.setText("Hanger");
                            no.setText("Resend");

                            accept.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // The alert needs a second confirmation; the negative button
                                    // has an empty handler, so choosing it leaves the user on this
                                    // screen with the dialog already closed.
                                    new AlertDialog.Builder(TotalFare.this).setTitle("NO Internet").setMessage(Html.fromHtml("<p>Due to NO INTERNET CONNECTION , Booking is going into <b>BOOKING HANGER</b>.</p><p>Please contact Back-Office for closing.</p><p>------------------------------------------</p><p>NOTE : When in INTERNET ZONE , please open BOOKING HANGER for automatic submission of data.</p>")).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // Confirming resets "bookingid" and the OldWaitAndKm
                                                // start km and waiting time entries to zero, then
                                                // opens BokingHistory without extras and finishes
                                                // this screen.
                                                myPrefs = mContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
                                                editor = myPrefs.edit();
                                                editor.putInt("bookingid", 0).commit();
                                                SharedPreferences spPref = getSharedPreferences("OldWaitAndKm", MODE_PRIVATE);
                                                SharedPreferences.Editor editorWait = spPref.edit();
                                                editorWait.putFloat("OldStartKmBg", 0f).commit();
                                                editorWait.putInt("OldWatinTimeBg", 0).commit();
                                                Intent in = new Intent(mContext, BokingHistory.class);
                                                startActivity(in);
                                                finish();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
                                }

                            });
                            no.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Resend runs the Go handler again without resetting
                                    // sendCount, so a press made while still offline shows this
                                    // dialog again.
                                    btnGo.performClick();
                                    dialog.dismiss();
                                }

                            });
                            dialog.show();

                        } else {
                            Toast.makeText(mContext, "NetWork Not Available Please Check Internet Connection & Try Again!", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Back presses are ignored because the default handling is not called; this screen is left
     * through the finish() calls in the send and hanger paths.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Posts the closing data for the booking while a progress dialog is shown; any exception in
     * the background is caught and turns into a null result, which onPostExecute treats as a
     * failed send.
     */
    private class SendDataToServer extends AsyncTask<String, Void, ResultModel> {

        @Override
        protected void onPreExecute() {
            // Kept in a field so onPostExecute, which runs on the UI thread, can dismiss it.
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setTitle(getResources().getString(R.string.app_name));
            progressDialog.setMessage("Sending");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected ResultModel doInBackground(String... params) {

            // This local variable shadows the field of the same name and stays null if any step
            // below throws.
            ResultModel responce = null;
            try {
                String deviceId = Utils.getDeviceId(mContext);
                UserLocalDAO u = new UserLocalDAO(mContext);
                DriverProfileModel pdl = u.getUserInfo();
                String driverId = pdl.getDriverID();
                // An empty array is sent as the track in this post; the stored location points go
                // out in the separate SendLatLongDataToServer request.
                JSONArray jsonLocations;
                jsonLocations = new JSONArray();

                try {
                    // Sums the two waiting times, e.g. "120" and "45" give 165, stored in
                    // waitingTimedb for the BokingHistory extra; a value that is not an integer
                    // throws, the exception is caught and waitingTimedb keeps its earlier value (0
                    // at first).
                    long newWaitingTotal = 0;
                    if (dayWaitngTime != null && !dayWaitngTime.trim().equalsIgnoreCase("")) {
                        newWaitingTotal = newWaitingTotal + Integer.parseInt(dayWaitngTime);
                    }
                    if (nghtWaitngTime != null && !nghtWaitngTime.trim().equalsIgnoreCase("")) {
                        newWaitingTotal = newWaitingTotal + Integer.parseInt(nghtWaitngTime);
                    }
                    waitingTimedb = newWaitingTotal;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                GetNotification getNotification = new GetNotification();

                // Expenses go in the order state, parking, toll, refresh, which must match
                // postData's parameter order; start and end km come from the reloaded booking, so
                // a null stored value throws here and yields a null result.
                responce = getNotification.postData(Utils.domainServiceName(mContext), deviceId, "0", String.valueOf(bdm.getBookingId()),
                        driverId, bdm.getPNR(), "4", "0",
                        "0", "0",
                        mState.getText().toString(), mParking.getText().toString(),
                        mToll.getText().toString(), mRefresh.getText().toString(), "1", dayWaitngTime, nghtWaitngTime, bdm1.getStartkm().toString(), bdm1.getEndkm().toString(), jsonLocations, bdm1.getNightEndKm(), Utils.domainName(mContext));


            } catch (Exception e) {
                e.printStackTrace();
            }
            return responce;
        }

        /**
         * Runs on the UI thread once the post ends; a non-null result leads to the fare screen,
         * and a null one leads to the retry dialog or, after many resends, to a local save.
         */
        @Override
        protected void onPostExecute(ResultModel result) {

            // The dialog is dismissed and the field cleared so that a later send creates a fresh
            // one.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (result != null) {
                // The location upload is started without waiting for it; its onPostExecute is
                // empty and any exception while starting it is swallowed, so it never changes what
                // this screen shows.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            String[] param = {"sendLatLng"};
                            SendLatLongDataToServer sdr = new SendLatLongDataToServer();
                            sdr.execute(param);
                        } catch (Exception e) {
                        }


                    }
                }).start();


                // The booking's local location records are marked as synced using the server
                // result and then deleted by booking id.
                LocationData ldd = new LocationData(mContext);
                ldd.markLocationAsSync(result);
                ldd.deleteBookingLocationOnResending(String.valueOf(bdm.getBookingId()));
                BookingLocalDao bld = new BookingLocalDao(mContext);
                try {
                    // Resets the saved start km and waiting time in OldWaitAndKm, then records the
                    // expenses with the literal "1" as the submit status argument.
                    SharedPreferences spPref = getSharedPreferences("OldWaitAndKm", MODE_PRIVATE);
                    SharedPreferences.Editor editorWait = spPref.edit();
                    editorWait.putFloat("OldStartKmBg", 0f).commit();
                    editorWait.putInt("OldWatinTimeBg", 0).commit();
                    bld.updateSatusandSubmitStatusFailOrSuccess(bdm.getBookingId(), mToll.getText().toString(), mState.getText().toString(), mParking.getText().toString(), mRefresh.getText().toString(), "1");

                    ResultModel r = result;
                    // Every fare field of the server result is forwarded to FinalResultActivity,
                    // while startread and finalKM come from the local readings rather than from
                    // the server.
                    Intent i = new Intent(TotalFare.this, FinalResultActivity.class);
                    i.putExtra("bookType", bookType);
                    i.putExtra("PNR",pnr);
                    i.putExtra("responceStatus",r.getResponceStatus());
                    i.putExtra("Status",r.getStatus());
                    i.putExtra("PayStatus", r.getPayStatus());
                    i.putExtra("WaitingTime", r.getWaitingSecondCount());
                    i.putExtra("WaitingAmount",r.getWaitingAmount());
                    i.putExtra("RidingSecondCount", r.getRidingSecondCount());
                    i.putExtra("RidingAmount", r.getRidingAmount());
                    i.putExtra("StateTax",r.getStateTax());
                    i.putExtra("Parking",r.getParking());
                    i.putExtra("TollTax",r.getTollTax());
                    i.putExtra("RefreshAmount",r.getRefreshAmount());
                    i.putExtra("ServiceChargesAmount",r.getServiceChargesAmount());
                    i.putExtra("DiscountAmount",r.getDiscountAmount());
                    i.putExtra("StartID", r.getStartID());
                    i.putExtra("Distance",r.getDistance());
                    i.putExtra("TotalHours", r.getTotalHours());
                    i.putExtra("NetTotalAmount", r.getNetTotalAmount());
                    i.putExtra("Message",r.getMessage());
                    i.putExtra("startread", startKm);
                    i.putExtra("finalKM", endKmForTrip);
                    i.putExtra("baseFare", r.getBaseFare());
                    i.putExtra("extraKM", r.getExtraKM());
                    i.putExtra("extraKMAmount", r.getExtraKMAmount());
                    i.putExtra("extraHour", r.getExtraHour());
                    i.putExtra("extraHourAmount", r.getExtraHourAmount());
                    i.putExtra("nightChargeAmount", r.getNightChargeAmount());
                    i.putExtra("tada", r.getTada());
                    startActivity(i);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Example: after 3000 resends the dialog is still shown; on the next failure with
                // count at 3001 the expenses are saved locally, OldWaitAndKm is reset and
                // BokingHistory opens with the summed waiting time.
                if (count > 3000) {
                    BookingLocalDao bld = new BookingLocalDao(mContext);
                    bld.updateSatusandSubmitStatus(bdm.getBookingId(), mToll.getText().toString(),
                            mState.getText().toString(), mParking.getText().toString(),
                            mRefresh.getText().toString());
                    try {
                        SharedPreferences spPref = getSharedPreferences("OldWaitAndKm", MODE_PRIVATE);
                        SharedPreferences.Editor editorWait = spPref.edit();
                        editorWait.putFloat("OldStartKmBg", 0f).commit();
                        editorWait.putInt("OldWatinTimeBg", 0).commit();

                        Intent i = new Intent(TotalFare.this, BokingHistory.class);
                        i.putExtra("startread", startKm);
                        i.putExtra("finalKM", endKmForTrip);
                        i.putExtra("totalRead", total);
                        i.putExtra("toll", mToll.getText().toString());
                        i.putExtra("state", mState.getText().toString());
                        i.putExtra("parking", mParking.getText().toString());
                        i.putExtra("refresh", mRefresh.getText().toString());
                        i.putExtra("paystatus", 0);
                        i.putExtra("netamount", 0);
                        i.putExtra("waitingTime", waitingTimedb);
                        i.putExtra("bookType", bookType);
                        i.putExtra("PNR", pnr);
                        i.putExtra("ISPOINT", 0);
                        startActivity(i);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Below the threshold the user chooses between Hanger and Resend in the
                        // same custom dialog layout used on the offline path.
                        final Dialog dialog = new Dialog(TotalFare.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.custom_dialog_box);

                        Button accept = (Button) dialog.findViewById(R.id.accept);
                        Button no = (Button) dialog.findViewById(R.id.no);
                        TextView text = (TextView) dialog.findViewById(R.id.text_msg);
                        text.setText("Please Resend to get Total Fare");
                        accept.setText("Hanger");
                        no.setText("Resend");

                        accept.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                new AlertDialog.Builder(TotalFare.this).setTitle("Network Error").setMessage(Html.fromHtml("<p>Due to INTERNET CONNECTION ERROR , Booking is going into <b>BOOKING HANGER</b>.</p><p>Please contact Back-Office for closing.</p><p>------------------------------------------</p><p>NOTE : When in INTERNET ZONE , please open BOOKING HANGER for automatic submission of data.</p>")).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // On confirmation only the local booking record is updated
                                        // with the expenses before BokingHistory opens without
                                        // extras and this screen finishes.
                                        try {
                                            BookingLocalDao bld = new BookingLocalDao(mContext);
                                            bld.updateSatusandSubmitStatus(bdm.getBookingId(), mToll.getText().toString(),
                                                    mState.getText().toString(), mParking.getText().toString(),
                                                    mRefresh.getText().toString());
                                            Intent in = new Intent(mContext, BokingHistory.class);
                                            startActivity(in);
                                            finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).setIcon(android.R.drawable.ic_dialog_alert).show();
                            }

                        });
                        no.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // count is raised before the handler runs again, so the threshold
                                // check on the next failed result already sees the new value.
                                count++;
                                btnGo.performClick();
                                dialog.dismiss();
                            }

                        });
                        dialog.show();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * A tap on the home icon is consumed and does nothing, in line with the ignored back press.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Posts the locally stored location points of the booking; the literal "3" and the zeros fill
     * the other postData arguments, and the result is discarded.
     */
    private class SendLatLongDataToServer extends AsyncTask<String, Void, ResultModel> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ResultModel doInBackground(String... params) {

            ResultModel responce = null;
            try {
                String deviceId = Utils.getDeviceId(mContext);
                UserLocalDAO u = new UserLocalDAO(mContext);
                DriverProfileModel pdl = u.getUserInfo();
                String driverId = pdl.getDriverID();
                LocationData getDataFromLocal = new LocationData(mContext);
                // Points are read from LocationData by booking id; when this runs depends on the
                // thread started after a successful closing post.
                JSONArray jsonLocations = getDataFromLocal.getJsonLocationLocal(String.valueOf(bdm.getBookingId()));
                GetNotification getNotification = new GetNotification();
                responce = getNotification.postData(Utils.domainServiceName(mContext), deviceId, "0", String.valueOf(bdm.getBookingId()),
                        driverId, bdm.getPNR(), "3", "0", "0", "0", "0", "0", "0", "0",
                        "0", "0", "0", "0", "0", jsonLocations, "0", Utils.domainName(mContext));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responce;
        }

        @Override
        protected void onPostExecute(ResultModel result) {
        }
    }

    /**
     * Builds the JSON body for the closing data with fixed Status and OrgId of "1"; every value is
     * a string except Track, which nests the location array, waitingTime is stored under
     * WaitingTimeSec, and null is returned if any put throws JSONException.
     */
    public static String sendDataToServerJson(String journeyStatus, String DeviceId, String bookingid, String driverId,
                                       String pnr, String distance, String State, String Park, String Toll,
                                       String Refresh, String waitingTime, String NightWaitingTimeSec,String startKm,String endKm
            ,JSONArray jsonLocations,String NightEndKm) {

        JSONObject postData = new JSONObject();
        try {
            postData.put("Status", "1");
            postData.put("journeyStatus", journeyStatus);
            postData.put("OrgId","1");
            postData.put("DeviceId",DeviceId);
            postData.put("BookingId",bookingid);
            postData.put("DriverId",driverId);
            postData.put("PNR", pnr);
            postData.put("Distance",distance);
            postData.put("State",State);
            postData.put("Park",Park);
            postData.put("Toll",Toll);
            postData.put("Refresh",Refresh);
            postData.put("WaitingTimeSec",waitingTime);
            postData.put("NightWaitingTimeSec",NightWaitingTimeSec);
            postData.put("StartKm",startKm);
            postData.put("EndKm",endKm);
            postData.put("Track",jsonLocations);
            postData.put("NightEndKm",NightEndKm);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return postData.toString();
    }
}
