/*
 * Shows the driver's booking list. Bookings cached locally are loaded first. When the network is
 * up, GetBookingTask fetches the list from the server, replaces the local booking table with it
 * and rebinds the list view. The intent extras "SingleBookingId" or "broadBookingId" hide the
 * list, and once the server list arrives the matching booking opens in BookingDetailPage. The
 * activity and both tasks share the progressDialog, listData, adapter and bookid fields;
 * SendPendingDataToServer posts trip data for bookid and then starts a fresh GetBookingTask.
 */
package com.daltavel.citytaxisoftwareLite.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.widget.AdapterView.OnItemClickListener;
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
import com.daltavel.citytaxisoftwareLite.models.ResultModel;
import com.daltavel.citytaxisoftwareLite.widget.CustomAdapter;

import java.util.ArrayList;

import org.json.JSONArray;

public class Booking extends ActionBarActivity {

	private ListView listBooking;
	private ArrayList<BookingDataModel> listData;
	private CustomAdapter adapter;
	private TextView txtEmpty;
	private ProgressDialog progressDialog;
	private Context mContext;
	private GetBookingTask bookingTask;
	private SendPendingDataToServer sendPendingTask;
	/**
	 * Id of the first pending-sync booking found by init. SendPendingDataToServer reads its
	 * distance, locations and booking row by this id and marks it as resent.
	 */
	int bookid;
	private SharedPreferences myPrefs ;
	
	private Editor editor;
	
