/*
 * Meters the trip of the booking passed in FILE1. onCreate stores Status 3 and the PNR in
 * GlobalStatus and starts AndroidLocationServices. While the screen is in the foreground, a
 * Handler loop redraws distance and waiting time once a second from the OldWaitAndKm preferences.
 * End Trip stores Status 11 and hands the booking, the start reading and the final reading to
 * TotalFare, then closes this screen. onResume starts the loop and onPause stops it, so it never
 * runs while the activity is paused.
 */
package com.daltavel.citytaxisoftwareLite.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daltavel.citytaxisoftwareLite.R;
import com.daltavel.citytaxisoftwareLite.models.BookingDataModel;

/**
 * The trip meter of the FILE1 booking: marks the trip started (Status 3, PNR), runs
 * AndroidLocationServices and shows the km and waiting seconds that service keeps in OldWaitAndKm.
 * End Trip ends the trip status (11) and hands the readings to TotalFare.
 */
public class LocationDashboard extends ActionBarActivity {

	private BookingDataModel bdm;
	/**
	 * Odometer reading at the start of the trip (0 if the extra is absent); the meter shows it
	 * plus the travelled km, e.g. 1200.0 + 3.46 shows "1203.5 km".
	 */
	private float startKM;
	private SharedPreferences spPref;
	private TextView txtKm, txtWaiting;
	private final Handler handler = new Handler();

	private final Runnable showMeter = new Runnable() {

		@Override
		public void run() {
			// Waiting time is kept in whole seconds and split into minutes and seconds, e.g. 125
			// shows "02:05".
			int waiting = spPref.getInt("OldWatinTimeBg", 0);
			txtKm.setText(String.format("%.1f km", startKM + spPref.getFloat("OldStartKmBg", 0)));
			txtWaiting.setText(String.format("%02d:%02d", waiting / 60, waiting % 60));
			// Reschedules itself, so the loop only ends through removeCallbacks in onPause.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_dashboard);

		// FILE1 is required, since its PNR is read right away for the title and the status.
		bdm = (BookingDataModel) getIntent().getSerializableExtra("FILE1");
		startKM = getIntent().getFloatExtra("startKM", 0);

		getSupportActionBar().setTitle(bdm.getPNR());
		BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.banner));
		background.setTileModeX(Shader.TileMode.REPEAT);
		getSupportActionBar().setBackgroundDrawable(background);

		// commit writes synchronously, so Status 3 and the PNR are stored before the service is
		// started.
		getSharedPreferences("GlobalStatus", MODE_PRIVATE).edit().putInt("Status", 3)
				.putString("PNR", bdm.getPNR()).commit();
		startService(new Intent(this, AndroidLocationServices.class));

		// Assigned in onCreate, which runs before onResume first posts showMeter, so the loop
		// always finds spPref and the views set.
		spPref = getSharedPreferences("OldWaitAndKm", MODE_PRIVATE);
		txtKm = (TextView) findViewById(R.id.totalkm);
		txtWaiting = (TextView) findViewById(R.id.tv_waitingTime);

		Button endTrip = (Button) findViewById(R.id.btnstartTip);
		endTrip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getSharedPreferences("GlobalStatus", MODE_PRIVATE).edit().putInt("Status", 11).commit();
				Intent in = new Intent(LocationDashboard.this, TotalFare.class);
				in.putExtra("FILE1", bdm);
				in.putExtra("startread", startKM);
				// Uses the same sum as the meter, read at the moment of the tap.
				in.putExtra("finalKM", startKM + spPref.getFloat("OldStartKmBg", 0));
				startActivity(in);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// post rather than postDelayed, so the readings show at once instead of after a second.
		handler.post(showMeter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(showMeter);
	}
}
