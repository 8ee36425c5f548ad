/*
 * Shows the driver's expected bookings in a list fetched from the server. onCreate sets up the
 * action bar and reads the org id, and init starts a GetBookingTask when a network is available.
 * That task calls the booking-list service on a background thread and either installs a
 * BaseAdapterClass over the result or shows a toast. SendPendingDataToServer posts the stored trip
 * data for the booking in bookid, marks the local locations as synced, and then starts a fresh
 * GetBookingTask. Both tasks share progressDialog: each creates it in onPreExecute and dismisses
 * it and sets it to null in onPostExecute.
 */
package com.daltavel.citytaxisoftwareLite;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.daltavel.citytaxisoftwareLite.ActionServices.ExpendableServices;
import com.daltavel.citytaxisoftwareLite.Activities.UserDashboard;
import com.daltavel.citytaxisoftwareLite.Utils.Utils;
import com.daltavel.citytaxisoftwareLite.dataaccess.BookingLocalDao;
import com.daltavel.citytaxisoftwareLite.dataaccess.GetNotification;
import com.daltavel.citytaxisoftwareLite.dataaccess.LocationData;
import com.daltavel.citytaxisoftwareLite.dataaccess.UserLocalDAO;
import com.daltavel.citytaxisoftwareLite.models.BookingDataModel;
import com.daltavel.citytaxisoftwareLite.models.DriverProfileModel;
import com.daltavel.citytaxisoftwareLite.models.ResultModel;
import com.daltavel.citytaxisoftwareLite.widget.BaseAdapterClass;

import java.util.ArrayList;

import org.json.JSONArray;

public class ExpectedBooking extends ActionBarActivity {

