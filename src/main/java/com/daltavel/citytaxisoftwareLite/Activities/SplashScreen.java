package com.daltavel.citytaxisoftwareLite.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.daltavel.citytaxisoftwareLite.dataaccess.UserLocalDAO;

/**
 * The launcher: a driver already saved by CodeVerification goes to the dashboard, anyone else to
 * the vendor code screen.
 */
public class SplashScreen extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (new UserLocalDAO(this).isRegistered() > 0) {
			startActivity(new Intent(this, UserDashboard.class));
		} else {
			startActivity(new Intent(this, HomeActivity.class));
		}
		finish();
	}
}
