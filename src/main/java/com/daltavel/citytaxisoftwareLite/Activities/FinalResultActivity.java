/*
 * Shows the fare breakdown at the end of a trip, taking every figure as a string from the
 * launching intent's extras. onCreate binds the views, styles the action bar and then fills in
 * each charge row. Each row is hidden when its amount is not above zero. Back presses are ignored,
 * so the screen is left only through the Book layout's confirmation dialog, which opens
 * UserDashboard and finishes this activity. Every amount except the base fare is parsed with
 * Float.parseFloat, so the launcher must supply all of them as numeric strings.
 */
package com.daltavel.citytaxisoftwareLite.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltavel.citytaxisoftwareLite.R;
import com.daltavel.citytaxisoftwareLite.models.ResultModel;

public class FinalResultActivity extends ActionBarActivity {

	private TextView finalDistance;
	private TextView txtNetAmount;

	/**
	 * These show the booking type and PNR extras exactly as they are received.
	 */
	private TextView bookingType, pnr, startReading;

	/**
	 * Each layout wraps one charge row and is switched between VISIBLE and GONE by the amount that
	 * row shows.
	 */
	LinearLayout lytNghtwaitingTime,
					lytTaDa, lytRefereshment, lytiscount, lytBasefare,
					lytWaitingTime, lytTotalTimes, lytServiceTax, lytTollTax,
					lytParkingCharges, lytStateTax, lytExtraKm, lytExtraHour;

	ResultModel modelObject = null;

	/**
	 * tvTotalAmount holds the riding amount, not the net total, which goes into txtNetAmount.
	 */
	TextView tvTotalAmount, tvWaitingtimeAmount, tvServiceTAx, tvDiscount,
				tvTolTAx, tvParkingCharges, tvStateCharges, tvRefereshment,
				tvWaitingTime, tvRiddingtime, tvBasefare, tvExtrakmAmount,
				tvExtrakm, tvExtrahour, tvExtrahourAmount, tvTADA,
				tvNghtwaitingtimeAmount;

	// ---------------------------------------------------------------------
	private LinearLayout btnBook;
	private LinearLayout btnPay;

	/**
	 * The "" initial values are replaced by whatever the extras hold, and that can be null when a
	 * key is missing.
	 */
	String extraKM = "", extraKMAmount = "", extraHour = "",
				extraHourAmount = "", nightChargeAmount = "", tada = "";

	int isPointToPoint;

	// --------------------------------------------------------------------

	SharedPreferences spPref;
	SharedPreferences.Editor editorWait;

	/**
	 * The method body is empty, so the system default of finishing the activity never runs.
	 */
	@Override
	public void onBackPressed() {
		// Back navigation is disabled on the billing screen
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finalscreen);

		// Initialising View...
		finalDistance = (TextView) findViewById(R.id.totalkm);
		txtNetAmount = (TextView) findViewById(R.id.totalfare);
		btnBook = (LinearLayout) findViewById(R.id.layBoking);
		btnPay = (LinearLayout) findViewById(R.id.layPayment);

		bookingType = (TextView) findViewById(R.id.book_type);
		pnr = (TextView) findViewById(R.id.pnr_id);

