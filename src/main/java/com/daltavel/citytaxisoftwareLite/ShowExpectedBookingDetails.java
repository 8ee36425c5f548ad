/*
 * Shows one open booking and lets the driver take it. onCreate reads BookingId and DriverId from
 * the intent and wires Accept and Decline. When online, it also loads the booking with
 * GetBookingDetailTask. Accept runs AcceptBookingTask; when the server answers Status 1 it opens
 * Booking with SingleBookingId and closes this screen. Both tasks share one progress dialog
 * through showProgress and dismissProgress, and both report a failed call as null, which leaves
 * the screen as it was.
 */
package com.daltavel.citytaxisoftwareLite;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.daltavel.citytaxisoftwareLite.ActionServices.ExpendableServices;
import com.daltavel.citytaxisoftwareLite.Activities.Booking;
import com.daltavel.citytaxisoftwareLite.Utils.Utils;
import com.daltavel.citytaxisoftwareLite.models.BookingDataModel;

import java.util.ArrayList;

/**
 * One open booking of a location, fetched by the "BookingId" extra. Accept assigns it to the
 * driver and opens it in the booking list, as the broadcast pages do; Decline goes back.
 */
public class ShowExpectedBookingDetails extends ActionBarActivity {

	private Context mContext;
	private ProgressDialog progressDialog;
	/**
	 * Read once from the intent and sent unchanged in both server calls; null when the extra is
	 * absent.
	 */
	private String bookingid, driverId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.swaper);
		mContext = this;

		getSupportActionBar().setTitle("Open Booking");
		BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.banner));
		background.setTileModeX(Shader.TileMode.REPEAT);
		getSupportActionBar().setBackgroundDrawable(background);

		bookingid = getIntent().getStringExtra("BookingId");
		driverId = getIntent().getStringExtra("DriverId");
		// The shared layout's timer is hidden, since this page runs no countdown.
		findViewById(R.id.text_timer).setVisibility(View.GONE);

		findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(mContext)) {
					new AcceptBookingTask().execute();
				} else {
					Toast.makeText(mContext, "Network Not Available", Toast.LENGTH_SHORT).show();
				}
			}
		});
		findViewById(R.id.decline).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Offline at start the booking is not loaded and no toast is shown, unlike Accept; the
		// fields keep their layout defaults.
		if (Utils.isNetworkAvailable(mContext)) {
			new GetBookingDetailTask().execute();
		}
	}

	private void show(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	/**
	 * Creates a new dialog each time; it cannot be cancelled, so the driver cannot tap again while
	 * a call runs.
	 */
	private void showProgress() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setTitle(getResources().getString(R.string.app_name));
		progressDialog.setMessage("Loading ");
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.show();
	}

	/**
	 * The null check and reset make a second call harmless.
	 */
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private class GetBookingDetailTask extends AsyncTask<Void, Void, ArrayList<BookingDataModel>> {

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected ArrayList<BookingDataModel> doInBackground(Void... params) {
			try {
				return new ExpendableServices().getExpendedPerticularBooking(Utils.domainServiceName(mContext), "3",
						Utils.orgIdSharedPreferences(mContext), bookingid, driverId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<BookingDataModel> result) {
			dismissProgress();
			if (result == null) {
				return;
			}
			// Only the first element is read; its Status decides between showing the fields and
			// showing the server's message.
			BookingDataModel items = result.get(0);
			if (items.getStatus() == 0) {
				Toast.makeText(mContext, items.getMessage(), Toast.LENGTH_LONG).show();
				return;
			}
			show(R.id.name, items.getName());
			show(R.id.bookingType, items.getBookTypeName());
			show(R.id.pickDate, items.getPickDate());
			show(R.id.pickUpTime, items.getPickUpTime());
			// Landmark on the first line, address on the second, e.g. "Near Gate 2\n22 MG Road".
			show(R.id.pickupLocationText, items.getPickupLandmark() + "\n" + items.getPickupAdd());
			show(R.id.droplocationText, items.getDropLandmark() + "\n" + items.getDropAdd());
			show(R.id.vehicle_name, items.getVehicleName());
			show(R.id.instruction_text, items.getInstructions());
		}
	}

	private class AcceptBookingTask extends AsyncTask<Void, Void, ArrayList<BookingDataModel>> {

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected ArrayList<BookingDataModel> doInBackground(Void... params) {
			try {
				return new ExpendableServices().getExpendedBookingAccept(Utils.domainServiceName(mContext), "5",
						Utils.orgIdSharedPreferences(mContext), "0", driverId, bookingid, Utils.domainName(mContext));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<BookingDataModel> result) {
			dismissProgress();
			if (result == null) {
				return;
			}
			// The server's message is shown for any status, but only Status 1 moves on; any other
			// status leaves the driver here to retry.
			Toast.makeText(mContext, result.get(0).getMessage(), Toast.LENGTH_LONG).show();
			if (result.get(0).getStatus() == 1) {
				Intent in = new Intent(mContext, Booking.class);
				in.putExtra("SingleBookingId", bookingid);
				startActivity(in);
				finish();
			}
		}
	}
}
