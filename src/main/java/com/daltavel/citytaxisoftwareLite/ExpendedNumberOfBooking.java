/*
 * Shows the driver's open bookings fetched from the server and opens ShowExpectedBookingDetails
 * for a tapped row. onCreate builds the action bar, keeps the screen on, and calls init. init
 * loads local bookings, reads the saved location id, hides the message panel and starts a
 * GetBookingTask through refreshBookingFromServer. The task calls the booking service on a
 * background thread with the locationid and driverId fields. It then either shows the server's
 * message in place of the list or installs an ExpendedNumberCustomRow adapter, and it replaces
 * listData, which the click listener reads. The refresh menu item reruns the whole of init.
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.daltavel.citytaxisoftwareLite.Activities.ExpectedBook;
import com.daltavel.citytaxisoftwareLite.Utils.Utils;
import com.daltavel.citytaxisoftwareLite.Utils.ccrSettings;
import com.daltavel.citytaxisoftwareLite.dataaccess.BookingLocalDao;
import com.daltavel.citytaxisoftwareLite.dataaccess.UserLocalDAO;
import com.daltavel.citytaxisoftwareLite.models.BookingDataModel;
import com.daltavel.citytaxisoftwareLite.models.DriverProfileModel;
import com.daltavel.citytaxisoftwareLite.widget.ExpendedNumberCustomRow;

import java.util.ArrayList;

public class ExpendedNumberOfBooking extends ActionBarActivity {

	private ListView listBooking;
	private Context mContext;
	private ArrayList<BookingDataModel> listData;
	private SharedPreferences.Editor editor;
	private SharedPreferences myPrefs;
	private ProgressDialog progressDialog;
	private GetBookingTask sd;
	ArrayList<BookingDataModel> responce = null;
	private String driverId;
	private LinearLayout messagePanel,listPanel;
	private TextView texterror;
	private String locationid;
	private ArrayList<BookingDataModel>listDatabooking;
	String bookingid;
	private ExpendedNumberCustomRow adapter;
	String orgId;
	int bookid;
	ViewPager viewPager;
	PagerAdapter pagerAdapter;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expected_booking);
		mContext = this;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("Open Booking");
		// Tile the banner image horizontally
		BitmapDrawable background = new BitmapDrawable(
				BitmapFactory.decodeResource(getResources(), R.drawable.banner));
		background.setTileModeX(Shader.TileMode.REPEAT);
		// setting actionbar background
		getSupportActionBar().setBackgroundDrawable(background);
		// Keeps the display on while this activity is in the foreground.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		listBooking = (ListView) findViewById(R.id.list_booking);
		listData = new ArrayList<BookingDataModel>();
		init();
		// This runs after init has already started the task, and GetBookingTask reads the org id
		// from Utils.orgIdSharedPreferences rather than from this field.
		orgId = String.valueOf(ccrSettings.ORG_ID);
		listBooking.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Intent in = new Intent(ExpendedNumberOfBooking.this,
							ShowExpectedBookingDetails.class);
					in.putExtra("Pos", position);
					// listData holds the last server result, so position indexes the same rows the
					// adapter shows; any exception here only skips opening the details screen.
					in.putExtra("BookingId", listData.get(position).getPNR());
					in.putExtra("DriverId", driverId);
					startActivity(in);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void init() {
		BookingLocalDao dldao1 = new BookingLocalDao(mContext);
		listDatabooking = dldao1.getAllBooking(8,0);
		
		// getting the location id from prefernce
		myPrefs = getSharedPreferences("LocationId", MODE_PRIVATE);
		// If no location id was saved, the empty string is sent to the service as the location.
		locationid = myPrefs.getString("LocId", "");
		// The same editor is used in refreshBookingFromServer, so init must run before it.
		editor = myPrefs.edit();
		
        messagePanel =(LinearLayout) findViewById(R.id.l1);
        listPanel =(LinearLayout) findViewById(R.id.l2);
        texterror= (TextView)findViewById(R.id.tecterror);
        // messagePanel, the server message panel, stays hidden until a response asks for it.
        messagePanel.setVisibility(View.GONE);
		refreshBookingFromServer();
		
	}

	private void refreshBookingFromServer() {
		try {
			String[] param = new String[3];
			param[0] = "sendLatLng";

			UserLocalDAO u = new UserLocalDAO(mContext);
			DriverProfileModel bb = u.getUserInfo();
			// doInBackground ignores the param array and reads this driverId field, so the field
			// is set before execute.
			driverId = bb.getDriverID();
			// The driver id is saved into the "LocationId" preferences file under "DriverId".
			// commit writes it synchronously.
			editor.putString("DriverId", driverId).commit(); 
			param[1] = bb.getDriverID();

			// Without a network no task runs and no message is shown, and the current list and
			// panels stay as they are.
			if (Utils.isNetworkAvailable(mContext)) {
				sd = new GetBookingTask();
				sd.execute(param);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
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
				responce = didao.getExpendedNoOfBooking(
						Utils.domainServiceName(mContext), "2",
						String.valueOf(Utils.orgIdSharedPreferences(ExpendedNumberOfBooking.this)),
						locationid, driverId);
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
			// listData is replaced even when result is null. After a failed fetch, onResume then
			// skips rebuilding the list, and a status 0 result leaves listData holding just the
			// message row.
			listData = result;
			if (result != null) {
				
				// A status of 0 in the first row carries a server message rather than a booking;
				// that message is shown in texterror in place of the list.
				if(result.get(0).getStatus()==0){
					listPanel.setVisibility(View.INVISIBLE);
					messagePanel.setVisibility(View.VISIBLE);
					texterror.setText(result.get(0).getMessage());
					return;
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} 
				// listPanel is made visible again here because a previous status 0 response may
				// have hidden it; init hides messagePanel again on each refresh.
				listPanel.setVisibility(View.VISIBLE);
					adapter = new ExpendedNumberCustomRow(mContext,
							R.layout.expected_booking_custom_list,result);
					listBooking.setAdapter(adapter);	
			
			} else {
				Toast.makeText(mContext,
						"No any expected booking allocated", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On first start this runs right after onCreate, when listData is still the empty list
		// from onCreate. A later resume rebuilds the list from the last server rows using the
		// custom_list_numberboking row layout.
		if (listData != null) {
			adapter = new ExpendedNumberCustomRow(mContext,
					R.layout.custom_list_numberboking, listData);
			listBooking.setAdapter(adapter);

		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so this activity is not finished and stays on the
		// back stack.
		Intent in = new Intent(ExpendedNumberOfBooking.this,
				ExpectedBook.class);
		startActivity(in);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent in = new Intent(ExpendedNumberOfBooking.this,
					ExpectedBook.class);
			startActivity(in);

			return true;

		case R.id.menu_refresh:
			// Refresh reruns all of init: it reloads local bookings, rereads the location id,
			// hides the message panel and starts a new GetBookingTask.
			init();
		
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
