/*
 * Builds the driver's main menu. Six buttons each open a screen through opens. The availability
 * toggle sends 1 or 0 to the server on a background task and shows the server's reply. A
 * cancelled-booking notice appears when the intent carries the Cancel extras. Every creation also
 * starts UserDashBoardService; starting it again while it runs only delivers another start
 * command.
 */
package com.daltavel.citytaxisoftwareLite.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.Toast;

import com.daltavel.citytaxisoftwareLite.R;
import com.daltavel.citytaxisoftwareLite.Utils.Utils;
import com.daltavel.citytaxisoftwareLite.dataaccess.AvailabilityRemoteDao;
import com.daltavel.citytaxisoftwareLite.dataaccess.UserLocalDAO;

/**
 * The hub every screen returns to: opens the driver's screens, sets the driver's availability on
 * the server and starts the real-time service. Started with the cancel extras it shows the
 * cancelled booking.
 */
public class UserDashboard extends ActionBarActivity {

	/**
	 * Kept so the anonymous listeners and the AsyncTask can reach the activity.
	 */
	private Context mContext;
	private TextView txtAvailability;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_dashboard);
		mContext = this;

		getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
		BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.banner));
		background.setTileModeX(Shader.TileMode.REPEAT);
		getSupportActionBar().setBackgroundDrawable(background);

		opens(R.id.btnBooking, Booking.class);
		opens(R.id.btnOpenBooking, ExpectedBook.class);
		opens(R.id.btnHistory, BokingHistory.class);
		opens(R.id.btnBroadcast, BroadCastActivity.class);
		opens(R.id.btnCreateBooking, WebCreateBooking.class);
		opens(R.id.btnAccount, WebAccount.class);

		txtAvailability = (TextView) findViewById(R.id.txtAvailability);
		ToggleButton availability = (ToggleButton) findViewById(R.id.toggleAvailability);
		availability.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// When offline the toggle still flips, but nothing is sent and the availability
				// text is left unchanged.
				if (Utils.isNetworkAvailable(mContext)) {
					new SetAvailabilityTask().execute(isChecked ? "1" : "0");
				} else {
					Toast.makeText(mContext, "Network Not Available", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The real-time service and the GCM receiver send "Cancel" with the booking's PNR and
		// pick-up address.
		Intent in = getIntent();
		// equalsIgnoreCase is called on the constant, so an intent without the extra passes null
		// and simply fails the test.
		if ("Cancel".equalsIgnoreCase(in.getStringExtra("cancelBooking"))) {
			TextView txtCancelled = (TextView) findViewById(R.id.txtCancelled);
			txtCancelled.setText("Booking " + in.getStringExtra("brdBookingId") + " has been cancelled\n"
					+ in.getStringExtra("brdPickUpAdd"));
			txtCancelled.setVisibility(View.VISIBLE);
		}

		// Runs on every onCreate, including a recreation after rotation.
		startService(new Intent(this, UserDashBoardService.class));
	}

	/**
	 * Shared click wiring; screen is final so the anonymous listener can capture it.
	 */
	private void opens(int buttonId, final Class<?> screen) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, screen));
			}
		});
	}

	/**
	 * params[0] is the "1" or "0" from the toggle; the other arguments are fixed values passed as
	 * given. Any exception yields null.
	 */
	private class SetAvailabilityTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				String driverId = new UserLocalDAO(mContext).getUserInfo().getDriverID();
				return new AvailabilityRemoteDao().getAvailability(Utils.domainServiceName(mContext), "1",
						Utils.orgIdSharedPreferences(mContext), driverId, params[0], "", "", "0", "0",
						Utils.domainName(mContext));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result, meaning the call failed, keeps the previous availability text.
			if (result != null) {
				txtAvailability.setText(result);
			}
		}
	}
}