	private ListView listBooking;
	private Context mContext;
	private BookingDataModel item;
	private BaseAdapterClass adapter;
	private ArrayList<BookingDataModel> listData;
	private SharedPreferences.Editor editor;
	private SharedPreferences myPrefs;
	private ProgressDialog progressDialog;
	private GetBookingTask sd;
	private SendPendingDataToServer spd;
	/**
	 * Written by GetBookingTask.doInBackground. If the service call throws, the task returns
	 * whatever this field already held, which is null until a call succeeds.
	 */
	ArrayList<BookingDataModel> responce = null;
	private String driverId;
	String orgId;
	/**
	 * Booking id that SendPendingDataToServer uses to look up the final distance, the local
	 * booking row and the stored locations; as an int it starts at 0.
	 */
	int bookid;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.expected_booking);
		mContext = this;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("Expected Booking");
		// Tile the banner image horizontally
		BitmapDrawable background = new BitmapDrawable(
				BitmapFactory.decodeResource(getResources(), R.drawable.banner));
		background.setTileModeX(Shader.TileMode.REPEAT);
		// setting actionbar background
		getSupportActionBar().setBackgroundDrawable(background);
		listBooking = (ListView) findViewById(R.id.list_booking);
		orgId = Utils.orgIdSharedPreferences(mContext);
		init();
	}

	private void init() {
		BookingLocalDao dldao1 = new BookingLocalDao(mContext);
		listData = new ArrayList<BookingDataModel>();
		// listData stays an empty list here; only the adapter built in GetBookingTask receives the
		// server rows.
		refreshBookingFromServer();
	}

	private void refreshBookingFromServer() {
		String[] param = new String[3];
		param[0] = "sendLatLng";

		UserLocalDAO u = new UserLocalDAO(mContext);
		DriverProfileModel bb = u.getUserInfo();
		// GetBookingTask.doInBackground ignores the param array and reads this driverId field, so
		// the field has to be set before the task is executed.
		driverId = bb.getDriverID();
		param[1] = bb.getDriverID();

		// Without a network no task runs and no message is shown, so the list keeps whatever
		// adapter it already has.
		if (Utils.isNetworkAvailable(mContext)) {
			sd = new GetBookingTask();
			sd.execute(param);
		}
	}

	private class GetBookingTask extends
			AsyncTask<String, Void, ArrayList<BookingDataModel>> {

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setTitle(getResources().getString(
					R.string.app_name));
			progressDialog.setMessage("Loading ");
			// The loading dialog cannot be dismissed by the user and stays up until onPostExecute
			// dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			if (progressDialog != null) {
				progressDialog.show();

			}
		}

		@Override
		protected ArrayList<BookingDataModel> doInBackground(String... params) {

			try {
				ExpendableServices didao = new ExpendableServices();
				// Uses orgId read in onCreate and driverId set by refreshBookingFromServer; both
				// must be set before the task starts.
				responce = didao.getExpendedBookingList(Utils.domainServiceName(mContext), "1", orgId, driverId);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return responce;
		}

		@Override
		protected void onPostExecute(ArrayList<BookingDataModel> result) {

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// A null result means the request failed or returned nothing, and a status 0 row carries
			// only the server's message; the current adapter, if any, is left in place.
			if (result != null && result.get(0).getStatus() != 0) {
				try {
					if (adapter != null) {
						// The old adapter is refreshed and then replaced at once by a new adapter
						// built over result.
						adapter.notifyDataSetChanged();
					}
					adapter = new BaseAdapterClass(mContext,R.layout.expected_booking_custom_list, result);
					listBooking.setAdapter(adapter);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				Toast.makeText(mContext,
						"No any expected booking allocated", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onResume() {
		// onResume runs after onCreate, so on first start this installs an adapter over the
		// still-empty listData before GetBookingTask returns. onPostExecute then replaces that
		// adapter with one over the server rows.
		super.onResume();
		if (listData != null) {
			adapter = new BaseAdapterClass(mContext,
					R.layout.expected_booking_custom_list, listData);
			listBooking.setAdapter(adapter);

		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so this activity is not finished and stays on the
		// back stack below the dashboard.
		Intent in = new Intent(this, UserDashboard.class);
		startActivity(in);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent in = new Intent(this, UserDashboard.class);
			startActivity(in);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private class SendPendingDataToServer extends
			AsyncTask<String, Void, ResultModel> {

		@Override
		protected void onPreExecute(){
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setTitle(getResources().getString(
					R.string.app_name));
			// Unlike the loading dialog, setCancelable is not called here, so this dialog keeps
			// the default cancelable behaviour.
			progressDialog.setMessage("Sending pending booking info to server");
			progressDialog.setIndeterminate(true);
			if (progressDialog != null) {
				progressDialog.show();
			}
		}

		@Override
		protected ResultModel doInBackground(String... params) {
			ResultModel responce = null;
			try {
				String deviceId = Utils.getDeviceId(mContext);
				UserLocalDAO u = new UserLocalDAO(mContext);
				DriverProfileModel bb = u.getUserInfo();
				String driverId = bb.getDriverID();
				LocationData getDataFromLocal = new LocationData(mContext);
				String finalKm = getDataFromLocal.getFinalDistance(bookid);
				// With no stored distance for the booking, "0" is sent as the final distance.
				if (finalKm == null) {
					finalKm = "0";
				}

				BookingLocalDao bld = new BookingLocalDao(mContext);
				BookingDataModel bdm = bld.getBooking(bookid);
				// Locations are looked up by the booking id as a string, while the distance and
				// booking lookups use the int.
				JSONArray jsonLocations = getDataFromLocal
						.getJsonLocationLocal(String.valueOf(bookid));
				GetNotification getNotification = new GetNotification();
				// status = 4, payment mode/amount = 0, tap and lat/lon count = 1
				responce = getNotification.postData(
						Utils.domainServiceName(mContext), deviceId, finalKm
								, String.valueOf(bookid), driverId,
								bdm.getPNR(), "4", "0", "0", "0", bdm.getState(),
								bdm.getParking(), bdm.getToll(),
								bdm.getRefresh(), "1", "1", "0", "0", "0",
								jsonLocations,bdm.getNightEndKm(),
								Utils.domainName(mContext));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return responce;

		}

		@Override
		protected void onPostExecute(ResultModel result) {

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (result != null) {

				// First mark the pending data as synced
				LocationData ldd = new LocationData(mContext);
				// The sync marking runs before the list is refreshed, so the next fetch reflects
				// the posted data.
				ldd.markLocationAsSync(result);

				if (listData != null) {
					adapter = new BaseAdapterClass(mContext,
							R.layout.expected_booking_custom_list, listData);
					listBooking.setAdapter(adapter);

				}

				try {
					// This repeats the request from refreshBookingFromServer but does not reassign
					// the driverId field; GetBookingTask uses the driverId stored earlier.
					String[] param = new String[3];
					param[0] = "sendLatLng";

					UserLocalDAO u = new UserLocalDAO(mContext);
					DriverProfileModel bb = u.getUserInfo();
					param[1] = bb.getDriverID();
					if (Utils.isNetworkAvailable(mContext)) {
						sd = new GetBookingTask();
						sd.execute(param);
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

}
