/*
 * Shows broadcast bookings for the signed-in driver in a swipeable pager, and returns to the
 * dashboard after a 90-second countdown. onCreate works out the driver and booking ids, starts
 * GetBookingTask through refreshBookingFromServer, and then arms the timer. The task calls the
 * service off the main thread, then on the main thread either fills the pager or shows the
 * server's message. The back, home, pause and stop paths all touch the timer and each of them
 * cancels it; nothing restarts it on resume.
 */
package com.daltavel.citytaxisoftwareLite.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daltavel.citytaxisoftwareLite.ActionServices.ExpendableServices;
import com.daltavel.citytaxisoftwareLite.R;
import com.daltavel.citytaxisoftwareLite.Utils.Utils;
import com.daltavel.citytaxisoftwareLite.dataaccess.UserLocalDAO;
import com.daltavel.citytaxisoftwareLite.models.BookingDataModel;
import com.daltavel.citytaxisoftwareLite.models.DriverProfileModel;
import com.daltavel.citytaxisoftwareLite.widget.SwapingAdapter;

import java.util.ArrayList;
import java.util.TimerTask;

public class BroadCastActivity extends ActionBarActivity {

	private SharedPreferences myPrefs;
	private String locationid, driverId, bookingId;

	private RelativeLayout back_layout;

	ViewPager viewPager;
	PagerAdapter adapter;

	TimerTask dosaveLocationTask;

	private ProgressDialog progressDialog;

	private ArrayList<BookingDataModel> listData;
	/**
	 * Holds the last service result; because doInBackground returns this field, a call that throws
	 * returns whatever an earlier call stored, or null on the first run.
	 */
	ArrayList<BookingDataModel> responce = null;
	ArrayList<BookingDataModel> responce1 = null;

	ArrayList<BookingDataModel> responceSR;

	private Context mContext;
	/**
	 * Booking id filter sent to the service; it becomes "0" whenever no value was passed in
	 * (onCreate) or the value is blank (doInBackground).
	 */
	String broadcastBookinGIdValues = "0";
	CountDownTimer timer;

