/*
 * Calls a dispatch web service over HTTP for a driver and turns its JSON replies into lists of
 * BookingDataModel. Every public method follows the same path. It appends an endpoint segment to a
 * base URL and URL-encodes its arguments as a UTF-8 query string. It then opens an
 * HttpURLConnection with a 300-second connect timeout, reads the whole body through
 * readIncomingData and parses the reply's "Cargo" array. The Status of the first Cargo element
 * chooses the result's shape. The class keeps no fields, so calls share no state and can be made
 * in any order.
 */
package com.daltavel.citytaxisoftwareLite.ActionServices;

import com.daltavel.citytaxisoftwareLite.models.BookingDataModel;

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

public class ExpendableServices {
	/**
	 * Asks GetDriverLocationListDispatch for locations. On Status 1, each Cargo element becomes a
	 * model with its booking count, location id and name. On Status 0, the list holds one status-0
	 * model with the server's Message. On any other Status, the list is empty. Network, HTTP and
	 * JSON errors are thrown to the caller.
	 */
	public ArrayList<BookingDataModel> getExpendedBookingList(String requestUrl,String flag,String orgid,String  driverid) throws Exception
	{

		ArrayList<BookingDataModel>   responce = null;

		try {
			requestUrl+="/GetDriverLocationListDispatch"; 
			HttpPost httppost = new HttpPost(requestUrl);
			List<NameValuePair>  nameValuePairs=new ArrayList<NameValuePair>();	

			// String.valueOf on a null String resolves to the Object overload and yields the text
			// "null", so a missing argument is sent as flag=null instead of being left out.
			BasicNameValuePair flagValue=new BasicNameValuePair("flag",String.valueOf(flag));
			nameValuePairs.add(flagValue);


			BasicNameValuePair orgidValue=new BasicNameValuePair("orgid",String.valueOf(orgid));
			nameValuePairs.add(orgidValue);

			BasicNameValuePair driveridValue=new BasicNameValuePair("driverid",String.valueOf(driverid));
			nameValuePairs.add(driveridValue);


			

			// Produces form-encoded pairs joined by '&' in insertion order. For example, flag A,
			// orgid 5 and driverid 12 become flag=A&orgid=5&driverid=12. Spaces become '+' and
			// reserved characters are percent-escaped.
			String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
			// Parameters travel only in the query string, so the base URL passed in must not
			// already contain a '?'.
			requestUrl += "?" + paramString;


			
				
				
				  // A fresh connection is opened on every call. Nothing here changes the request
				  // method, so it stays at the HttpURLConnection default, GET.
				  URL url = new URL(requestUrl); HttpURLConnection conn =(HttpURLConnection) url.openConnection(); 
				  // 300000 ms is a 300-second limit on establishing the connection only; no read
				  // timeout is set for receiving the body.
				  conn.setConnectTimeout(300000);
				  

					if (conn != null) {
						// getInputStream performs the request. For an HTTP error status it throws
						// an IOException, which propagates out of this method.
						InputStream instream = conn.getInputStream();

						String result=readIncomingData(instream);
						
						JSONObject jObject = new JSONObject(result);

						// The reply must be a JSON object holding a "Cargo" array; if the key is
						// missing, a JSONException is thrown.
						JSONArray jArray=jObject.getJSONArray("Cargo");
						// Status is read as a string and then parsed, so "1" or "0" both work. A
						// non-numeric value throws NumberFormatException, and an empty Cargo array
						// throws JSONException at index 0.
						int statusIncoming=Integer.parseInt(jArray.getJSONObject(0).getString(
								"Status"));
						// The list is created only after Status parses. On a parse failure the
						// exception escapes and no list is returned.
						responce = new ArrayList<BookingDataModel>();

						if(statusIncoming==1)
						{
							// Status is checked only on element 0, yet every element, element 0
							// included, is mapped as a data row and tagged with status 1.
							for(int i=0;i<jArray.length();i++)
							{
								JSONObject   incomingResponce = jArray.getJSONObject(i);
								BookingDataModel bdm=new BookingDataModel();
								bdm.setStatus(1);
								bdm.setNoOfBooking(incomingResponce.getString("NoOfBooking"));
								bdm.setLocationId(incomingResponce.getString("LocationId"));
								bdm.setLocationName(incomingResponce.getString("LocationName"));
								responce.add(bdm);
							}

						}
						else if(statusIncoming==0)
						{
							// In the failure case only element 0 is read; any further elements are
							// ignored.
							BookingDataModel bdm=new BookingDataModel();
							JSONObject   incomingResponce = jArray.getJSONObject(0);
							bdm.setMessage(incomingResponce.getString("Message"));
							bdm.setStatus(0);
							responce.add(bdm);


						}
					}
				
				
		}
		catch (JSONException e) {
			// Both handlers rethrow the same object, so callers see the original exception type.
			throw e;
		}
		catch (Exception e) {
			throw e;
		}
		return   responce;
	}
	
