/*
 * Lists a driver's bookings, showing locally stored rows first, then syncing with the server. init
 * reads the local bookings and the ids still pending sync. If any are pending,
 * SendPendingDataToServer posts the first one, clears its local data on success, and starts itself
 * again while ids remain. When none remain, it starts GetBookingHistoryTask, which fetches the
 * remote list, replaces the local rows and rebinds the list. Both tasks share progressDialog,
 * bookid, listDatabooking and adapter, and each task is started only when Utils.isNetworkAvailable
 * reports a connection.
 */
package com.daltavel.citytaxisoftwareLite.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltavel.citytaxisoftwareLite.R;
import com.daltavel.citytaxisoftwareLite.Utils.Utils;
import com.daltavel.citytaxisoftwareLite.dataaccess.BookingLocalDao;
import com.daltavel.citytaxisoftwareLite.dataaccess.BookingRemoteDAO;
import com.daltavel.citytaxisoftwareLite.dataaccess.GetNotification;
import com.daltavel.citytaxisoftwareLite.dataaccess.LocationData;
import com.daltavel.citytaxisoftwareLite.dataaccess.UserLocalDAO;
import com.daltavel.citytaxisoftwareLite.models.BookingDataModel;
import com.daltavel.citytaxisoftwareLite.models.DriverProfileModel;
import com.daltavel.citytaxisoftwareLite.models.ResultModel;
import com.daltavel.citytaxisoftwareLite.widget.CustomAdapterHistory;

import java.util.ArrayList;

import org.json.JSONArray;

public class BokingHistory extends ActionBarActivity {

