package com.daltavel.citytaxisoftwareLite.Utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;

/**
 * Helpers shared by the screens and services: the dispatch server's addresses, built from the
 * DomainName and GlobalOrgId that HomeActivity stores in the default preferences, the network
 * state and the phone's identity.
 */
public class Utils {

	public static String domainName(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("DomainName", "");
	}

	// Callers append a page, or strip "/AppsServices/" to reach the site itself.
	public static String domainNameWebView(Context context) {
		return "http://" + domainName(context) + "/AppsServices/";
	}

	// Callers append "/" and the service method.
	public static String domainServiceName(Context context) {
		return "http://" + domainName(context) + "/AppsServices";
	}

	public static String orgIdSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("GlobalOrgId", "");
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	// The phone may refuse its IMEI and number to the app; both are then sent empty.
	public static String getIEMINumber(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getMobileNumber(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		} catch (SecurityException e) {
			return "";
		}
	}

	// The first account on the phone named by an e-mail address, or "" when there is none.
	public static String getEmail(Context context) {
		for (Account account : AccountManager.get(context).getAccounts()) {
			if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
				return account.name;
			}
		}
		return "";
	}
}
