/*
 * Shows the driver's open bookings, fetched from a remote service, in a list and opens a detail
 * screen for a tapped row. onCreate wires the views and calls init, which hides the message panel
 * and starts GetBookingTask when a network is available. That task's onPostExecute either shows
 * the server's status-0 message or binds the returned list to a new adapter. Tapping a row saves
 * that booking's location id under "LocId" in the "LocationId" preferences and passes the row
 * position as "Pos". SendPendingDataToServer posts a locally stored booking's distance, charges
 * and path, marks its locations as synced, then reloads the list the same way, and both tasks
 * share progressDialog.
 */
package com.daltavel.citytaxisoftwareLite.Activities;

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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltavel.citytaxisoftwareLite.ActionServices.ExpendableServices;
import com.daltavel.citytaxisoftwareLite.ExpendedNumberOfBooking;
import com.daltavel.citytaxisoftwareLite.R;
import com.daltavel.citytaxisoftwareLite.Utils.Utils;
import com.daltavel.citytaxisoftwareLite.Utils.ccrSettings;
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

public class ExpectedBook extends ActionBarActivity {

	private Context mContext;
	/**
	 * Set by GetBookingTask's background call and returned from it; since it is a field, a call
	 * that throws leaves the previous list in place and that list is returned again.
	 */
	ArrayList<BookingDataModel> responce = null;
	private ListView listBooking;
	private BaseAdapterClass adapter;
	private ProgressDialog progressDialog;
	/**
	 * The list that onItemClick indexes by row position; each fetch replaces it with the task
	 * result, so it becomes null when the fetch returns null.
	 */
	private ArrayList<BookingDataModel> listData;
	private BookingDataModel item;
	private SharedPreferences myPref, myPrefs;
	private SharedPreferences.Editor editor, edit;
	private GetBookingTask sd;
	private String driverId;
	private LinearLayout listPanel, messagePanel;
	private TextView texterror;
	/**
	 * The booking id that SendPendingDataToServer uses to read the local distance, booking record
	 * and path.
	 */
	int bookid;
	String orgId;
	private SendPendingDataToServer spd;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expected_booking);
		// The inner tasks and the click listener use this activity context to build dialogs,
		// adapters and DAOs.
		mContext = this;

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("Open Booking");
		// The banner bitmap repeats along X so it fills the whole action bar width.
		BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.banner));
		background.setTileModeX(Shader.TileMode.REPEAT);
		getSupportActionBar().setBackgroundDrawable(background);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		messagePanel = (LinearLayout) findViewById(R.id.l1);
		listPanel = (LinearLayout) findViewById(R.id.l2);
		texterror = (TextView) findViewById(R.id.tecterror);
		listBooking = (ListView) findViewById(R.id.list_booking);
		// Starting with an empty list lets onResume bind an adapter before the first fetch
		// finishes.
		listData = new ArrayList<BookingDataModel>();

		init();
		orgId = String.valueOf(ccrSettings.ORG_ID);
		listBooking.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				try {

					Intent in = new Intent(ExpectedBook.this, ExpendedNumberOfBooking.class);
					in.putExtra("Pos", position);
					// After a fetch, listData is the same list the adapter shows, so the tapped
					// row and the saved location id match.
					BookingDataModel selectedData = listData.get(position);
					String locationId = selectedData.getLocationId();
					// commit writes synchronously, so the value is stored before the next activity
					// starts.
					edit.putString("LocId", locationId).commit();
					startActivity(in);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * The refresh menu runs this again. It hides messagePanel, the error panel, before each reload.
	 */
	private void init() {

		// The editor is created here, so init must run before any row click uses edit.
		myPref = getSharedPreferences("LocationId", MODE_PRIVATE);
		edit = myPref.edit();

		messagePanel.setVisibility(View.GONE);

		refreshBookingFromServer();

	}

	private void refreshBookingFromServer() {
		// GetBookingTask ignores these params and reads the driverId field instead, so driverId
		// must be assigned before execute.
		String param[] = new String[3];
		param[0] = "sendLatLng";
		UserLocalDAO u = new UserLocalDAO(mContext);
		DriverProfileModel bb = u.getUserInfo();

		driverId = bb.getDriverID();
		param[1] = bb.getDriverID();
		// With no network nothing is fetched and no message appears; the list keeps what it
		// already shows.
		if (Utils.isNetworkAvailable(mContext)) {
			sd = new GetBookingTask();
			sd.execute(param);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		try {

			// A null fetch result sets listData to null, which this check skips.
			if (listData != null) {
				adapter = new BaseAdapterClass(mContext, R.layout.expected_booking_custom_list, listData);
				listBooking.setAdapter(adapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		Intent in = new Intent(this, UserDashboard.class);
		// The dashboard is not kept in the back stack once left; super is not called, so this
		// activity is not finished here.
		in.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(in);
		overridePendingTransition(-10, -10);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true so the home and refresh items report the event as consumed; other ids defer
		// to super.
		boolean boolVal = true;
		switch (item.getItemId()) {
		case android.R.id.home:

			Intent in = new Intent(this, UserDashboard.class);
			in.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(in);
			overridePendingTransition(-10, -10);

			break;

		case R.id.menu_refresh:
			init();
			break;

		default:
			boolVal = super.onOptionsItemSelected(item);
			break;
		}
		return boolVal;
	}

	private class GetBookingTask extends AsyncTask<String, Void, ArrayList<BookingDataModel>> {

		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled by the user; onPostExecute dismisses it and clears
			// the field.
			progressDialog = new ProgressDialog(
					mContext);

			progressDialog.setTitle(getResources().getString(R.string.app_name));
			progressDialog.setMessage("Loading ");
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			if (progressDialog != null)
				progressDialog.show();

		}

		@Override
		protected ArrayList<BookingDataModel> doInBackground(String... params) {

			try {

				ExpendableServices didao = new ExpendableServices();
				// Uses the driverId field set by refreshBookingFromServer; any exception is only
				// logged.
				responce = didao.getExpendedBookingList(Utils.domainServiceName(mContext), "1",
						String.valueOf(Utils.orgIdSharedPreferences(mContext)), driverId);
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
			// Assigned before the status check, so row clicks index this result even when it holds
			// only a message.
			listData = result;

			if (result != null) {
				// The first element carries the status and message for the whole response. Status
				// 0 shows that message in messagePanel in place of the list.
				if (result.get(0).getStatus() == 0) {
					listPanel.setVisibility(View.INVISIBLE);
					messagePanel.setVisibility(View.VISIBLE);

					texterror.setText(result.get(0).getMessage());
					return;
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				listPanel.setVisibility(View.VISIBLE);

				// A fresh adapter is bound to result, replacing the one notified above.
				adapter = new BaseAdapterClass(mContext, R.layout.expected_booking_custom_list, result);
				listBooking.setAdapter(adapter);

			} else {
				// On a null result the panels keep their previous visibility and only a toast
				// appears.
				Toast.makeText(mContext, "No any expected booking allocated", Toast.LENGTH_SHORT).show();

			}

		}
	}

	private class SendPendingDataToServer extends AsyncTask<String, Void, ResultModel> {
		@Override
		protected void onPreExecute() {
			// Unlike the loading dialog, this one stays cancelable by default.
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setTitle(getResources().getString(R.string.app_name));
			progressDialog.setMessage("Sending pending booking info to server");
			progressDialog.setIndeterminate(true);
			if (progressDialog != null)
				progressDialog.show();

		}

		@Override
		protected ResultModel doInBackground(String... params) {
			ResultModel responce = null;
			String deviceId = Utils.getDeviceId(mContext);

			UserLocalDAO u = new UserLocalDAO(mContext);
			DriverProfileModel userInfo = u.getUserInfo();
			String driverId = userInfo.getDriverID();

			LocationData getDataFromLocal = new LocationData(mContext);
			// The distance saved locally for bookid; when none exists it is sent as "0".
			String finalKm = getDataFromLocal.getFinalDistance(bookid);

			if (finalKm == null) {
				finalKm = "0";
			}

			BookingLocalDao bld = new BookingLocalDao(mContext);
			// The local booking record supplies the PNR, state, parking, toll, refresh and km
			// values posted below.
			BookingDataModel bdm = bld.getBooking(bookid);

			JSONArray jsonLocations = getDataFromLocal.getJsonLocationLocal(String.valueOf(bookid));

			GetNotification getNotification = new GetNotification();

			try {
				// If the booking is not found locally, bdm is null, and the resulting exception is
				// caught here, so null is returned.
				responce = getNotification.postData(Utils.domainServiceName(mContext), deviceId, finalKm, String.valueOf(bookid), driverId,
						bdm.getPNR(), "4", "0", "0", "0", bdm.getState(), bdm.getParking(), bdm.getToll(), bdm.getRefresh(), "1", "1", "0",
						bdm.getStartkm(), bdm.getEndkm(), jsonLocations, bdm.getNightEndKm(), Utils.domainName(mContext));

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

			// A null result skips marking the locations as synced and skips the reload.
			if (result != null) {
				LocationData ldd = new LocationData(mContext);
				// After sending data to server the application will update
				// the flag for syncing.
				ldd.markLocationAsSync(result);
				if (listData != null) {
					// Rebinds the current listData so the list stays visible while the reload
					// runs.
					adapter = new BaseAdapterClass(mContext, R.layout.expected_booking_custom_list, listData);
					listBooking.setAdapter(adapter);
				}

				try {
					// This mirrors refreshBookingFromServer but does not set the driverId field,
					// so the fetch uses the value already stored.
					String param[] = new String[3];
					param[0] = "sendLatLng";
					UserLocalDAO u = new UserLocalDAO(mContext);
					DriverProfileModel bb = u.getUserInfo();
					param[1] = bb.getDriverID();
					if (Utils.isNetworkAvailable(mContext)) {
						sd = new GetBookingTask();
						sd.execute(param);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

}