	private ListView listBookingHistory;
	private Context mContext;
	private GetBookingHistoryTask sd;
	/**
	 * Written on the history task's background thread and returned from it, so it holds the latest
	 * remote result, or null after a failed call.
	 */
	ArrayList<BookingDataModel> responce = null;
	private CustomAdapterHistory adapter;
	private ProgressDialog progressDialog;
	private TextView txtEmptyHistory;
	/**
	 * Backs the list view: item clicks index into it by position, so it must be replaced together
	 * with the adapter, as onPostExecute does.
	 */
	private ArrayList<BookingDataModel> listDatabooking;
	private SendPendingDataToServer spd;
	/**
	 * Id of the pending booking being uploaded; it must be set before SendPendingDataToServer
	 * runs, because both its background and result steps read this field.
	 */
	int bookid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookinghistory);

		mContext = this;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("Booking Hanger");

		BitmapDrawable background = new BitmapDrawable(
				BitmapFactory.decodeResource(getResources(),
						R.drawable.banner));
		// Repeats the banner horizontally so it fills an action bar wider than the image.
		background.setTileModeX(Shader.TileMode.REPEAT);

		getSupportActionBar().setBackgroundDrawable(background);

		listBookingHistory = (ListView) findViewById(R.id.list_booking_history);
		txtEmptyHistory = (TextView) findViewById(R.id.txtemptybookinghistory);

		init();

		listBookingHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long id) {
				try {

					Intent intent = new Intent(BokingHistory.this,
							BookingDetailPage.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					// setFlags replaces the whole flag set, so the intent carries only CLEAR_TASK
					// and NEW_TASK.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK);

					// Clicks on a removed or stale position throw, and the catch below swallows
					// the exception.
					BookingDataModel book = listDatabooking.get(position);
					intent.putExtra("FILE", book);
					intent.putExtra("His", "his");
					startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	private void init() {

		BookingLocalDao dldao1 = new BookingLocalDao(mContext);
		listDatabooking = dldao1.getAllBooking(8, 1);
		ArrayList<Integer> books = dldao1.getPendingSyncBooking();
		// Pending uploads come first; in that branch no adapter is set here, and onResume, which
		// follows onCreate, binds the local list instead.
		if (books.size() > 0) {
			bookid = books.get(0);
			// Only the first slot is filled; the upload task reads bookid and local data, not
			// these params.
			String[] param = new String[3];
			param[0] = "sendLatLng";
			if (Utils.isNetworkAvailable(mContext)) {
				spd = new SendPendingDataToServer();
				spd.execute(param);
			}
		} else {
			if (listDatabooking.size() > 0) {
				adapter = new CustomAdapterHistory(mContext, listDatabooking);
				listBookingHistory.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				listBookingHistory.setVisibility(View.GONE);
				txtEmptyHistory.setVisibility(View.VISIBLE);
			}

			String[] param = new String[3];
			param[0] = "sendLatLng";// 0-"sendLatLng"            
			UserLocalDAO u = new UserLocalDAO(mContext);
			DriverProfileModel dpm = u.getUserInfo();
			// Read as the driver code in GetBookingHistoryTask.doInBackground; the third slot
			// stays unused.
			param[1] = dpm.getDriverID();
			if (Utils.isNetworkAvailable(mContext)) {
				 sd = new GetBookingHistoryTask();
				sd.execute(param);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the adapter on each resume so the list shows the current listDatabooking; the
		// check skips binding when no list has been loaded.
		if (listDatabooking != null) {
			adapter = new CustomAdapterHistory(mContext, listDatabooking);
			listBookingHistory.setAdapter(adapter);
		}
	}

	private class GetBookingHistoryTask extends
			AsyncTask<String, Void, ArrayList<BookingDataModel>> {

		// Before running code in separate thread
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(mContext);
			progressDialog
					.setTitle(getResources().getString(R.string.app_name));
			progressDialog.setMessage("Loading ");
			progressDialog.setIndeterminate(true);
			// The dialog cannot be dismissed by the user and closes only in onPostExecute.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		// The code to be executed in a background thread.
		@Override
		protected ArrayList<BookingDataModel> doInBackground(String... params) {
			try {
				String drivercode = params[1];
				BookingRemoteDAO didao = new BookingRemoteDAO();
				// Requests the booking list with the same 8 that is passed to the local queries,
				// so the remote rows replace the matching local set.
				responce = didao.getBookingList(
						Utils.domainServiceName(mContext), "1",
						String.valueOf(Utils.orgIdSharedPreferences(mContext)), "0",
						drivercode, "", "", "8", "0");
			} catch (Exception e) {
				e.printStackTrace();
				responce = null;
			}
			// If the call throws, responce is cleared, and the null is treated as no data.
			return responce;
		}

		// after executing the code in the thread
		@Override
		protected void onPostExecute(ArrayList<BookingDataModel> result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (result != null) {
				// A first element whose booking id is 0 is taken as an empty history, and the
				// empty-message text is shown instead of the list.
				if (result.get(0).getBookingId() == 0) {
					listBookingHistory.setVisibility(View.GONE);
					txtEmptyHistory.setVisibility(View.VISIBLE);
				} else {
					listBookingHistory.setVisibility(View.VISIBLE);
					txtEmptyHistory.setVisibility(View.GONE);
				}
				BookingLocalDao dldao = new BookingLocalDao(mContext);
				// Deletes the old rows, saves the fetched ones and reads them back, so the list
				// shows exactly the server's copy as stored locally.
				dldao.deletebookingList(8);
				BookingLocalDao dldao1 = new BookingLocalDao(mContext);
				dldao1.saveBooking(result);
				BookingLocalDao dldao2 = new BookingLocalDao(mContext);
				listDatabooking = dldao2.getAllBooking(8, 0);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				adapter = new CustomAdapterHistory(mContext, listDatabooking);
				listBookingHistory.setAdapter(adapter);
			} else {
				// On failure the locally read list stays on screen and a toast reports that
				// nothing was fetched.
				adapter = new CustomAdapterHistory(mContext, listDatabooking);
				listBookingHistory.setAdapter(adapter);
				Toast.makeText(mContext, "No any booking allocated", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Opens the dashboard instead of finishing, so this screen is left by starting a new
		// activity.
		Intent in = new Intent(this, UserDashboard.class);
		startActivity(in);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent in = new Intent(this, UserDashboard.class);
			in.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(in);
			overridePendingTransition(-10, -10);
			return true;

		case R.id.menu_refresh:
			// Refresh repeats the whole flow: local read, pending uploads, then the remote fetch.
			init();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// Sending pending booking status to server

	private class SendPendingDataToServer extends
			AsyncTask<String, Void, ResultModel> {

		// Before running code in separate thread
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(mContext);
			progressDialog
					.setTitle(getResources().getString(R.string.app_name));
			progressDialog.setMessage("Sending pending booking info to server");
			progressDialog.setIndeterminate(true);
			// Unlike the history dialog, this one keeps the default cancelable setting.
			progressDialog.show();

		}

		// The code to be executed in a background thread.
		@Override
		protected ResultModel doInBackground(String... params) {
			String deviceId = Utils.getDeviceId(mContext);
			// Get driver id from local db
			UserLocalDAO u = new UserLocalDAO(mContext);
			DriverProfileModel dpm = u.getUserInfo();
			String driverId = dpm.getDriverID();
			LocationData ldd = new LocationData(mContext);
			BookingLocalDao bld = new BookingLocalDao(mContext);
			// Loads the local booking for bookid; its PNR is sent along with the recorded
			// locations.
			BookingDataModel bdm = bld.getBooking(bookid);
			ResultModel responce = null;
			// Locations stored for this booking are sent as a JSON array in the same request.
			JSONArray jsonLocations = ldd.getJsonLocationLocal(String.valueOf(bookid));
			// Call postData method
			GetNotification getNotification = new GetNotification();
			try {
				responce = getNotification.postData(
						Utils.domainServiceName(BokingHistory.this), deviceId,
						"0", String.valueOf(bookid), driverId, bdm.getPNR(),
						"4", "0", "0", "0", "0", "0", "0", "0", "1", "0", "0",
						"0", "0", jsonLocations, "0",
						Utils.domainName(BokingHistory.this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null after a failed post; onPostExecute then only closes the dialog, so the chain
			// stops and the history is not fetched until init runs again.
			return responce;
		}

		// after executing the code in the thread
		@Override
		protected void onPostExecute(ResultModel result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (result != null) {
				BookingLocalDao lt = new BookingLocalDao(mContext);
				// After a successful post, the booking's local rows and sent locations are cleared
				// and its submit status is updated before the pending list is read again.
				lt.deletebookingListLite(bookid);
				LocationData ldd = new LocationData(mContext);
				ldd.markLocationAsSync(result);
				ldd.updateBookingSubmitStatusOnResending(String
						.valueOf(bookid));
				ldd.deleteBookingLocationOnResending(String.valueOf(bookid));
				BookingLocalDao dldao1 = new BookingLocalDao(mContext);
				// Reads the pending ids again after the cleanup; if any remain, the first is
				// uploaded by a new task, so one booking is sent per task run.
				ArrayList<Integer> books = dldao1.getPendingSyncBooking();
				if (books.size() > 0) {

					bookid = books.get(0);
					String[] param = new String[3];
					param[0] = "sendLatLng";
					if (Utils.isNetworkAvailable(mContext)) {
						spd = new SendPendingDataToServer();
						spd.execute(param);
					}
				} else {

					String[] param = new String[3];
					param[0] = "sendLatLng";// 0-"sendLatLng"         
					UserLocalDAO u = new UserLocalDAO(mContext);
					DriverProfileModel dpm = u.getUserInfo();
					param[1] = dpm.getDriverID();
					// Once nothing is pending and the network is up, the history is loaded.
					if (Utils.isNetworkAvailable(mContext)) {

						sd = new GetBookingHistoryTask();
						sd.execute(param);
					}
				}
			}
		}
	}

}
