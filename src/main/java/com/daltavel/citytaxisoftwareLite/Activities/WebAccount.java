/*
 * Shows a driver's partner account page from the remote server inside a WebView, with a
 * no-connection image and dialog when the device is offline. onCreate reads the driver profile
 * from the local database and builds the page URL from the server domain, the organisation id and
 * the encoded driver name and id. It then configures the WebView in startWebView and loads the
 * page, and the refresh menu item repeats the same steps. The single progressDialog field is
 * shared by every load path: each load or intercepted link replaces it with a new dialog, and
 * onPageFinished closes it and sets it back to null. Back and the home button both lead to
 * UserDashboard.
 */
package com.daltavel.citytaxisoftwareLite.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.daltavel.citytaxisoftwareLite.R;
import com.daltavel.citytaxisoftwareLite.Utils.Utils;
import com.daltavel.citytaxisoftwareLite.dataaccess.UserLocalDAO;
import com.daltavel.citytaxisoftwareLite.models.DriverProfileModel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebAccount extends ActionBarActivity {
	
	/**
	 * Loading indicator shared by onCreate, the refresh item and the WebViewClient; null means no
	 * dialog has been shown since the last finished page.
	 */
	private ProgressDialog progressDialog;
	private ImageView imgNoNet;
	private String url;
	private WebView web_account;
	private Context mContext;
	/**
	 * Last link URL passed to shouldOverrideUrlLoading.
	 */
	private String currentURL;
	/**
	 * Recipient address parsed from the last mailto: link.
	 */
	private String toEmail;
	/**
	 * URL of the last load that reported an error, set in onReceivedError.
	 */
	String failedurl=null;
	/**
	 * Driver profile read once in onCreate and reused when the refresh item rebuilds the URL.
	 */
	DriverProfileModel dpm;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_account);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("Account");
		// The banner image is tiled horizontally so it fills the action bar at any width.
		Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(),R.drawable.banner);
		BitmapDrawable background = new BitmapDrawable(bitmapOrg);
		background.setTileModeX(Shader.TileMode.REPEAT);
		getSupportActionBar().setBackgroundDrawable(background);
		
		// Keeps the screen on while this activity is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		web_account = (WebView)findViewById(R.id.webview_account);
		imgNoNet = (ImageView)findViewById(R.id.imgnoconnection);
		//**********Get Data from Local Database**********************////
		UserLocalDAO uldao = new UserLocalDAO(this);
		// dpm must be non-null here and in the refresh path, since its name and driver id are read
		// to build the URL.
		dpm = uldao.getUserInfo();
		if(isNetworkAvailable(this))
		{
			// On first creation the field is null; the else branch closes any older dialog first
			// so two are never shown at once.
			if(progressDialog==null)
			{
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("Loading...");
				progressDialog.show();
			}
			else
			{
				progressDialog.dismiss();
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("Loading...");
				progressDialog.show();
			}
			web_account.setVisibility(View.VISIBLE);
			imgNoNet.setVisibility(View.GONE);
			// Every "/AppsServices/" is removed from the domain before the partner page path is
			// added, so a domain ending in that segment is cut back to its base. Name and driver
			// id pass through Uri.encode, so a name such as "A B" is sent as "A%20B"; OrgName is a
			// fixed literal.
			url = Utils.domainNameWebView(this).replace("/AppsServices/", "")+"/Partner/Default.aspx?OrgId="+Utils.orgIdSharedPreferences(this)+"&DriverName="+Uri.encode(dpm.getName())+"&DriverCropId="+Uri.encode(dpm.getDriverID())+"&OrgName="+"Call Cab";
			// The client must be installed before loadUrl so that the first page's finish and
			// error callbacks reach this activity.
			startWebView(url);
			web_account.loadUrl(url);
		}
		else
		{
			showNoConnectionDialog(this);
			web_account.setVisibility(View.GONE);
			imgNoNet.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void startWebView(String url) {
		// JavaScript is turned on for the server pages, and the application cache is turned off.
		web_account.getSettings().setJavaScriptEnabled(true);
		web_account.getSettings().setAppCacheEnabled(false);
		web_account.getSettings().setAppCacheMaxSize(1);
		// Because shouldOverrideUrlLoading returns true, the WebView never follows a link by
		// itself: each branch below decides whether to load it here, hand it to another app or
		// stop.
		web_account.setWebViewClient(new WebViewClient() {	
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				currentURL=url;
				if(progressDialog==null)
				{
					progressDialog = new ProgressDialog(WebAccount.this);
					progressDialog.setMessage("Loading...");
					progressDialog.show();
				}
				else
				{
					progressDialog.dismiss();
					progressDialog = new ProgressDialog(WebAccount.this);
					progressDialog.setMessage("Loading...");
					progressDialog.show();
				}
				// Email links open a chooser with the decoded address as recipient; subject and
				// body are always sent empty.
				if ( url.startsWith("mailto:") ) {
					String subject = "";
					String body = "";
					try {
						// Decoding first turns escapes such as "%40" into "@" before the scheme and
						// any "?subject=..." query are stripped and the address lowercased.
						toEmail = URLDecoder.decode(url,"UTF-8");
					}catch (UnsupportedEncodingException e) {e.printStackTrace();}
					toEmail = toEmail.replaceAll("mailto:","").split("\\?")[0].toLowerCase();
					final Intent email = new Intent(Intent.ACTION_SEND);
					email.putExtra(Intent.EXTRA_EMAIL, new String[] {toEmail});
					email.putExtra(Intent.EXTRA_SUBJECT, subject);
					email.putExtra(Intent.EXTRA_TEXT, body);
					email.setType("message/rfc822");//This part prevents the share screen (instead of an email screen)
					startActivity(Intent.createChooser(email, "Choose an Email"));
					// No page load starts on this branch, so onPageFinished will not run to close
					// the dialog; it is closed here instead.
					progressDialog.dismiss();
				}else if (url.startsWith("tel:")){
					// Phone links open the dialer with the number filled in, but no call is
					// placed.
					final Intent dial = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
					startActivity(dial);
					progressDialog.dismiss();
				}else if (url.startsWith("http:") || url.startsWith("https:")){
					view.loadUrl(url);
				}else{
					view.loadUrl(url);
			    }
				return true;  
			}
			// Closes the dialog and clears the field so that the next load takes the null branch.
			public void onPageFinished(WebView view, String url) {
				if (progressDialog != null) { 
					progressDialog.dismiss(); 
					progressDialog = null; 
				}
			}
			
			// On a load error the WebView is hidden and the no-connection image is shown; the page
			// becomes visible again only when onCreate or refresh runs with a network.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				web_account.setVisibility(View.GONE);
				imgNoNet.setVisibility(View.VISIBLE);
				failedurl=failingUrl;
			}
		});
	}
	public  void onBackPressed() {

		// Back walks the WebView's history first; only from the first page does the activity
		// finish and open UserDashboard.
		if (web_account.canGoBack()) {

			web_account.goBack();

		} else {
			super.onBackPressed();
			
			Intent in=new Intent(this,UserDashboard.class);
			startActivity(in);
		}
	}
	/**
	 * Returns true only when an active network exists and reports connected; a null context, no
	 * active network or any exception while querying all give false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean isNetwork=false;
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo=null;
			try {
				activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
				if (activeNetworkInfo != null && activeNetworkInfo.isConnected()){
					isNetwork=true;
				}
			}catch (Exception e) {}
		}
		return isNetwork;
	}

	/**
	 * Offers a Connect button that opens the system wireless settings; Cancel, back or tapping
	 * outside simply close the dialog with no other action.
	 */
	protected void showNoConnectionDialog(Context ctx1) {
		final Context ctx = ctx1;
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setCancelable(true);
		builder.setMessage("Network Not Available");
		builder.setTitle("Alert!");
		builder.setPositiveButton("Connect", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ctx.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
			}
		});
		builder.show();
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
		// The up button opens UserDashboard without finishing this activity.
		case android.R.id.home:
			Intent in=new Intent(this,UserDashboard.class);
			startActivity(in);
			break;
		// Refresh rebuilds the same URL from the stored profile and reloads it, or shows the
		// offline state, just as onCreate does.
		case R.id.menu_refresh:
			if(isNetworkAvailable(this))
			{
				if(progressDialog==null)
				{
					progressDialog = new ProgressDialog(this);
					progressDialog.setMessage("Loading...");
					progressDialog.show();
				}
				else
				{
					progressDialog.dismiss();
					progressDialog = new ProgressDialog(this);
					progressDialog.setMessage("Loading...");
					progressDialog.show();
				}
				web_account.setVisibility(View.VISIBLE);
				imgNoNet.setVisibility(View.GONE);
				url = Utils.domainNameWebView(this).replace("/AppsServices/", "")+"/Partner/Default.aspx?OrgId="+Utils.orgIdSharedPreferences(this)+"&DriverName="+Uri.encode(dpm.getName())+"&DriverCropId="+Uri.encode(dpm.getDriverID())+"&OrgName="+"Call Cab";
				startWebView(url);
				web_account.loadUrl(url);
			}
			else
			{
				showNoConnectionDialog(this);
				web_account.setVisibility(View.GONE);
				imgNoNet.setVisibility(View.VISIBLE);
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		// Returns true for the two handled items; other ids go to the superclass.
		return true;
	}
	
}