	/**
	 * Fetches the bookings at one location from GetDriverBookingListByLocationDispatch, adding
	 * locationid to the query. Status handling matches getExpendedBookingList. Each row carries
	 * the booking type, pickup date and time, pickup text and vehicle name.
	 */
	public ArrayList<BookingDataModel> getExpendedNoOfBooking(String requestUrl,String flag,String orgid,String locationid, String  driverid) throws Exception
	{

		ArrayList<BookingDataModel>   responce = null;

		try {

			requestUrl+="/GetDriverBookingListByLocationDispatch"; 
			HttpPost httppost = new HttpPost(requestUrl);
			List<NameValuePair>  nameValuePairs=new ArrayList<NameValuePair>();	

			BasicNameValuePair flagValue=new BasicNameValuePair("flag",String.valueOf(flag));
			nameValuePairs.add(flagValue);


			BasicNameValuePair orgidValue=new BasicNameValuePair("orgid",String.valueOf(orgid));
			nameValuePairs.add(orgidValue);

			

			BasicNameValuePair locationidValue=new BasicNameValuePair("locationid",String.valueOf(locationid));
			nameValuePairs.add(locationidValue);

			BasicNameValuePair driveridValue=new BasicNameValuePair("driverid",String.valueOf(driverid));
			nameValuePairs.add(driveridValue);
			

			

			String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
			requestUrl += "?" + paramString;


			  URL url = new URL(requestUrl); HttpURLConnection conn =(HttpURLConnection) url.openConnection();  
				  conn.setConnectTimeout(300000);
				 

					if (conn != null) {
						InputStream instream = conn.getInputStream();

						String result=readIncomingData(instream);

						JSONObject jObject = new JSONObject(result);

						JSONArray jArray=jObject.getJSONArray("Cargo");
						int statusIncoming=Integer.parseInt(jArray.getJSONObject(0).getString(
								"Status"));
						responce = new ArrayList<BookingDataModel>();

						if(statusIncoming==1)
						{
							for(int i=0;i<jArray.length();i++)
							{
								JSONObject   incomingResponce = jArray.getJSONObject(i);
								BookingDataModel bdm=new BookingDataModel();
								bdm.setStatus(1);

								bdm.setPNR(incomingResponce.getString("BookingId"));
								bdm.setBookTypeName(incomingResponce.getString("BookTypeName"));
								bdm.setPickDate(incomingResponce.getString("PickDate"));
								bdm.setPickUpTime(incomingResponce.getString("PickUpTime"));
								bdm.setPickupAdd(incomingResponce.getString("PickupLocationText"));
								bdm.setVehicleName(incomingResponce.getString("VehicleName"));
								responce.add(bdm);
							}

						}
						else if(statusIncoming==0)
						{
							BookingDataModel bdm=new BookingDataModel();
							bdm.setStatus(0);
							JSONObject   incomingResponce = jArray.getJSONObject(0);
							bdm.setMessage(incomingResponce.getString("Message"));
							responce.add(bdm);


						}
					}
			

		}
		catch (JSONException e) {
			throw e;
		}
		catch (Exception e) {
			throw e;
		}
		return   responce;
	}



