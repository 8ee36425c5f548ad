/*
 * Asks the remote service to set a driver's availability and returns the status it reports.
 * getAvailability builds a URL from the domain plus /SetDriverAvailablity and nine URL-encoded
 * query parameters, and sends it with HttpURLConnection's default GET. It reads the whole body
 * with readIncomingData and parses it as JSON whose Cargo array's first object carries Status and
 * AvailableStatus.
 */
package com.daltavel.citytaxisoftwareLite.dataaccess;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailabilityRemoteDao {

	Context mContext;

	public String getAvailability(String domainURL, String flag, String orgid,
			String driverid, String status, String strone, String strtwo,
			String idone, String idtwo, String domainname)
			throws Exception {
		InputStream isr;
		String responce = null;
		try {
			String requestUrl = domainURL + "/SetDriverAvailablity";
			HttpPost httppost = new HttpPost(requestUrl);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("flag",String.valueOf(flag)));
			nameValuePairs.add(new BasicNameValuePair("orgid",String.valueOf(orgid)));
			nameValuePairs.add(new BasicNameValuePair("driverid",String.valueOf(driverid)));
			nameValuePairs.add(new BasicNameValuePair("status",String.valueOf(status)));
			nameValuePairs.add(new BasicNameValuePair("strone",String.valueOf(strone)));
			nameValuePairs.add(new BasicNameValuePair("strtwo",String.valueOf(strtwo)));
			nameValuePairs.add(new BasicNameValuePair("idone",String.valueOf(idone)));
			nameValuePairs.add(new BasicNameValuePair("idtwo",String.valueOf(idtwo)));
			nameValuePairs.add(new BasicNameValuePair("domainname",domainname));
			// Joins the pairs as name=value separated by &, for example flag=1&orgid=5, escaping
			// reserved characters in UTF-8.
			String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
			requestUrl += "?" + paramString;

			URL url = new URL(requestUrl);

			HttpURLConnection con = (HttpURLConnection) url.openConnection();

			// Only the connect timeout is set, at 20 seconds; reading the response has no explicit
			// limit.
			con.setConnectTimeout(20000);

			if (con != null) {

				isr = con.getInputStream();
				String strRet = readIncomingData(isr);
				JSONObject jObject = new JSONObject(strRet);
				JSONArray jArray = jObject.getJSONArray("Cargo");

				String statusCargo = jArray.getJSONObject(0).getString(
						"Status");

				// A Status of 0 gives a null result and any other integer returns AvailableStatus.
				// A non-numeric Status throws NumberFormatException to the caller.
				if (Integer.parseInt(statusCargo) == 0) {
					responce = null;
				} else {
					responce = jArray.getJSONObject(0).getString(
							"AvailableStatus");
				}

			}
			return responce;
		} catch (JSONException e) {
			throw e;

		} catch (Exception e) {

			throw e;

		}

	}

	/**
	 * Concatenates lines without separators, so newlines in the body are dropped. On IOException
	 * it returns whatever was read so far.
	 */
	private String readIncomingData(InputStream instream) {
		StringBuilder sb = null;
		try {
			sb = new StringBuilder();
			BufferedReader r = new BufferedReader(
					new InputStreamReader(instream));
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				sb.append(line);
			}
			instream.close();
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
		return sb.toString();
	}

}
