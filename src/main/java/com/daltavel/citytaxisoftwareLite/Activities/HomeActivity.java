/*
 * Checks a vendor code typed by the user, then registers the device for GCM push messages, using
 * three AsyncTasks that run one after another. A submit tap starts ValidateVendorCodeTask. When
 * the server status is 1, it saves the org id and domain to default preferences, opens
 * CodeVerification, stores the server's sender id and starts GcmRegistrationTask. That task gets a
 * registration id and, in onPostExecute, starts mobileRegGcm to send the id with device details to
 * the server. The tasks pass data through the activity's fields, such as gcm, regId, gcmRegId,
 * vendorCode and progressDialog, rather than through their results alone.
 */
package com.daltavel.citytaxisoftwareLite.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.daltavel.citytaxisoftwareLite.R;
import com.daltavel.citytaxisoftwareLite.Utils.Utils;
import com.daltavel.citytaxisoftwareLite.dataaccess.DriverInfoDAO;
import com.daltavel.citytaxisoftwareLite.models.DriverInfoModel;

public class HomeActivity extends ActionBarActivity {

    private EditText mEdtVendorCode;
    private Button mSubmit;

    // initial variable
    private Context mContext;
    /**
     * This is set on each submit tap and then read by the later tasks, so it holds the last code
     * that was submitted.
     */
    String vendorCode;
    private ProgressDialog progressDialog;
    /**
     * It is read once in onCreate from the "registrationID" key of myPrefs, defaults to "0", and
     * is sent with the validation request.
     */
    String gcmRegistrationID;
    private SharedPreferences myPrefs;

    /**
     * This is null until the first registration, and after that it blocks any new register call
     * for the life of the activity.
     */
    private GoogleCloudMessaging gcm;
    /**
     * Holds "0" until ValidateVendorCodeTask stores the server's sender id, which happens just
     * before GcmRegistrationTask starts.
     */
    String GcmSenderId = "0";

    String vendorId = "0", regId = "", msg = "";
    private ValidateVendorCodeTask sd;
    private mobileRegGcm mRegGcm;
    /**
     * GcmRegistrationTask.onPostExecute writes this and mobileRegGcm.doInBackground reads it.
     */
    String gcmRegId;

    /**
     * These are filled in onCreate from Build and sent with the GCM registration to the server.
     */
    String manufacturer = "", model = "", androidOS = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mContext = this;

        mEdtVendorCode = (EditText) findViewById(R.id.vendorcode);
        mEdtVendorCode.setSelected(false);
        mSubmit = (Button) findViewById(R.id.btn_submit);


