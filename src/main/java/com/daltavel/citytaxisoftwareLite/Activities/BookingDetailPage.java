/*
 * Shows one booking's details to the driver and runs the start-trip and finish-trip actions for
 * it. onCreate picks the booking from the intent's serialized extra or, when a broadcast booking
 * id is passed, from the local booking store. It then fills the labels and wires the two header
 * layouts as start and finish buttons. Starting records status 3 in the GlobalStatus and myPrefs
 * preferences and posts the last known location through SendUserLocationtoServer. Finishing posts
 * the booking through SendDataToServer, whose result decides between clearing the booking and
 * returning to the dashboard, or offering a resend or the booking hanger. The UI callbacks and the
 * two background tasks share the fields statusLite, sendCount, latitude, longitude, driverStatuss
 * and progressDialog.
 */
package com.daltavel.citytaxisoftwareLite.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltavel.citytaxisoftwareLite.R;
import com.daltavel.citytaxisoftwareLite.Utils.Utils;
import com.daltavel.citytaxisoftwareLite.dataaccess.BookingLocalDao;
import com.daltavel.citytaxisoftwareLite.dataaccess.DriverInfoDAO;
import com.daltavel.citytaxisoftwareLite.dataaccess.GetNotification;
import com.daltavel.citytaxisoftwareLite.dataaccess.LocationData;
import com.daltavel.citytaxisoftwareLite.dataaccess.UserLocalDAO;
import com.daltavel.citytaxisoftwareLite.models.BookingDataModel;
import com.daltavel.citytaxisoftwareLite.models.DriverProfileModel;
import com.daltavel.citytaxisoftwareLite.models.ResultModel;

import org.json.JSONArray;

/**
 * Expects the booking in the "FILE" extra, plus "statusLite", "His" and optionally
 * "broadBookingId"; all later work depends on which of these are present.
 */
public class BookingDetailPage extends ActionBarActivity {

	/**
	 * Booking shown on this screen; every label, both trip flows and both background tasks read
	 * it, so onCreate's selection branch has to leave it set.
	 */
	BookingDataModel bdm = null;
	Context mContext;
	/**
	 * Filled once in onCreate from bdm; btnstartTip is bound to a TextView and is only hidden,
	 * never clicked.
	 */
	private TextView btnstartTip , mPnr, mCustomer, mCustumerContact, mInstruction, mPickupAddr, mPicuplandmark, mRentalType, mBookerName, mBookerContact, mPickTime, mPickDate, 
	mDropTime,mDropDate, mToll, mState, mParking, mRefreshment, mDropAddr,mDropLandmark, mStartKM, mEndKM, mTotalKM, mstartDate, mEndDate, mTotaldate, mStartTime, 
	mEndTime	, mTotalTime, mNetPayAmount, vehicleName;
	Button btnPayNow;