	/**
	 * Sends an accept request to GetDriverBookingAccept with location, booking and domain name.
	 * Every branch returns a single-element list built from Cargo element 0, so the caller reads
	 * the outcome from that one model's status and Message.
	 */
	public ArrayList<BookingDataModel> getExpendedBookingAccept(String requestUrl,String flag,String orgid,String locationid, String  driverid, String bookingid, String  domainname) throws Exception
	{

		ArrayList<BookingDataModel>   responce = null;

		try {

			requestUrl+="/GetDriverBookingAccept"; 
			HttpPost httppost = new HttpPost(requestUrl);
			List<NameValuePair>  nameValuePairs=new ArrayList<NameValuePair>();	

			BasicNameValuePair flagValue=new BasicNameValuePair("flag",String.valueOf(flag));
			nameValuePairs.add(flagValue);


			BasicNameValuePair orgidValue=new BasicNameValuePair("orgid",String.valueOf(orgid));
			nameValuePairs.add(orgidValue);

			

			BasicNameValuePair locationidValue=new BasicNameValuePair("locationid",String.valueOf(locationid));
			nameValuePairs.add(locationidValue);

			BasicNameValuePair driveridValue=new BasicNameValuePair("driverid",String.valueOf(driverid));
			nameValuePairs.add(driveridValue);
			
			BasicNameValuePair driverbookingid=new BasicNameValuePair("bookingid",String.valueOf(bookingid));
			nameValuePairs.add(driverbookingid);

			BasicNameValuePair domainnameNAmeValue=new BasicNameValuePair("domainname",String.valueOf(domainname));
			nameValuePairs.add(domainnameNAmeValue);

			

			String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
			requestUrl += "?" + paramString;


			  URL url = new URL(requestUrl); HttpURLConnection conn =(HttpURLConnection) url.openConnection();  conn.setConnectTimeout(300000);
				 

					if (conn != null) {
						InputStream instream = conn.getInputStream();

						String result=readIncomingData(instream);

						JSONObject jObject = new JSONObject(result);

						JSONArray jArray=jObject.getJSONArray("Cargo");
						int statusIncoming=Integer.parseInt(jArray.getJSONObject(0).getString("Status"));
						responce = new ArrayList<BookingDataModel>();

						if(statusIncoming==0)
						{
								BookingDataModel bdm=new BookingDataModel();
								bdm.setStatus(0);
								JSONObject   incomingResponce = jArray.getJSONObject(0);
								bdm.setMessage(incomingResponce.getString("Message"));
							
								responce.add(bdm);
						}
						else if(statusIncoming==1)
						{
								BookingDataModel bdm=new BookingDataModel();
								JSONObject   incomingResponce = jArray.getJSONObject(0);
								bdm.setMessage(incomingResponce.getString("Message"));
								// Status is re-read from the same element that selected this
								// branch, so the value set here is 1.
								bdm.setStatus(Integer.parseInt(incomingResponce.getString("Status")));
								responce.add(bdm);


						}
						else{
							
							// any other status is reported as 2
							BookingDataModel bdm=new BookingDataModel();
							bdm.setStatus(2);
							JSONObject   incomingResponce = jArray.getJSONObject(0);
							bdm.setMessage(incomingResponce.getString("Message"));
							responce.add(bdm);
							
						}
					}
			

		}
		catch (JSONException e) {
			throw e;
		}
		catch (Exception e) {
			throw e;
		}
		return   responce;
	}



	/**
	 * Fetches full details for one booking from the endpoint getExpendedNoOfBooking uses. Rows
	 * carry the PNR, numeric booking id, customer name, pickup and drop text and addresses,
	 * instructions and vehicle name.
	 */
	public ArrayList<BookingDataModel> getExpendedPerticularBooking(String requestUrl,String flag,String orgid,String bookingid, String  driverid) throws Exception
	{

		ArrayList<BookingDataModel>   responce = null;

		try {

			requestUrl+="/GetDriverBookingListByLocationDispatch"; 
			HttpPost httppost = new HttpPost(requestUrl);
			List<NameValuePair>  nameValuePairs=new ArrayList<NameValuePair>();	

			BasicNameValuePair flagValue=new BasicNameValuePair("flag",String.valueOf(flag));
			nameValuePairs.add(flagValue);


			BasicNameValuePair orgidValue=new BasicNameValuePair("orgid",String.valueOf(orgid));
			nameValuePairs.add(orgidValue);

			

			// the booking id is sent in the locationid parameter
			BasicNameValuePair locationidValue=new BasicNameValuePair("locationid",String.valueOf(bookingid));
			nameValuePairs.add(locationidValue);

			BasicNameValuePair driveridValue=new BasicNameValuePair("driverid",String.valueOf(driverid));
			nameValuePairs.add(driveridValue);

			

			String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
			requestUrl += "?" + paramString;


			  URL url = new URL(requestUrl); HttpURLConnection conn =(HttpURLConnection) url.openConnection();  conn.setConnectTimeout(300000);
				 

					if (conn != null) {
						InputStream instream = conn.getInputStream();
						

						String result=readIncomingData(instream);
						// Prints the raw response body to standard output before it is parsed.
						System.out.println("resultresultresult 12 "+result);
						
						JSONObject jObject = new JSONObject(result);

						JSONArray jArray=jObject.getJSONArray("Cargo");
						int statusIncoming=Integer.parseInt(jArray.getJSONObject(0).getString("Status"));
						responce = new ArrayList<BookingDataModel>();

						if(statusIncoming==1)
						{
							for(int i=0;i<jArray.length();i++)
							{
								JSONObject   incomingResponce = jArray.getJSONObject(i);
								BookingDataModel bdm=new BookingDataModel();
								bdm.setStatus(1);
								bdm.setPNR(incomingResponce.getString("PNR"));
								// BookingId arrives as a string and is parsed to int. A
								// non-numeric or out-of-range value throws NumberFormatException
								// and aborts the whole list.
								bdm.setBookingId(Integer.parseInt(incomingResponce.getString("BookingId")));
								bdm.setBookTypeName(incomingResponce.getString("BookTypeName"));
								bdm.setPickDate(incomingResponce.getString("PickDate"));
								bdm.setPickUpTime(incomingResponce.getString("PickUpTime"));
								bdm.setPickupLandmark(incomingResponce.getString("PickupLocationText"));
								bdm.setName(incomingResponce.getString("Name"));
								
								bdm.setPickupAdd(incomingResponce.getString("PickupAdd"));
								
								
								bdm.setDropLandmark(incomingResponce.getString("DropLocationText"));
								bdm.setDropAdd(incomingResponce.getString("DropAdd"));
								bdm.setInstructions(incomingResponce.getString("Instructions"));
								bdm.setVehicleName(incomingResponce.getString("VehicleName"));
								
								responce.add(bdm);
							}

						}
						else if(statusIncoming==0)
						{
							BookingDataModel bdm=new BookingDataModel();
							bdm.setStatus(0);
							JSONObject   incomingResponce = jArray.getJSONObject(0);
							bdm.setMessage(incomingResponce.getString("Message"));
							responce.add(bdm);


						}
					}
			

		}
		catch (JSONException e) {
			throw e;
		}
		catch (Exception e) {
			throw e;
		}
		return   responce;
	}



