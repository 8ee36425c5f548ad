/*
 * Sends one booking's trip-tracking snapshot to the server as JSON and turns the server's fare
 * breakdown into a ResultModel. postData builds the request body from its arguments, posts it with
 * a new HTTP/1.1 client, and reads the reply text through readIncomingData. Only the first element
 * of the reply's Cargo array is read. The result is null when that element's Status is not "1",
 * and a placeholder with zero amounts when the response has no body. JSON and network failures are
 * rethrown to the caller.
 */
package com.daltavel.citytaxisoftwareLite.dataaccess;

import android.content.Context;

import com.daltavel.citytaxisoftwareLite.models.ResultModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// POST Requests Class
public class GetNotification {
	public final String TAG = GetNotification.class.getSimpleName();

	Context context;

	/**
	 * Every call builds its own client and request, so no connection state is kept between calls.
	 * The idtwo, idthree, strone and strtwo arguments are not placed in the request body.
	 */
	public ResultModel postData(String url, String DeviceId, String distance,
			String bookingid, String DriverId,String PNR,
			String journeyStatus, String idtwo, String idthree, String strone,
			String State, String Park, String Toll, String Refresh,
			String strtwo, String WaitingTimeSec, String NightWaitingTimeSec,
			String StartKm, String EndKm, JSONArray allLocation,
			String NightEndKm, String DomainName) throws Exception {
		ResultModel responce = null;

		try {
			HttpParams httpParams = new BasicHttpParams();
			httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);

			HttpClient client = new DefaultHttpClient(httpParams);

			// The endpoint name is appended after a slash, so url must be a base path without a
			// trailing slash, or the request path gets a double slash.
			String requestUrl = url + "/SetOnlineBookingTracking";

			HttpPost httppost = new HttpPost(requestUrl);

			JSONObject postData = new JSONObject();
			// Status and OrgId are always sent as "1", whatever the caller passes.
			postData.put("Status", "1");
			postData.put("journeyStatus", journeyStatus);
			postData.put("OrgId", "1");
			postData.put("DeviceId", DeviceId);
			postData.put("BookingId", bookingid);
			postData.put("DriverId", DriverId);
			postData.put("PNR", PNR);
			postData.put("Distance", distance);
			postData.put("State", State);
			postData.put("Park", Park);
			postData.put("Toll", Toll);
			postData.put("Refresh", Refresh);
			postData.put("WaitingTimeSec", WaitingTimeSec);
			postData.put("NightWaitingTimeSec", NightWaitingTimeSec);
			postData.put("StartKm", StartKm);
			postData.put("EndKm", EndKm);
			// Track is added as a nested JSON array, not as a string. Each element is a point as
			// built by LocationData.getJsonLocationLocal.
			postData.put("Track", allLocation);
			postData.put("NightEndKm", NightEndKm);
			postData.put("DomainName", DomainName);

			StringEntity se = new StringEntity(postData.toString());
			// The content type header marks the body as JSON rather than form data.
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);

			HttpResponse response = client.execute(httppost);

			HttpEntity httpEntity = response.getEntity();

			if (httpEntity != null) {
				InputStream inputStream = httpEntity.getContent();

				String result = readIncomingData(inputStream);

				System.out.println("resultresultresultresult " + result);

				// A body that is not a JSON object makes this constructor throw JSONException,
				// which the catch below rethrows.
				JSONObject jObject = new JSONObject(result);
				// JSON Array
				JSONArray Cargo = jObject.getJSONArray("Cargo");

				// An empty Cargo array throws here. When Status is "1", every key read below must
				// be present, because getString throws on a missing key.
				JSONObject statusdata = Cargo.getJSONObject(0);
				if (statusdata.getString("Status").equalsIgnoreCase("1")) {

					responce = new ResultModel();
					responce.setStatus(statusdata.getString("Status"));
					responce.setPayStatus(statusdata.getString("PayStatus"));
					responce.setWaitingSecondCount(statusdata
							.getString("WaitingSecondCount"));
					responce.setWaitingAmount(statusdata
							.getString("WaitingAmount"));
					responce.setRidingSecondCount(statusdata
							.getString("RidingSecondCount"));
					responce.setRidingAmount(statusdata
							.getString("RidingAmount"));
					responce.setStateTax(statusdata.getString("StateTax"));
					responce.setParking(statusdata.getString("Parking"));
					responce.setTollTax(statusdata.getString("TollTax"));
					responce.setRefreshAmount(statusdata
							.getString("RefreshAmount"));
					responce.setServiceChargesAmount(statusdata
							.getString("ServiceChargesAmount"));
					responce.setDiscountAmount(statusdata
							.getString("DiscountAmount"));
					// MinRecords and MaxRecords are the first and last local location row ids the
					// server accepted. LocationData.markLocationAsSync and
					// deleteBookingLocationOnSuccessfullTracking use them as an inclusive id
					// range.
					responce.setStartID(statusdata.getString("MinRecords"));
					responce.setEndID(statusdata.getString("MaxRecords"));
					responce.setDistance(statusdata.getString("Distance"));

					responce.setTotalHours(statusdata.getString("TotalHours"));
					responce.setNetTotalAmount(statusdata
							.getString("NetTotalAmount"));
					responce.setMessage(statusdata.getString("Message"));
					responce.setBaseFare(statusdata.getString("BaseFare"));
					responce.setExtraKM(statusdata.getString("ExtraKm"));
					responce.setExtraKMAmount(statusdata.getString("KmFare"));
					responce.setExtraHour(statusdata.getString("ExtraHour"));
					responce.setExtraHourAmount(statusdata.getString("HrsFare"));
					responce.setNightChargeAmount(statusdata
							.getString("NightChargesFare"));

					responce.setTada(statusdata.getString("MDriverTAPerDayFare"));

				}

			} else {
				// With no response body, a placeholder is returned instead of null: empty id
				// range, distance "0", PayStatus "0" and net total "0".
				responce = new ResultModel();
				responce.setResponceStatus("Error in Saving data to server");

				responce.setStartID("");
				responce.setEndID("");
				responce.setDistance("0");

				responce.setPayStatus("0");
				responce.setNetTotalAmount("0");

			}

		} catch (JSONException e) {
			// Both catches rethrow unchanged, so the caller must handle JSON and transport errors
			// itself.
			throw e;

		} catch (Exception e) {
			throw e;
		}

		return responce;
	}

	/**
	 * Removes every occurrence, not just the first; for example, removeWords("12.5 km", " km")
	 * returns "12.5".
	 */
	public static String removeWords(String word, String remove) {
		return word.replace(remove, "");
	}

	// Loads the JSON string
	private String readIncomingData(InputStream instream) {
		// Line breaks are dropped while reading, so a body sent as "{\"a\":" and "1}" on two lines
		// comes back as "{\"a\":1}". On IOException the message is printed and whatever was read
		// so far is returned. The stream is closed only when reading completes normally.
		BufferedReader inputBufferReader = null;
		StringBuilder sb = null;
		String inline;

		try {
			// Creates new instances of StringBuilder and
			// BufferedReader with default size
			sb = new StringBuilder();
			// InputStreamReader without a charset decodes with the platform default charset.
			inputBufferReader = new BufferedReader(
					new InputStreamReader(instream));

			inline = inputBufferReader.readLine();

			// Loop until the buffer is empty
			while (inline != null) {
				sb.append(inline);
				// Get the next line
				inline = inputBufferReader.readLine();
			}

			// Close the InputStream
			instream.close();

		} catch (IOException e) {
			System.out.println(e.getMessage());
		}

		return sb.toString();
	}
}