	/**
	 * Created in dataForLocationDashBoard from myPrefs, so myPrefs must already be loaded when
	 * that method runs.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences myPrefs;

	/**
	 * Made visible only for bookings whose status is 8, alongside hiding the start-trip controls.
	 */
	private RelativeLayout chargesLayout;
	/**
	 * These layouts act as the start and finish trip buttons; starting a trip hides the first and
	 * shows the second.
	 */
	LinearLayout  lytHeaderStartTrip, lytHeaderEndTrip;
	/**
	 * Value of the "His" extra: "his" titles the page Booking Hanger, "book" titles it Booking
	 * Detail, and any other value keeps the default title.
	 */
	String history;
	/**
	 * When the intent carries this id, it is parsed with Integer.parseInt, so it has to be a
	 * decimal integer string, and the booking is reloaded from the local store.
	 */
	String broadBookingId=null;
	/**
	 * "Status" in these preferences is set to 3 when a trip starts and to 11 when finishing
	 * succeeds or falls back to the hanger.
	 */
	private SharedPreferences globalStatus;
	private SharedPreferences.Editor globalEditor;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;	
		setContentView(R.layout.booking_detail_page);
		binds();
		// Loaded before the branch below, because dataForLocationDashBoard writes through this
		// preference file.
		myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);

		Intent in = getIntent();
		// A value of 3 means a trip is already running: the finish header is shown at once, and
		// the "His" title and broadcast checks are skipped.
		statusLite =in.getIntExtra("statusLite",0);
		globalStatus = mContext.getSharedPreferences("GlobalStatus", MODE_PRIVATE);
		globalEditor = globalStatus.edit();

		if(statusLite == 3){
			lytHeaderStartTrip.setVisibility(View.GONE);
			lytHeaderEndTrip.setVisibility(View.VISIBLE);
			bdm = (BookingDataModel)in.getSerializableExtra("FILE");
		}else{
			bdm = (BookingDataModel)in.getSerializableExtra("FILE");
			history= in.getStringExtra("His");
			broadBookingId=in.getStringExtra("broadBookingId"); /// Broadcasted Booking Detail
			if(broadBookingId!=null){
				BookingLocalDao dldao2 = new BookingLocalDao(mContext);
				// The broadcast id replaces the serialized booking with the copy held in the local
				// store.
				bdm = dldao2.getBooking(Integer.parseInt(broadBookingId));
			}else{
				bdm = (BookingDataModel)in.getSerializableExtra("FILE");
			}

			bdm.getPNR();
			if(history.equals("his")){
				getSupportActionBar().setTitle("Booking Hanger");
			}else if(history.equals("book")){
				getSupportActionBar().setTitle("Booking Detail");
			}	

			// The stored broadcast id is compared as text with this booking's id, for example
			// stored "125" against booking id 125 turned into "125"; a match sends the driver
			// straight to LocationDashboard.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			String storedBroadcastBookingId = prefs.getString("broadcastBookinGIdValues", "");

			if(storedBroadcastBookingId.equalsIgnoreCase(String.valueOf( bdm.getBookingId()))){  // this booking is the identified broadcast booking
				// Starts LocationDashboard in a cleared task, but onCreate still runs on below and
				// fills the labels of this page.
				dataForLocationDashBoard();
			}
		}

		// Keeps the display awake while the driver has the booking open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// The banner bitmap is repeated horizontally so it fills the action bar at any width.
		BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.banner));
		background.setTileModeX(Shader.TileMode.REPEAT);
		getSupportActionBar().setBackgroundDrawable(background);

		mCustomer.setText(bdm.getName());
		mCustumerContact.setText(bdm.getMobile());
		mInstruction.setText(bdm.getInstructions());
		mPickupAddr.setText(bdm.getPickupAdd());
		mPicuplandmark.setText(bdm.getPickupLandmark());
		mRentalType.setText(bdm.getBookTypeName());
		mBookerName.setText(bdm.getCompanyUserName());
		mBookerContact.setText(bdm.getCompanyUserMobile());
		mPickTime.setText(bdm.getPickUpTime());
		mPickDate.setText(bdm.getPickDate());
		mDropTime.setText(bdm.getDropTime());
		mDropDate.setText(bdm.getDropDate());
		mPnr.setText(bdm.getPNR());
		mDropAddr.setText(bdm.getDropAdd());
		mDropLandmark.setText(bdm.getDropLandmark());


		mToll.setText(bdm.getToll());
		mState.setText(bdm.getState());
		mParking.setText(bdm.getParking());
		mRefreshment.setText(bdm.getRefresh());
		mstartDate.setText(bdm.getStartdate());
		mEndDate.setText(bdm.getEnddate());
		mTotaldate.setText(bdm.getTotaldate());
		mStartTime.setText(bdm.getStarttime());
		mEndTime.setText(bdm.getEndtime());
		mTotalTime.setText(bdm.getTotaltime());
		mStartKM.setText(bdm.getStartkm());
		mEndKM.setText(bdm.getEndkm());
		mTotalKM.setText(bdm.getTotalkm());
		mNetPayAmount.setText(bdm.getAmount());
		vehicleName.setText(bdm.getVehicleName());

		// For status 8 the start controls are hidden and the charges block showing the recorded
		// kilometres, dates and amount takes their place.
		if(bdm.getStatus() == 8){
			btnstartTip.setVisibility(View.GONE);
			chargesLayout.setVisibility(View.VISIBLE);
			lytHeaderStartTrip.setVisibility(View.GONE);
		}
		// Start Trip
		lytHeaderStartTrip.setOnClickListener(new View.OnClickListener() {

			@Override  
			public void onClick(View arg0) {
				// Same custom_dialog_box layout used by every confirmation in this class: a
				// message plus accept and no buttons.
				final Dialog dialog = new Dialog(BookingDetailPage.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.custom_dialog_box);

				Button accept=(Button)dialog.findViewById(R.id.accept);
				Button no=(Button)dialog.findViewById(R.id.no);
				TextView textMsg = (TextView)dialog.findViewById(R.id.text_msg);
				textMsg.setText("Are You Sure want to Start Journey ?");
				accept.setText("Yes");
				accept.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try{
							dialog.dismiss();
							// statusLite is set before anything else so the Up button stops
							// leading back to Booking. Because currentUpdate shares this try
							// block, an exception thrown inside it skips the preference writes and
							// header swap below.
							statusLite = 3;
							currentUpdate ("3");

							globalEditor.putInt("Status",3).commit();
							lytHeaderStartTrip.setVisibility(View.GONE);
							lytHeaderEndTrip.setVisibility(View.VISIBLE);

							SharedPreferences myPrefs = mContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = myPrefs.edit();
							// bookingid and StatusLite in myPrefs record the running trip; both
							// finishing paths reset them to 0.
							editor.putInt("bookingid", bdm.getBookingId()).commit();
							editor.putInt("StatusLite", 3).commit();

						}catch(Exception e){
							e.printStackTrace();
						}


					}
				});
				no.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
					}
				});

				dialog.show();
			}

		});

		//		Finish Trip
		lytHeaderEndTrip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final Dialog dialog = new Dialog(BookingDetailPage.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.custom_dialog_box);

				Button accept=(Button)dialog.findViewById(R.id.accept);
				Button no=(Button)dialog.findViewById(R.id.no);
				TextView textMsg = (TextView)dialog.findViewById(R.id.text_msg);
				textMsg.setText("Are You Sure want to finish trip ?");
				accept.setText("Yes");
				accept.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try{
							// SendDataToServer never reads its arguments, so this value only fills
							// the execute call.
							String [] param = {"sendLatLng"};

							if(Utils.isNetworkAvailable(mContext)){ 
								dialog.dismiss();
								SendDataToServer sd = new SendDataToServer();
								sd.execute(param);
							}else{
								// Counts offline finish attempts for the life of this activity.
								// The first two show a toast; from the third on (sendCount 3 > 2)
								// the booking falls back to the hanger.
								sendCount++;

								if(sendCount >2){ 
									dialog.dismiss();

									// The hanger state is written before the user chooses
									// anything: status 11, cleared trip keys and the local booking
									// flagged through updateSatusandSubmitStatus, so choosing
									// Resend does not undo it.
									globalEditor.putInt("Status",11).commit();

									SharedPreferences myPrefs = mContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = myPrefs.edit();
									editor.putInt("bookingid", 0).commit();
									editor.putInt("StatusLite", 0).commit();

									BookingLocalDao bld = new BookingLocalDao(mContext);
									bld.updateSatusandSubmitStatus(bdm.getBookingId(), "0", "0", "0", "0");
									
									// This inner dialog shadows the confirmation dialog; its
									// buttons are relabelled Hanger and Resend.
									final Dialog dialog = new Dialog(BookingDetailPage.this);
									dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
									dialog.setContentView(R.layout.custom_dialog_box);

									Button accept=(Button)dialog.findViewById(R.id.accept);
									Button no=(Button)dialog.findViewById(R.id.no);
									TextView textMsg = (TextView)dialog.findViewById(R.id.text_msg);
									textMsg.setText("NetWork Not Available!");
									accept.setText("Hanger");
									no.setText("Resend");
									accept.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {


											dialog.dismiss();
											
											// Asks once more before leaving: yes opens
											// BokingHistory and closes this page, no leaves the
											// driver here.
											new AlertDialog.Builder(BookingDetailPage.this)
											.setTitle("NO Internet")
											.setMessage(Html.fromHtml("<p>"+"Due to NO INTERNET CONNECTION , Booking is going into <b>BOOKING HANGER</b>."+"</p>"+"<p>"+"Please contact Back-Office for closing."+"</p>"+
													"<p>"+"------------------------------------------"+"</p>"+"<p>"+"NOTE : When in INTERNET ZONE , please open BOOKING HANGER for automatic submission of data."+"</p>"))
													.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															try {
																Intent in = new Intent(mContext,BokingHistory.class);
																startActivity(in);
																finish();
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													})
													.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															// do nothing
														}
													})
													.setIcon(android.R.drawable.ic_dialog_alert)
													.show();
										}
									});
									no.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Resend simulates a tap on the finish header, which
											// shows the confirmation again; if still offline,
											// sendCount is already above 2, so this fallback comes
											// back.
											lytHeaderEndTrip.performClick();
											dialog.dismiss();

										}
									});
									dialog.show();

								}else{
									Toast.makeText(mContext, "NetWork Not Available Please Check Internet Connection & Try Again!", Toast.LENGTH_LONG).show();
								}
							}

						}catch(Exception e){
							e.printStackTrace();
						}


					}
				});
				no.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
					}
				});

				dialog.show();

			}
		});
		if(bdm.getPayStatus()==0)
		{
			btnPayNow.setVisibility(View.GONE);
		}
		else
		{
			btnPayNow.setVisibility(View.GONE);

		}
		

	}

	/**
	 * Back is swallowed, so the page is left only through Up, the finish flows or the dashboard
	 * redirect.
	 */
	@Override
	public void onBackPressed() {

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up opens Booking only when no trip is running; with statusLite 3 the event is
			// consumed and the page stays.
			if(statusLite != 3){
				Intent in = new Intent(this,Booking.class);
				startActivity(in);
			}
			b=true;
			break;
		default:
			b=super.onOptionsItemSelected(item);
		}
		return b;

	}

	/**
	 * Has to run after setContentView, because every findViewById here searches the
	 * booking_detail_page layout.
	 */
	private void binds(){

		mPnr = (TextView)findViewById(R.id.txtpnr);
		mCustomer = (TextView)findViewById(R.id.txtCostumer);
		mCustumerContact = (TextView)findViewById(R.id.txtCustContact);
		mInstruction = (TextView)findViewById(R.id.txtistruction);
		mPickupAddr = (TextView)findViewById(R.id.txtpickaddr);
		mPicuplandmark = (TextView)findViewById(R.id.txtpickland);
		mRentalType = (TextView)findViewById(R.id.txtrentaltype);
		mBookerName = (TextView)findViewById(R.id.txtbookname);
		mBookerContact = (TextView)findViewById(R.id.txtbookcontact);
		mPickTime = (TextView)findViewById(R.id.txtpickTime);
		mPickDate = (TextView)findViewById(R.id.txtpickDate);
		mDropTime = (TextView)findViewById(R.id.txtdropTime);
		mDropDate = (TextView)findViewById(R.id.txtdropDate);
		mDropAddr = (TextView)findViewById(R.id.txtdropaddr);
		mDropLandmark = (TextView)findViewById(R.id.txtdropland);
		btnstartTip = (TextView)findViewById(R.id.btnstartTip);
		chargesLayout = (RelativeLayout)findViewById(R.id.lay_journeycharges);
		mToll = (TextView)findViewById(R.id.txttoll);
		mState = (TextView)findViewById(R.id.txtstate);
		mParking = (TextView)findViewById(R.id.txtparking);
		mRefreshment = (TextView)findViewById(R.id.txtrefresh);
		mStartKM = (TextView)findViewById(R.id.txtstartkm);
		mEndKM = (TextView)findViewById(R.id.txtendkm);
		mTotalKM = (TextView)findViewById(R.id.txttotalkm);
		mstartDate = (TextView)findViewById(R.id.txtstartdate);
		mEndDate = (TextView)findViewById(R.id.txtenddate);
		mTotaldate = (TextView)findViewById(R.id.txttotaldate);
		mStartTime = (TextView)findViewById(R.id.txtstarttime);
		mEndTime = (TextView)findViewById(R.id.txtendtime);
		mTotalTime = (TextView)findViewById(R.id.txttotaltime);
		mNetPayAmount = (TextView)findViewById(R.id.netAmount);
		btnPayNow = (Button)findViewById(R.id.btnPayNow);
		vehicleName = (TextView)findViewById(R.id.vehcle_name);
		
		
		lytHeaderStartTrip = (LinearLayout)findViewById(R.id.lytHeaderStartTrip);
		lytHeaderEndTrip = (LinearLayout)findViewById(R.id.lytHeaderEndTrip);
		// The pay button starts hidden, and onCreate keeps it hidden for either pay status.
		btnPayNow.setVisibility(View.GONE);

	}

