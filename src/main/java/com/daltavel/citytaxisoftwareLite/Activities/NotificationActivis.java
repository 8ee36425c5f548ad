/*
 * Displays one notification's message and time, both taken from intent extras, under an action bar
 * with a tiled banner and a working up button. If there are no extras, both fields are set to
 * empty strings. Back and home both just finish the activity.
 */
package com.daltavel.citytaxisoftwareLite.Activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltavel.citytaxisoftwareLite.R;

public class NotificationActivis extends ActionBarActivity {

	private Context mContext;

	private ImageView mProfilePic;

	private TextView mName, mDateTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_activies);

		mContext = this;

		mProfilePic = (ImageView) findViewById(R.id.imguser);
		mName = (TextView) findViewById(R.id.txtname);
		mDateTime= (TextView) findViewById(R.id.tvTime);

		Bundle extras = getIntent().getExtras();
		String msg = "", time = "";
		// If a bundle exists but lacks a key, getString returns null and the text is set to that.
		if (extras != null) {
			msg = extras.getString("msg");
			time = extras.getString("time");
		}
		mName.setText(msg);
		mDateTime.setText(time);

		// Enabling up makes the home item reach onOptionsItemSelected, where it finishes the
		// activity.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("Notification");
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.banner);
		BitmapDrawable background = new BitmapDrawable(bitmap);
		background.setTileModeX(Shader.TileMode.REPEAT);
		getSupportActionBar().setBackgroundDrawable(background);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnval = true;
		// Home is consumed after finishing the activity; every other item is passed to the
		// superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			returnval = super.onOptionsItemSelected(item);
		}
		return returnval;
	}
}
