/*
 * Checks a four-character verification code for a vendor code and, on success, stores the returned
 * driver profile and opens the profile screen. The code can be typed or can arrive by SMS. The
 * receiver registered in onCreate writes the first four characters of each incoming message into
 * the code field, and the field's TextWatcher starts VerifyTask whenever the text reaches exactly
 * four characters. VerifyTask sends the code with device identifiers to the service and handles
 * the reply on the main thread. onCreate also checks for text-to-speech data and opens the
 * installer when the check fails.
 */
package com.daltavel.citytaxisoftwareLite.Activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.ActionBarActivity;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daltavel.citytaxisoftwareLite.R;
import com.daltavel.citytaxisoftwareLite.Utils.Utils;
import com.daltavel.citytaxisoftwareLite.dataaccess.DriverInfoDAO;
import com.daltavel.citytaxisoftwareLite.dataaccess.UserLocalDAO;
import com.daltavel.citytaxisoftwareLite.models.DriverProfileModel;

public class CodeVerification extends ActionBarActivity {

	private EditText edtVerify;
	
	private ProgressDialog dialog, progressDialog;
	private VerifyTask sd;
	
    private Context mContext;

	/**
	 * Request code that links the TTS data check started in checkTTS to its result in
	 * onActivityResult.
	 */
	private final int CHECK_CODE = 0x1;
	private TextView smsText;
	private BroadcastReceiver smsReceiver;
	private Button mbtnManuallyEnter;
	String vendorCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verification_layout);

		
		vendorCode = getIntent().getStringExtra("vendorCode");

		edtVerify = (EditText) findViewById(R.id.edt_verifyCode);
		mContext=this;
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		checkTTS();

		// The receiver must be created before it is registered; it is unregistered in onDestroy,
		// so it lives exactly as long as this activity.
		initializeSMSReceiver();
		registerSMSReceiver();
		
		edtVerify.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,	int count) 
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) 
			{
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				// Fires only at exactly four characters: typing a fifth, or clearing the field
				// after success, starts no request, while deleting back down to four starts
				// another.
				if(s.length()==4)
				{
					// VerifyTask reads the vendor code from index 1 and the typed code from index
					// 2; index 0 is not read.
					String[] param=new String[3];
					param[0]="sendLatLng";
					param[1]=vendorCode;
					param[2]=edtVerify.getText().toString();
					// Without a network nothing happens and no message is shown.
					if (Utils.isNetworkAvailable(mContext)) {
						sd=new VerifyTask();
						sd.execute(param);
						}
				}
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(smsReceiver); // unregister the receiver for
											// sms
	}

	private void checkTTS() {
		Intent check = new Intent();
		check.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		startActivityForResult(check, CHECK_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code other than the pass value, including a cancelled check, opens the TTS
		// data installer.
		if (requestCode == CHECK_CODE) {
			if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				Intent install = new Intent();
				install.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(install);
			}
		}
	}

	private void initializeSMSReceiver() {
		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						// A long SMS may arrive as several PDUs; each is decoded on its own and
						// writes its first four characters, so the last PDU's text is what stays
						// in the field.
						Object[] pdus = (Object[]) bundle.get("pdus");
						for (int i = 0; i < pdus.length; i++) {
							byte[] pdu = (byte[]) pdus[i];
							SmsMessage message = SmsMessage.createFromPdu(pdu);

							// the first four characters of the SMS are the code
							String displayMsg = message
									.getDisplayMessageBody();
							// For a body "4821 is your code" this gives "4821"; setting it fires
							// the TextWatcher and so the verification request. A body shorter than
							// four characters throws here and is only logged by the catch below.
							String otpStr = displayMsg.substring(0, 4);
							edtVerify.setText(otpStr);

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	private void registerSMSReceiver() {
		IntentFilter intentFilter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(smsReceiver, intentFilter);
	}

	
	/**
	 * Returns the display name of the first contact matching the number through the PhoneLookup
	 * filter URI, or "unknown number" when none matches.
	 */
	private String getContactName(String phone) {
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phone));
		String[] projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME };
		Cursor cursor = getContentResolver().query(uri, projection, null,
				null, null);
		if (cursor.moveToFirst()) {
			return cursor.getString(0);
		} else {
			return "unknown number";
		}
	}
	
	private class VerifyTask extends AsyncTask<String, Void, DriverProfileModel> {

		@Override
		protected void onPreExecute() {

			// A dialog still shown by an earlier verification is closed before its field is reused.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setTitle(getResources().getString(R.string.app_name));
			progressDialog.setMessage("Sending");
			progressDialog.setIndeterminate(true);
			if (progressDialog != null) {
				progressDialog.show();
			}

		}

		@Override
		protected DriverProfileModel doInBackground(String... params) {

			// Stays null if any identifier lookup or the service call throws, which onPostExecute
			// reports as a failed verification.
			DriverProfileModel responce = null;
			try {
				
				String vendorCode=params[1];
				String smsCode=params[2];
				// The code is sent together with the phone number, IMEI, email and device id, each
				// read through Utils.
				String mobileno=Utils.getMobileNumber(mContext);
				String imeino=Utils.getIEMINumber(mContext);
				String registeremail=Utils.getEmail(mContext);
		        String deviceId=Utils.getDeviceId(mContext);
				
				DriverInfoDAO didao = new DriverInfoDAO();

				responce = didao.getVerificationStatus(Utils.domainServiceName(mContext), "1", "1",
						 vendorCode, smsCode,mobileno,imeino,registeremail,deviceId,"","0","0");

			} catch (Exception e) {
				e.printStackTrace();
			}
			return responce;
		}

		@Override
		protected void onPostExecute(DriverProfileModel result) {
	
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// A null result (exception or no response) closes the dialog and asks to try again.
			if (result == null) {
				Toast.makeText(mContext, "Code could not be verified, please try again", Toast.LENGTH_LONG).show();
			} else {

				// Status 1 means the code was accepted: the profile is saved locally under the
				// vendor code before Profile opens, and clearing the field drops its length to
				// zero so the watcher stays idle.
				if (result.getStatus() == 1) {

					try {
					UserLocalDAO uldao=new UserLocalDAO(mContext);
					uldao.saveUser(vendorCode,result.getDriverID(), result.getName(), result.getAddress(), 
										result.getAlternateMobileNo(), result.getMobileNo(), result.IMNo, 
										result.getPanNo(), result.getDLNo(), result.getDLExpiryDate(), 
										result.getDriverImages());

					Intent in = new Intent(CodeVerification.this, Profile.class);
					startActivity(in);
					edtVerify.setText("");
					}
					catch(Exception e)
					{
						
					}
					
					// This flag is written outside the try, so it is set even if saving the
					// profile or opening Profile threw.
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CodeVerification.this);
		    		SharedPreferences.Editor editor = preferences.edit();
		    		editor.putString("regSuccessfully","regSuccessfully");
		    		editor.apply();
		    		

				} else if (result.getStatus() == 0) {
					Toast.makeText(mContext, result.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

}