//Send Data to LocationDashboard page
	public void dataForLocationDashBoard(){
		// Saves the booking id to myPrefs and resets its stored start km to "0" through
		// LocationData. It then opens LocationDashboard with the booking in "FILE1", Action 0 and
		// a startKM of 0; exceptions are only logged.
		try {

			float startKM = 0;
			editor = myPrefs.edit();
			editor.putInt("bookingid",bdm.getBookingId());
			editor.commit();
			
			LocationData locationData = new LocationData(this);
			locationData.updateStartKm("0", String.valueOf(bdm.getBookingId()));
						
			Intent intent = new Intent(this,LocationDashboard.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("FILE1", bdm);
			intent.putExtra("Action",0);
			intent.putExtra("startKM", startKM);
			startActivity(intent);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Offline finish attempt counter; see the finish-trip handler.
	 */
	int sendCount = 0;
	/**
	 * Takes the GPS provider's last known fix when GPS is enabled, and the network provider's
	 * otherwise. Nothing is sent, and no message is shown, when there is no fix or no network.
	 */
	protected void currentUpdate(String currentStatus){

		LocationManager lm = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);

		// These provider calls sit outside the try below, so their exceptions reach the caller,
		// whose own try catches them.
		boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if( gps_enabled ){
			mLastLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}else{
			mLastLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		try{
			if (mLastLocation != null) {

				latitude = mLastLocation.getLatitude();
				longitude = mLastLocation.getLongitude();

				// The task reads the latitude, longitude and driverStatuss fields rather than this
				// array, so those fields must be assigned before execute.
				String data [] = {String.valueOf(latitude),String.valueOf(longitude),currentStatus};
				driverStatuss =currentStatus;

				if(Utils.isNetworkAvailable(mContext)){
					SendUserLocationtoServer sd = new SendUserLocationtoServer();
					sd.execute(data);
				}
			}
		}catch(Exception e){

		}
	}

	/**
	 * Trip state from the intent, changed to 3 when a trip starts; it controls where Up navigation
	 * goes.
	 */
	int statusLite=0;
	double latitude = 0;
	double longitude = 0;
	/**
	 * Status sent with location updates; currentUpdate overwrites this default before each send.
	 */
	String driverStatuss = "1";
	private Location mLastLocation = null;
	/**
	 * Created in SendDataToServer.onPreExecute and dismissed and cleared in onPostExecute.
	 */
	private ProgressDialog progressDialog ;

	/**
	 * Posts the driver's location and status in the background with no result handling; failures
	 * are only logged.
	 */
	private class SendUserLocationtoServer extends AsyncTask<String ,Void ,Void>{

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(String... params) {

			try {

				String deviceid = Utils.getDeviceId(mContext);
				UserLocalDAO uldao = new UserLocalDAO(mContext);
				// The local driver profile supplies the id and name sent with the location.
				DriverProfileModel dpm = uldao.getUserInfo();
				String driverID = dpm.getDriverID();
				String DriverName = dpm.getName();


				DriverInfoDAO dridao = new DriverInfoDAO();
				// Sends the shared latitude, longitude and driverStatuss fields together with this
				// booking's id and the organisation and domain values read through Utils.
				dridao.senDriverLocation(Utils. domainServiceName(BookingDetailPage.this), "1", String.valueOf(Utils.orgIdSharedPreferences(BookingDetailPage.this)), 
						deviceid, driverID, DriverName, String.valueOf(latitude), String.valueOf(longitude),
						driverStatuss, String.valueOf(bdm.getBookingId()), "0", "0", Utils.domainName(mContext)); 

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Shows a progress dialog while the booking is posted; a null result, from an exception or
	 * from postData itself, takes the failure path.
	 */
	private class SendDataToServer extends AsyncTask<String,Void,ResultModel>{

		@Override
		protected void onPreExecute() {
			
			progressDialog =new ProgressDialog(mContext);
	        progressDialog.setTitle(getResources().getString(R.string.app_name));
	        progressDialog.setMessage("Sending");
	        progressDialog.setIndeterminate(true);
	        progressDialog.show();
	     
		}


		@Override
		protected ResultModel doInBackground(String... params) {
			ResultModel result=null;
			try {
				String deviceid = Utils.getDeviceId(mContext);
				UserLocalDAO u = new UserLocalDAO(mContext);
				DriverProfileModel dpm = u.getUserInfo();
				String driverId = dpm.getDriverID();


				// The location list is sent empty.
				JSONArray jsonLocations = new JSONArray();
				GetNotification getNotification = new GetNotification();
				result  = getNotification.postData(Utils. domainServiceName(mContext), deviceid, "0", String.valueOf(bdm
						.getBookingId()), driverId, bdm.getPNR(), "4", "0", "0", "0", "0", "0",
						"0", "0", "1", "0", "0", "0", "0", jsonLocations, "0", Utils.domainName(mContext));

			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(ResultModel result) {
			
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog =null;
			}
			
			// Success removes the local booking, sets Status 11, clears the trip keys and opens
			// UserDashboard in a fresh task before closing this page.
			if(result != null){

				BookingLocalDao bookingLocalDao = new BookingLocalDao(mContext);
				bookingLocalDao.deletebookingListLite(bdm.getBookingId());

				globalEditor.putInt("Status",11).commit();

				SharedPreferences myPrefs = mContext.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = myPrefs.edit();
				editor.putInt("bookingid", 0).commit();
				editor.putInt("StatusLite", 0).commit();

				Intent in = new Intent(BookingDetailPage.this,UserDashboard.class);
				in.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(in);
				overridePendingTransition(-10, -10);
				finish();
			}else{

				// Failure offers Hanger or Resend. Unlike the offline path, here the local booking
				// is flagged for the hanger only after the driver confirms with yes.
				try
				{
					
					final Dialog dialog = new Dialog(BookingDetailPage.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.custom_dialog_box);

					Button accept=(Button)dialog.findViewById(R.id.accept);
					Button no=(Button)dialog.findViewById(R.id.no);
					TextView textMsg = (TextView)dialog.findViewById(R.id.text_msg);
					textMsg.setText("Please Resend to finish trip");
					accept.setText("Hanger");
					no.setText("Resend");
					accept.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {


							dialog.dismiss();
							
							new AlertDialog.Builder(BookingDetailPage.this)
							.setTitle("Network Error")
							.setMessage(Html.fromHtml("<p>"+"Due to INTERNET CONNECTION ERROR , Booking is going into <b>BOOKING HANGER</b>."+"</p>"+"<p>"+"Please contact Back-Office for closing."+"</p>"+
									"<p>"+"------------------------------------------"+"</p>"+"<p>"+"NOTE : When in INTERNET ZONE , please open BOOKING HANGER for automatic submission of data."+"</p>"))
									.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											try {

												BookingLocalDao bld = new BookingLocalDao(mContext);
												bld.updateSatusandSubmitStatus(bdm.getBookingId(), "0", "0", "0", "0");
												
												Intent in = new Intent(mContext,BokingHistory.class);
												startActivity(in);
												finish();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									})
									.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// do nothing
										}
									})
									.setIcon(android.R.drawable.ic_dialog_alert)
									.show();
						}
					});
					no.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Resend repeats the finish confirmation; with network available, a
							// new SendDataToServer run is started.
							lytHeaderEndTrip.performClick();
							dialog.dismiss();

						}
					});
					dialog.show();
					}
					catch(Exception e){
						e.printStackTrace();
					}
								
			}
		}
	}

}