	/**
	 * Sends a broadcast of a booking by a driver to BroadCastBookingByDriver with orgid, driverid,
	 * items and bookingid, but no flag. A Status 1 reply is mapped to the same detailed row shape
	 * as getExpendedPerticularBooking.
	 */
	public ArrayList<BookingDataModel> getBroadcastBooking(String requestUrl,String orgid, String  driverid,String items, String bookingid) throws Exception
	{

		ArrayList<BookingDataModel>   responce = null;

		try {

			requestUrl+="/BroadCastBookingByDriver"; 
			HttpPost httppost = new HttpPost(requestUrl);
			List<NameValuePair>  nameValuePairs=new ArrayList<NameValuePair>();	

			BasicNameValuePair orgidValue=new BasicNameValuePair("orgid",String.valueOf(orgid));
			nameValuePairs.add(orgidValue);


			BasicNameValuePair driveridValue=new BasicNameValuePair("driverid",String.valueOf(driverid));
			nameValuePairs.add(driveridValue);

			

			BasicNameValuePair itemsValue=new BasicNameValuePair("items",String.valueOf(items));
			nameValuePairs.add(itemsValue);

			BasicNameValuePair bookingidValue=new BasicNameValuePair("bookingid",String.valueOf(bookingid));
			nameValuePairs.add(bookingidValue);

			

			String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
			requestUrl += "?" + paramString;


			  URL url = new URL(requestUrl); HttpURLConnection conn =(HttpURLConnection) url.openConnection();  conn.setConnectTimeout(300000);
				 

					// result starts as an empty string so it is defined before the connection
					// check; it is parsed only inside that block.
					String result="";
					if (conn != null) {
						InputStream instream = conn.getInputStream();
						

						 result=readIncomingData(instream);
						System.out.println("resultresultresult "+result);
						
						JSONObject jObject = new JSONObject(result);

						JSONArray jArray=jObject.getJSONArray("Cargo");
						int statusIncoming=Integer.parseInt(jArray.getJSONObject(0).getString("Status"));
						responce = new ArrayList<BookingDataModel>();

						if(statusIncoming==1)
						{
							for(int i=0;i<jArray.length();i++)
							{
								JSONObject   incomingResponce = jArray.getJSONObject(i);
								BookingDataModel bdm=new BookingDataModel();
								bdm.setStatus(1);
								bdm.setBookingId(Integer.parseInt(incomingResponce.getString("BookingId")));
								bdm.setPNR(incomingResponce.getString("PNR"));
								bdm.setBookTypeName(incomingResponce.getString("BookTypeName"));
								bdm.setPickDate(incomingResponce.getString("PickDate"));
								bdm.setPickUpTime(incomingResponce.getString("PickUpTime"));
								bdm.setPickupLandmark(incomingResponce.getString("PickupLocationText"));
								bdm.setName(incomingResponce.getString("Name"));
								
								bdm.setPickupAdd(incomingResponce.getString("PickupAdd"));
								
								
								bdm.setDropLandmark(incomingResponce.getString("DropLocationText"));
								bdm.setDropAdd(incomingResponce.getString("DropAdd"));
								bdm.setInstructions(incomingResponce.getString("Instructions"));
								bdm.setVehicleName(incomingResponce.getString("VehicleName"));
								
								responce.add(bdm);
							}

						}
						else if(statusIncoming==0)
						{
							BookingDataModel bdm=new BookingDataModel();
							bdm.setStatus(0);
							JSONObject   incomingResponce = jArray.getJSONObject(0);
							bdm.setMessage(incomingResponce.getString("Message"));
							responce.add(bdm);


						}
					}
			

		}
		catch (JSONException e) {
			throw e;
		}
		catch (Exception e) {
			throw e;
		}
		return   responce;
	}



	
	
	
	/**
	 * Same request and parsing as getExpendedBookingList, except the base URL is fixed here
	 * instead of passed in, so callers supply only flag, orgid and driverid.
	 */
	public ArrayList<BookingDataModel> getExpendedBookingList1(String flag,String orgid,String  driverid) throws Exception
	{

		ArrayList<BookingDataModel>   responce = null;
		// Changing the service host for this method means editing this literal; the other methods
		// take the host from their requestUrl argument.
		String requestUrl="http://api.dispatch.example/driver";
		try {
			requestUrl+="/GetDriverLocationListDispatch"; 
			HttpPost httppost = new HttpPost(requestUrl);
			List<NameValuePair>  nameValuePairs=new ArrayList<NameValuePair>();	

			BasicNameValuePair flagValue=new BasicNameValuePair("flag",String.valueOf(flag));
			nameValuePairs.add(flagValue);


			BasicNameValuePair orgidValue=new BasicNameValuePair("orgid",String.valueOf(orgid));
			nameValuePairs.add(orgidValue);

			BasicNameValuePair driveridValue=new BasicNameValuePair("driverid",String.valueOf(driverid));
			nameValuePairs.add(driveridValue);

			

			String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
			requestUrl += "?" + paramString;


			  URL url = new URL(requestUrl); HttpURLConnection conn =(HttpURLConnection) url.openConnection();  conn.setConnectTimeout(300000);
				  

					if (conn != null) {
						InputStream instream = conn.getInputStream();

						String result=readIncomingData(instream);

						JSONObject jObject = new JSONObject(result);

						JSONArray jArray=jObject.getJSONArray("Cargo");
						int statusIncoming=Integer.parseInt(jArray.getJSONObject(0).getString(
								"Status"));
						responce = new ArrayList<BookingDataModel>();

						if(statusIncoming==1)
						{
							for(int i=0;i<jArray.length();i++)
							{
								JSONObject   incomingResponce = jArray.getJSONObject(i);
								BookingDataModel bdm=new BookingDataModel();
								bdm.setStatus(1);
								bdm.setNoOfBooking(incomingResponce.getString("NoOfBooking"));
								bdm.setLocationId(incomingResponce.getString("LocationId"));
								bdm.setLocationName(incomingResponce.getString("LocationName"));
								responce.add(bdm);
							}

						}
						else if(statusIncoming==0)
						{
							BookingDataModel bdm=new BookingDataModel();
							JSONObject   incomingResponce = jArray.getJSONObject(0);
							bdm.setMessage(incomingResponce.getString("Message"));
							bdm.setStatus(0);
							responce.add(bdm);


						}
					}
				
				
		}
		catch (JSONException e) {
			throw e;
		}
		catch (Exception e) {
			throw e;
		}
		return   responce;
	}

	/**
	 * Reads the stream to its end line by line and joins the lines with no separator, so line
	 * breaks in the body are dropped. JSON parsing is unaffected, because newlines between tokens
	 * are only whitespace.
	 */
	private String readIncomingData(InputStream instream) {
		StringBuilder sb=null;
		try {     sb = new StringBuilder();
 // InputStreamReader is built without a charset, so replies are decoded with the platform default
 // charset. How non-ASCII text comes out depends on that default.
 BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
	        String line = reader.readLine();
	         while (line != null) {
 sb.append(line);
 	            line = reader.readLine();
 	       }

 	       // The stream is closed only after a full read; if readLine throws, this close is
 	       // skipped.
 	       instream.close();
 	    } catch (IOException e) {
 	        // Read errors are printed, not thrown. The method then returns whatever was read so
 	        // far, which can be partial JSON that makes the caller's parse fail.
 	        System.out.println(e.getMessage());
 	    }
		
		// sb is assigned before any read can fail, so it is never null here. An empty body yields
		// an empty string, which new JSONObject rejects with a JSONException.
		return sb.toString();
	}
}