	ArrayList<BookingDataModel> responceBG;
	ArrayList<BookingDataModel> responce=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booking);
		mContext = this;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("Booking List");
	        // The banner bitmap repeats horizontally so it fills the action bar's width.
	        BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(),R.drawable.banner));
	        background.setTileModeX(Shader.TileMode.REPEAT);
	        this.getSupportActionBar().setBackgroundDrawable(background);
	        
	        
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		init();
	}

	/**
	 * Runs from onCreate and again from the refresh menu item. It loads cached bookings with
	 * getAllBooking(1,0) into listData but does not bind them; onResume or
	 * GetBookingTask.onPostExecute sets the adapter.
	 */
	private void init() {

		listBooking = (ListView) findViewById(R.id.list_booking);
		listBooking.setVisibility(View.VISIBLE);
		txtEmpty = (TextView) findViewById(R.id.txtemptybooking);

		Intent intent = getIntent();
		String singleBookingId = intent.getStringExtra("SingleBookingId");
		String broadBookingId = intent.getStringExtra("broadBookingId");
		
		// Either notification extra hides the list, because the matching booking's detail page
		// opens once the server list arrives.
		if (singleBookingId != null || broadBookingId != null) {
			listBooking.setVisibility(View.GONE);
		} else {
			listBooking.setVisibility(View.VISIBLE);
		}

		BookingLocalDao dldao = new BookingLocalDao(mContext);
		listData = dldao.getAllBooking(1,0);

		ArrayList<Integer> books = dldao.getPendingSyncBooking();

		// Any exception in the pending check, such as a null books list, is swallowed, so the
		// server refresh below still runs.
		try {
		if (books.size() > 0) {
			bookid = books.get(0);

			
			  // With a network, the pending booking sends the user to BokingHistory; offline, only
			  // a toast appears. Either way init goes on to refresh from the server.
			  if(Utils.isNetworkAvailable(mContext)){
				 
				  Intent in = new Intent(mContext,BokingHistory.class);
				  startActivity(in);	  
			  }else{
				 
				  Toast.makeText(mContext, "Network Not available", Toast.LENGTH_SHORT).show();
			  }
		  }

		}catch (Exception e) {
		}

		
		/**
		 * getting bookings from server, handled in onPostExecute
		 */

		refreshBookingFromServer();
		

		// A tapped row opens BookingDetailPage. The row's BookingDataModel goes in as extra
		// "FILE", "His" is set to "book", and the "bookingid" preference is reset to 0 first.
		listBooking.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Intent intent = new Intent(Booking.this, BookingDetailPage.class);
					
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					// setFlags replaces rather than adds to the flags, so only NEW_TASK and
					// CLEAR_TASK from this call take effect.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					
					
					// The click position indexes listData, so listData must be the list the
					// current adapter was built from; both are reassigned together wherever the
					// adapter is rebuilt.
					BookingDataModel book = listData.get(position);
					myPrefs =mContext.getSharedPreferences("myPrefs",   Context.MODE_PRIVATE);
					editor = myPrefs.edit();
					editor.putInt("bookingid",0);
					
					intent.putExtra("His", "book");
					editor.commit();
					intent.putExtra("FILE", book);
					startActivity(intent);					
					overridePendingTransition(-10, -10);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		
	}

	@Override
	public void onPause() {
		super.onPause();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	
	/*
	 * Get Booking List from Server
	 */
	private void refreshBookingFromServer() {
		// doInBackground reads only params[1], the driver id; "sendLatLng" is passed along but not
		// used there.
		String[] param = new String[] { "sendLatLng", new UserLocalDAO(mContext).getUserInfo().getDriverID()};
		// Offline, no task starts and no dialog shows, so the list keeps the cached data from
		// init.
		if (Utils.isNetworkAvailable(mContext)) {

			bookingTask = new GetBookingTask(mContext);
			bookingTask.execute(param);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		if (listData != null) {
			adapter = new CustomAdapter(mContext, listData);
			listBooking.setAdapter(adapter);		
		}
	}

	/*
	 * Task for getting Booking List Data
	 */
	private class GetBookingTask extends AsyncTask<String, Void, ArrayList<BookingDataModel>> {
		/**
		 * Application context, used to start the detail page from onPostExecute. Starting an
		 * activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, which both redirects
		 * set.
		 */
		Context context;
		private GetBookingTask(Context context) {
			
		this.context = context.getApplicationContext();	
		}
		

		@Override
		protected void onPreExecute() {
			try {
				// The dialog is built on the activity context, because a dialog needs an activity
				// window. It is kept in the shared field so onPause and onPostExecute can dismiss
				// it, and it is non-cancelable, so it stays until one of them does.
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setTitle(getResources().getString(R.string.app_name));
				progressDialog.setMessage("Loading ");
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override

		protected ArrayList<BookingDataModel> doInBackground(String... params) {
			try {
				String drivercode = params[1];
				BookingRemoteDAO didao = new BookingRemoteDAO();
				
				// responce is a field; if this call throws, it is cleared, so the task returns null.
				responce = didao.getBookingList(Utils.domainServiceName(mContext), "1", "1", "0", drivercode,"","","1","0");
				
				
				
				return responce;

			} catch (Exception e) {
				e.printStackTrace();
				responce = null;
			}

			return responce;
		}

		@Override
		protected void onPostExecute(final ArrayList<BookingDataModel> result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}


			if (result != null) {
				listData=result;
				// A first entry with booking id 0 marks that no bookings were allocated: the list
				// is hidden and the empty text shown. The result is still saved and rebound below.
				if(result.get(0).getBookingId()==0){
					listBooking.setVisibility(View.GONE);
					txtEmpty.setVisibility(View.VISIBLE);
					
				}
				BookingLocalDao dld =new BookingLocalDao(mContext);
				// Type-1 bookings are deleted before saving, so the server list replaces the cache
				// instead of merging with it. listData is then reread from the database, so the
				// screen shows the stored rows.
				dld.deletebookingList(1);
				
				BookingLocalDao dldao = new BookingLocalDao(mContext);
				dldao.saveBooking(result);
				BookingLocalDao dao = new BookingLocalDao(mContext);
				listData = dao.getAllBooking(1,0);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				adapter = new CustomAdapter(mContext, listData);
				listBooking.setAdapter(adapter);
				
				// getIntent returns the launching intent on every refresh. A menu refresh
				// therefore repeats the redirect to the same booking.
				Intent i = getIntent();
				String singleBookingId = i.getStringExtra("SingleBookingId");
				String broadBookingId=i.getStringExtra("broadBookingId");
				int b;
				
				// If several entries match, the last one wins. bookToredirect stays null, and no
				// detail page opens, when no id matches.
				// Integer.parseInt throws on a non-numeric id, and this loop is outside any try
				// block.
				if (broadBookingId != null) 
				{
			
					listBooking.setVisibility(View.GONE);
					BookingDataModel bookToredirect = null;
					for(int r=0;r<listData.size();r++){
						
						if(listData.get(r).getBookingId()==Integer.parseInt(broadBookingId)){
							
							
						bookToredirect = listData.get(r);
					}
					}
					if (bookToredirect != null) {
						try {
							// Only this path passes broadBookingId on to the detail page; the
							// single-booking path sends just "FILE" and "His".
							Intent intent = new Intent(context, BookingDetailPage.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
							
							myPrefs =mContext.getSharedPreferences("myPrefs",   Context.MODE_PRIVATE);
							editor = myPrefs.edit();
							editor.putInt("bookingid",0);
							
							intent.putExtra("His", "book");
							editor.commit();
							intent.putExtra("FILE", bookToredirect);
							intent.putExtra("broadBookingId", broadBookingId);
							
							context.startActivity(intent);	
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					 
				}
				
				// When both extras are present, both blocks run, and each can start its own detail
				// page.
				if (singleBookingId != null) {
					BookingDataModel bookToredirect = null;
					for(b=0;b<listData.size();b++){
						
						if(listData.get(b).getBookingId()==Integer.parseInt(singleBookingId)){
							
							
							bookToredirect = listData.get(b);
					}
					}
					if (bookToredirect != null) {
						try {
							Intent intent = new Intent(context, BookingDetailPage.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
							
							myPrefs =mContext.getSharedPreferences("myPrefs",   Context.MODE_PRIVATE);
							editor = myPrefs.edit();
							editor.putInt("bookingid",0);
							
							intent.putExtra("His", "book");
							editor.commit();
							intent.putExtra("FILE", bookToredirect);
							
						
							context.startActivity(intent);	
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}  
				
			
				
			}else{
				
				// A null result means the fetch failed or threw. The empty text and toast appear,
				// but a visible list keeps its cached rows.
				txtEmpty.setVisibility(View.VISIBLE);
				Toast.makeText(mContext, "No any booking allocated", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/*
	 * Send pending booking info to server
	 */
	private class SendPendingDataToServer extends AsyncTask<String, Void, ResultModel> {

		@Override
		protected void onPreExecute() {
			// This dialog leaves setCancelable at its default, so the user can dismiss it while
			// the post is still running.
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setTitle(getResources().getString(R.string.app_name));
			progressDialog.setMessage("Sending pending booking info to server");
			progressDialog.setIndeterminate(true);
			progressDialog.show();

		}

		@Override
		protected ResultModel doInBackground(String... params) {

			// Gathers everything posted for bookid: device id, driver id, final distance, the
			// stored booking row and its recorded locations as JSON.
			String deviceId = Utils.getDeviceId(mContext);
			String driverId = new UserLocalDAO(mContext).getUserInfo().getDriverID();

			ResultModel responce = null;

			LocationData getDataFromLocal = new LocationData(mContext);
			String finalKm = getDataFromLocal.getFinalDistance(bookid);
			// A booking with no stored final distance is posted with "0".
			if (finalKm == null) {
				finalKm = "0";
			}

			BookingLocalDao bld = new BookingLocalDao(mContext);
			BookingDataModel bdm = bld.getBooking(bookid);

			JSONArray jsonLocations = getDataFromLocal.getJsonLocationLocal(String.valueOf(bookid));
			GetNotification getNotification = new GetNotification();

			// A null booking row throws at bdm.getPNR(). The exception is caught here, so the task
			// returns null, and onPostExecute then marks nothing as synced and skips the refresh.
			try {

				responce = getNotification.postData(Utils.domainServiceName(Booking.this), deviceId, finalKm, String.valueOf(bookid),
						driverId, bdm.getPNR(), "4", "0", "0", "0", bdm.getState(), bdm.getParking(), bdm.getToll(), bdm.getRefresh(), "1", "1","0",bdm.getStartkm(), bdm.getEndkm(), jsonLocations,bdm.getNightEndKm(),Utils.domainName(mContext));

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
			// Only after a non-null server reply are the locations marked synced and the booking's
			// submit status updated. The list is then rebound from listData and re-fetched from
			// the server when online.
			if (result != null) {

				LocationData ldd = new LocationData(mContext);
				ldd.markLocationAsSync(result);
				ldd.updateBookingSubmitStatusOnResending(String.valueOf(bookid));
				
				if (listData != null) {
					adapter = new CustomAdapter(mContext, listData);
					listBooking.setAdapter(adapter);
				}
				
				
				/**
				 * getting bookings from server, handled in onPostExecute
				 */
				String[] param = new String[] { "sendLatLng", new UserLocalDAO(mContext).getUserInfo().getDriverID() };
				
				if (Utils.isNetworkAvailable(mContext)) {
					
					bookingTask = new GetBookingTask(mContext);
					bookingTask.execute(param);
				}
		}
	}
	}
	

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Refresh reruns all of init: it rereads the cache, checks for pending syncs again and
			// starts a new server fetch.
			init();
			break;
		case android.R.id.home:
			// Home starts UserDashboard with NO_HISTORY instead of finishing, so this activity
			// stays on the back stack beneath it.
			Intent in = new Intent(this, UserDashboard.class);
			in.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(in);			
			overridePendingTransition(-10, -10);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so Back never finishes this activity; it opens
		// UserDashboard the same way Home does.
		Intent in = new Intent(this, UserDashboard.class);
		in.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(in);		
		overridePendingTransition(-10, -10);
	}
}