		// Up navigation is turned off, which matches the home case in onOptionsItemSelected doing
		// nothing.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setTitle("Billing Details");
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.banner);
		BitmapDrawable background = new BitmapDrawable(bitmap);
		// Only the X axis repeats, so the banner is tiled across the width of the action bar.
		background.setTileModeX(Shader.TileMode.REPEAT);
		getSupportActionBar().setBackgroundDrawable(background);
		// This keeps the display on for as long as the billing screen is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The file is private to the app, and the editor is kept in a field.
		spPref = getSharedPreferences("OldWaitAndKm", Context.MODE_PRIVATE);
		editorWait = spPref.edit();
		if (spPref == null) {
			editorWait.putFloat("OldWaiting", 0.00f).commit();
			editorWait.putInt("OldWaitStart", 0).commit();
			editorWait.putFloat("OldStartKm", 0.00f).commit();
		}

		tvTotalAmount = (TextView) findViewById(R.id.tv_totaltriptimeAmount);
		tvWaitingtimeAmount = (TextView) findViewById(R.id.tv_waitingtimeAmount);
		tvServiceTAx = (TextView) findViewById(R.id.tv_serviceTAx);
		tvDiscount = (TextView) findViewById(R.id.tv_discount);
		tvTolTAx = (TextView) findViewById(R.id.tv_tolTAx);
		tvParkingCharges = (TextView) findViewById(R.id.tv_parkingCharges);
		tvStateCharges = (TextView) findViewById(R.id.tv_stateCharges);
		tvRefereshment = (TextView) findViewById(R.id.tv_refereshment);
		tvRiddingtime = (TextView) findViewById(R.id.tv_riddingtime);
		tvWaitingTime = (TextView) findViewById(R.id.tv_waitingTime);
		tvBasefare = (TextView) findViewById(R.id.tv_basefare);

		lytTotalTimes = (LinearLayout) findViewById(R.id.lyt_totalTimes);
		lytWaitingTime = (LinearLayout) findViewById(R.id.lyt_waitingTime);
		lytServiceTax = (LinearLayout) findViewById(R.id.lyt_serviceTax);
		lytiscount = (LinearLayout) findViewById(R.id.lyt_discount);
		lytTollTax = (LinearLayout) findViewById(R.id.lyt_tollTax);
		lytParkingCharges = (LinearLayout) findViewById(R.id.lyt_parkingCharges);
		lytStateTax = (LinearLayout) findViewById(R.id.lyt_stateTax);
		lytRefereshment = (LinearLayout) findViewById(R.id.lyt_refereshment);
		lytBasefare = (LinearLayout) findViewById(R.id.lyt_basefare);

		lytExtraKm = (LinearLayout) findViewById(R.id.lyt_extraKm);
		tvExtrakm = (TextView) findViewById(R.id.tv_extrakm);
		tvExtrakmAmount = (TextView) findViewById(R.id.tv_extrakm_amount);

		lytExtraHour = (LinearLayout) findViewById(R.id.lyt_extraHour);
		tvExtrahour = (TextView) findViewById(R.id.tv_extrahour);
		tvExtrahourAmount = (TextView) findViewById(R.id.tv_extrahour_amount);

		tvNghtwaitingtimeAmount = (TextView) findViewById(R.id.tv_nghtwaitingtimeAmount);
		lytNghtwaitingTime = (LinearLayout) findViewById(R.id.lyt_nghtwaitingTime);
		lytTaDa = (LinearLayout) findViewById(R.id.lyt_tada);
		tvTADA = (TextView) findViewById(R.id.tv_tada);

		// Without extras none of the rows or texts are touched, and the button listener below is
		// still attached.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			String WaitingTime = b.getString("WaitingTime");
			String WaitingAmount = b.getString("WaitingAmount");
			String RidingSecondCount = b.getString("RidingSecondCount");
			String RidingAmount = b.getString("RidingAmount");
			String StateTax = b.getString("StateTax");
			String Parking = b.getString("Parking");
			String TollTax = b.getString("TollTax");
			String RefreshAmount = b.getString("RefreshAmount");
			String ServiceChargesAmount = b.getString("ServiceChargesAmount");
			String DiscountAmount = b.getString("DiscountAmount");
			String NetTotalAmount = b.getString("NetTotalAmount");

			String baseFare = b.getString("baseFare");

			extraKM = b.getString("extraKM");
			extraKMAmount = b.getString("extraKMAmount");
			extraHour = b.getString("extraHour");
			extraHourAmount = b.getString("extraHourAmount");
			nightChargeAmount = b.getString("nightChargeAmount");
			tada = b.getString("tada");

			// The raw values are wrapped in labels, so an extraKM of "12.5" becomes "Extra KM(12.5
			// KM )".
			String totalExtraKmdata = "Extra KM(" + extraKM + " KM )";
			String totalHourdata = "Extra Hour(" + extraHour + "  )";

			tvExtrakm.setText(totalExtraKmdata);
			tvExtrakmAmount.setText(extraKMAmount);
			tvExtrahour.setText(totalHourdata);
			tvExtrahourAmount.setText(extraHourAmount);
			tvNghtwaitingtimeAmount.setText(nightChargeAmount);
			tvTADA.setText(tada);

			// For Visibility

			if (Float.parseFloat(extraKMAmount) > 0)
				lytExtraKm.setVisibility(View.VISIBLE);
			else
				lytExtraKm.setVisibility(View.GONE);

			// Every row follows the same rule: "0" or "0.00" parses to 0.0 and hides the row, "15"
			// parses to 15.0 and shows it, and a null or non-numeric value throws
			// NumberFormatException out of onCreate.
			if (Float.parseFloat(extraHourAmount) > 0)
				lytExtraHour.setVisibility(View.VISIBLE);
			else
				lytExtraHour.setVisibility(View.GONE);

			if (Float.parseFloat(nightChargeAmount) > 0)
				lytNghtwaitingTime.setVisibility(View.VISIBLE);
			else
				lytNghtwaitingTime.setVisibility(View.GONE);

			if (Float.parseFloat(tada) > 0)
				lytTaDa.setVisibility(View.VISIBLE);
			else
				lytTaDa.setVisibility(View.GONE);

			// Base fare is the only amount checked for null; when it is absent, the row keeps the
			// visibility set by the layout.
			if (baseFare != null) {
				if (Float.parseFloat(baseFare) > 0)
					lytBasefare.setVisibility(View.VISIBLE);
				else
					lytBasefare.setVisibility(View.GONE);
			}

			if (Float.parseFloat(WaitingAmount) > 0)
				lytWaitingTime.setVisibility(View.VISIBLE);
			else
				lytWaitingTime.setVisibility(View.GONE);

			// The riding amount controls the row labelled "Total Times", and that row's amount
			// text is tvTotalAmount.
			if (Float.parseFloat(RidingAmount) > 0)
				lytTotalTimes.setVisibility(View.VISIBLE);
			else
				lytTotalTimes.setVisibility(View.GONE);

			if (Float.parseFloat(StateTax) > 0)
				lytStateTax.setVisibility(View.VISIBLE);
			else
				lytStateTax.setVisibility(View.GONE);

			if (Float.parseFloat(Parking) > 0)
				lytParkingCharges.setVisibility(View.VISIBLE);
			else
				lytParkingCharges.setVisibility(View.GONE);

			if (Float.parseFloat(TollTax) > 0)
				lytTollTax.setVisibility(View.VISIBLE);
			else
				lytTollTax.setVisibility(View.GONE);

			if (Float.parseFloat(RefreshAmount) > 0)
				lytRefereshment.setVisibility(View.VISIBLE);
			else
				lytRefereshment.setVisibility(View.GONE);

			if (Float.parseFloat(ServiceChargesAmount) > 0)
				lytServiceTax.setVisibility(View.VISIBLE);
			else
				lytServiceTax.setVisibility(View.GONE);

			if (Float.parseFloat(DiscountAmount) > 0)
				lytiscount.setVisibility(View.VISIBLE);
			else
				lytiscount.setVisibility(View.GONE);

			// The text is set after the visibility checks, but the order does not matter because
			// both use the same local strings.
			tvBasefare.setText(baseFare);
			
			// The seconds count is shown unformatted, so "540" appears as "Ridding Time(540 )".
			String ridingTime = "Ridding Time(" + RidingSecondCount + " )";
			tvRiddingtime.setText(ridingTime);
			String waitingTime = "Waiting Time(" + WaitingTime + " )";
			tvWaitingTime.setText(waitingTime);
			txtNetAmount.setText(NetTotalAmount);
			// PNR and bookType are read straight from the bundle and are not checked.
			pnr.setText(b.getString("PNR"));
			bookingType.setText(b.getString("bookType"));
			tvTotalAmount.setText(RidingAmount);
			tvWaitingtimeAmount.setText(WaitingAmount);
			tvServiceTAx.setText(ServiceChargesAmount);
			tvDiscount.setText(DiscountAmount);
			tvTolTAx.setText(TollTax);
			tvParkingCharges.setText(Parking);
			tvStateCharges.setText(StateTax);
			tvRefereshment.setText(RefreshAmount);
			// The final distance is shown exactly as it arrives, without parsing.
			String fianalKM = b.getString("finalKM");
			finalDistance.setText(fianalKM);
		}

		// Only the Book layout gets a listener, and each tap builds a new dialog.
		btnBook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				final Dialog dialog = new Dialog(FinalResultActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.custom_dialog_box);
				// These ids must exist in custom_dialog_box, or the casts and setText calls fail
				// with a null reference.
				Button btn_ValAccept = (Button) dialog.findViewById(R.id.accept);
				Button btn_ValReject = (Button) dialog.findViewById(R.id.no);
				TextView tv = (TextView) dialog.findViewById(R.id.text_msg);
				tv.setText("Are You Sure ?");
				btn_ValAccept.setText("Yes");
				btn_ValAccept.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// Closing the dialog before finish() keeps it from being attached to a
							// window that is being destroyed.
							dialog.dismiss();
							
							Intent in = new Intent(FinalResultActivity.this,
									UserDashboard.class);
							// With NO_HISTORY the dashboard is removed from the back stack once
							// the user leaves it. finish() removes this screen, so neither can be
							// returned to with Back.
							in.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							startActivity(in);
							overridePendingTransition(-10, -10);
							finish();
							
						} catch (Exception e) {

						}
					}
				});
				btn_ValReject.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Declining only closes the dialog, and the bill stays on screen.
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});

	}

	/**
	 * Home is consumed by returning true and does nothing; every other item goes to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnval = true;
		switch (item.getItemId()) {
		default:
			returnval = super.onOptionsItemSelected(item);
			break;
		case android.R.id.home:
			break;
		}
		return returnval;
	}
}