	ArrayList<BookingDataModel> responceSignalR = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_swap);

		viewPager = (ViewPager) findViewById(R.id.pager);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mContext = this;

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("BroadCast Booking");

		BitmapDrawable background = new BitmapDrawable(BitmapFactory
				.decodeResource(getResources(), R.drawable.banner));
		background.setTileModeX(Shader.TileMode.REPEAT);
		getSupportActionBar().setBackgroundDrawable(background);

		Intent in = getIntent();
		bookingId = in.getStringExtra("BookingId");
		driverId = in.getStringExtra("DriverId");
		broadcastBookinGIdValues = in.getStringExtra("broadcastBookinGIdValues");

		// With no broadcast id extra, such as when the refresh menu item restarts this screen, the
		// filter falls back to "0" and the driver id comes from the locally saved profile.
		if(broadcastBookinGIdValues==null)
		{
			broadcastBookinGIdValues = "0";

			UserLocalDAO u=new UserLocalDAO(mContext);
			DriverProfileModel bb = u.getUserInfo();
			driverId=bb.getDriverID();

		}

		myPrefs = getSharedPreferences("LocationId", MODE_PRIVATE);

		locationid = myPrefs.getString("LocId", "");
		// The booking id read from the intent is always replaced here, with "" when the preference
		// is absent.
		bookingId = myPrefs.getString("BookingId", "");
		// The task's onPostExecute uses back_layout, which is assigned just below; this works
		// because onPostExecute is posted to the main thread and cannot run until onCreate
		// returns.
		refreshBookingFromServer();

		back_layout = (RelativeLayout) findViewById(R.id.back_layout);

		// get the intent
		Bundle extras = getIntent().getExtras();

		try {
			// This local shadows the field, so the extra read below does not change the driver id
			// sent to the service.
			String driverId = "";
			// check if the extras has some object in it. If you display this
			// activity from another activity you have to pass in the parameter.
			if (extras != null) {
				// if there is the desired object, examine it and get the value.
				driverId = extras.getString("driverid");
			}

			// 90000 ms total with 1000 ms ticks; the ticks do nothing, so this acts as a single
			// 90-second delay before onFinish opens the dashboard.
			timer = new CountDownTimer(90000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					// start driver dashboard if the timer finishes

					Intent in = new Intent(BroadCastActivity.this,
							UserDashboard.class);
					startActivity(in);

					if (timer != null) {
						timer.cancel();
					}

				}
			}.start();

		} catch (Exception e) {
			System.out.println(e);
		}

	}

	/**
	 * Reloads driverId from the saved profile on every call, overwriting any intent value, and
	 * starts the task only when a network is available; otherwise no dialog appears and the pager
	 * stays empty. The array is passed to the task, but the task reads driverId and
	 * broadcastBookinGIdValues from the fields.
	 */
	private void refreshBookingFromServer() {
		try {
			String[] param = new String[3];
			param[0] = "sendLatLng";

			UserLocalDAO u=new UserLocalDAO(mContext);
			DriverProfileModel bb = u.getUserInfo();
			driverId=bb.getDriverID();
			param[1] = bb.getDriverID();

			if (Utils.isNetworkAvailable(mContext)) {
				new GetBookingTask().execute(param);
			}

		} catch (Exception e) {
			System.out.println(e);
		}

	}

	private class GetBookingTask extends
			AsyncTask<String, Void, ArrayList<BookingDataModel>> {
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setTitle(getResources().getString(R.string.app_name));
			progressDialog.setMessage("Loading ");
			// Not cancelable, so the dialog blocks the screen until onPostExecute dismisses it.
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
				// A blank filter such as "  " is sent as "0".
				if (broadcastBookinGIdValues.trim().equalsIgnoreCase(""))
				{
					broadcastBookinGIdValues = "0";
				}
				responce = didao.getBroadcastBooking(Utils.domainServiceName(mContext),
						String.valueOf(Utils.orgIdSharedPreferences(mContext)),
						driverId, "0",broadcastBookinGIdValues);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return responce;
		}

		@Override
		protected void onPostExecute(ArrayList<BookingDataModel> result) {
			try {

				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// A null result, from an exception with no earlier response, leaves the screen
			// unchanged and shows no message.
			if (result != null) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				// The outcome is carried by the first element: status 1 means the list holds
				// bookings to page through; any other status means it carries a message to show
				// instead.
				if (result.get(0).getStatus() == 1) {
					try {
						// A new adapter is built for each result, replacing the one notified
						// above.
						adapter = new SwapingAdapter(BroadCastActivity.this,
								result);
						viewPager.setAdapter(adapter);
						viewPager.setCurrentItem(0);

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					back_layout
							.setBackgroundColor(getResources().getColor(
									android.R.color.black));
					Toast.makeText(mContext, "" + result.get(0).getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}

		}

	}

	@Override
	public void onBackPressed() {
		try {
			// super.onBackPressed is not called, so this activity is not finished here; the
			// dashboard is opened on top of it, and the timer is cancelled so it cannot open a
			// second dashboard later.
			Intent in = new Intent(this, UserDashboard.class);
			startActivity(in);
			overridePendingTransition(-10, -10);

			if (timer != null) {
				timer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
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
		case R.id.menu_refresh:
			// Restarts this activity with no extras, so the new instance takes the "0" filter path
			// in onCreate.
			Intent i = new Intent(BroadCastActivity.this,
					BroadCastActivity.class);
			startActivity(i);
			overridePendingTransition(-10, -10);
			return true;
		case android.R.id.home:
			Intent in = new Intent(BroadCastActivity.this, UserDashboard.class);
			// NO_HISTORY keeps the dashboard off the back stack once the user leaves it.
			in.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(in);
			overridePendingTransition(-10, -10);
			if (timer != null) {
				timer.cancel();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling here and in onPause means the 90-second return fires only while this screen
		// stays in front; onResume does not restart it.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (timer != null) {
			timer.cancel();
		}

	}

}
