/*
 * Shows the stored driver's name, mobile number and driver ID, read once from UserLocalDAO when
 * the screen is created. The submit button opens UserDashboard and finishes this screen, so Back
 * from the dashboard does not return here.
 */
package com.daltavel.citytaxisoftwareLite.Activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daltavel.citytaxisoftwareLite.R;
import com.daltavel.citytaxisoftwareLite.dataaccess.UserLocalDAO;
import com.daltavel.citytaxisoftwareLite.models.DriverProfileModel;

/**
 * Shows the driver that CodeVerification saved, then leads on to the dashboard.
 */
public class Profile extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);

		getSupportActionBar().setTitle("Profile");
		BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.banner));
		background.setTileModeX(Shader.TileMode.REPEAT);
		getSupportActionBar().setBackgroundDrawable(background);

		// Read only at creation, so a later change to the stored driver shows only when the screen
		// is opened again.
		DriverProfileModel dpm = new UserLocalDAO(this).getUserInfo();
		((TextView) findViewById(R.id.txtname)).setText(dpm.getName());
		((TextView) findViewById(R.id.txtmobile)).setText(dpm.getMobileNo());
		((TextView) findViewById(R.id.txtdriverid)).setText(dpm.getDriverID());

		Button next = (Button) findViewById(R.id.btn_submit);
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Profile.this, UserDashboard.class));
				finish();
			}
		});
	}
}