        myPrefs = mContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);

        // This key is only read here and is never written in this activity.
        gcmRegistrationID = myPrefs.getString("registrationID", "0");

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);



        //For mobile detail it ready here...
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        androidOS = Build.VERSION.RELEASE;

        mSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                vendorCode = mEdtVendorCode.getText().toString();
                // Matching against an empty pattern rejects only an empty entry, so a code made
                // only of spaces is still sent.
                if (vendorCode.matches("")) {
                    Toast.makeText(mContext, "Please Enter Code", Toast.LENGTH_LONG).show();
                } else {
                    String[] param;
                    param = new String[]{"sendLatLng", vendorCode};
                    // If there is no network, only a toast is shown and no task is started.
                    if (Utils.isNetworkAvailable(mContext)) {
                        // A new task is created on every tap because an AsyncTask instance can run
                        // only once.
                        sd = new ValidateVendorCodeTask();
                        sd.execute(param);
                    } else {
                        Toast.makeText(mContext, "NetWork Not Available Please Check Internet Connection & Try Again!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


    //Async Task for GCM
    private class GcmRegistrationTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

        }

        /**
         * Returns the regId field. If register throws, regId keeps its earlier value,
         * which starts as "". A later run in the same activity skips registration because gcm is
         * set, and it returns the id from before.
         */
        @Override
        protected String doInBackground(String... params) {
            try {

                // Registration only happens on the first call, while no GCM instance exists yet
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(HomeActivity.this);
                    regId = gcm.register(GcmSenderId);
                    Log.d("in async task", "Device registered");
                }

            } catch (Exception ex) {
            }
            return regId;
        }

        @Override
        protected void onPostExecute(String result) {
            // The result is stored in the field so that mobileRegGcm can read it later on its
            // worker thread.
            gcmRegId = result;
            try {
                String[] param;
                param = new String[]{"sendLatLng", vendorCode, gcmRegId, manufacturer, model, androidOS};
                // If the network is down at this point, the server registration is skipped and
                // nothing is shown to the user.
                if (Utils.isNetworkAvailable(mContext)) {
                    mRegGcm = new mobileRegGcm();
                    mRegGcm.execute(param);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    //check vendor code at server side...
    private class ValidateVendorCodeTask extends AsyncTask<String, Void, DriverInfoModel> {

        @Override
        protected void onPreExecute() {
            // The dialog is kept in a field so that this task's onPostExecute, or mobileRegGcm's,
            // can close it.
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setTitle(getResources().getString(
                    R.string.app_name));
            progressDialog.setMessage("Sending");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        /**
         * Any exception yields null, and onPostExecute then closes the dialog and asks to try again.
         */
        @Override
        protected DriverInfoModel doInBackground(String... params) {
            DriverInfoModel responce = null;
            try {
                // Only index 1 of the parameters is read, and this local hides the field of the
                // same name.
                String vendorCode = params[1];
                String deviceCode = Utils.getDeviceId(mContext);
                DriverInfoDAO didao = new DriverInfoDAO();
                // The stored registration id is sent here, and it stays "0" unless
                // "registrationID" was saved earlier.
                responce = didao.driverCodeValidate("1", "0", vendorCode, deviceCode, gcmRegistrationID, "0", "0");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responce;

        }

        @Override
        protected void onPostExecute(DriverInfoModel result) {
            // The field is cleared after dismissing, so the later null check in mobileRegGcm stays
            // false.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (result == null) {
                Toast.makeText(mContext, "Code could not be checked, please try again", Toast.LENGTH_LONG).show();
            } else {
                if (result.getStatus() == 1) {

                    String GlobalOrgId = result.getOrgId();
                    String DomainName = result.getDomainName();
                    // These values go to the default preferences file, not to myPrefs.
                    SharedPreferences preferences = PreferenceManager
                            .getDefaultSharedPreferences(HomeActivity.this);
                    /* Creating SharedPreferences object */
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("GlobalOrgId", GlobalOrgId);
                    editor.putString("DomainName", DomainName);
                    editor.apply();

                    // CodeVerification opens before GCM registration finishes, and the remaining
                    // tasks keep running with this activity's fields in the background.
                    Intent in = new Intent(HomeActivity.this, CodeVerification.class);
                    in.putExtra("vendorCode", vendorCode);
                    startActivity(in);
                    overridePendingTransition(-5, -5);

                    //Now start for gcm...
                    GcmSenderId = result.getSenderId();
                    // The sender id has to be assigned before execute, because doInBackground
                    // reads GcmSenderId on the worker thread.
                    new GcmRegistrationTask().execute();

                    Toast.makeText(mContext, result.getStatusMessage(), Toast.LENGTH_LONG).show();
                } else if (result.getStatus() == 0) {
                    Toast.makeText(mContext, result.getStatusMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    //mobile registration for gcm...
    private class mobileRegGcm extends AsyncTask<String, Void, DriverInfoModel> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected DriverInfoModel doInBackground(String... params) {
            DriverInfoModel responce = null;
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String version = pInfo.versionName;
                // The OS release and the app version are joined, so "7.0" and "2.1" give "7.0
                // (2.1)".
                String androidVersion = androidOS + " (" + version + ")";

                String vendorCode = params[1];
                String deviceCode = Utils.getDeviceId(mContext);
                DriverInfoDAO didao = new DriverInfoDAO();
                // Passes the gcmRegId field, which GcmRegistrationTask set just before starting this
                // task.
                responce = didao.gcmReg("1", vendorCode, gcmRegId, manufacturer, model, androidVersion, "0");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responce;

        }

        @Override
        protected void onPostExecute(DriverInfoModel result) {
            // This is normally already null, because ValidateVendorCodeTask dismissed the dialog.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // A null result or a status of 1 is silent, and only status 0 shows the server's
            // message.
            if (result != null) {
                if (result.getStatus() == 1) {
                } else if (result.getStatus() == 0) {
                    Toast.makeText(mContext, result.getStatusMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
