/*
 * Wraps the driver-side calls to a dispatch web service. Each public method follows the same
 * steps: it collects its arguments as name/value pairs, URL-encodes them as UTF-8 and appends them
 * as the query string of a service address. It then opens a connection, reads the whole body
 * through readIncomingData and parses it as JSON. Finally it copies fields from the first element
 * of the "Cargo" array into a new DriverInfoModel or DriverProfileModel. driverCodeValidate and
 * gcmReg call a fixed host, while the other four take their base address as an argument. No state
 * is kept between calls.
 */
package com.daltavel.citytaxisoftwareLite.dataaccess;

import com.daltavel.citytaxisoftwareLite.models.DriverInfoModel;
import com.daltavel.citytaxisoftwareLite.models.DriverProfileModel;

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

/**
 * Holds no fields, so one instance can serve any number of calls, and the calls need no particular
 * order.
 */
public class DriverInfoDAO {

	
	
	/**
	 * Returns null only if no response is parsed; a Status other than 1 or 0 yields a model with
	 * nothing set. Any network, parse or number error reaches the caller unchanged, because every
	 * catch block here rethrows what it caught.
	 */
	public DriverInfoModel driverCodeValidate(String flag,String orgid,String drivercode,String strone,String strtwo,String idone,String idtwo) throws Exception {

		try {
			String requestUrl = "http://api.dispatch.example/driver/GetDriverValidate";
			List<NameValuePair> nameValuePairs = null;
			DriverInfoModel responce = null;
			HttpPost postRequest = new HttpPost(requestUrl);
			 nameValuePairs = new ArrayList<NameValuePair>();
			// String.valueOf on a null String gives the four letters "null", so a missing argument
			// is sent as that text rather than left out.
			BasicNameValuePair flage = new BasicNameValuePair("flag", String.valueOf(flag));
			nameValuePairs.add(flage);
			 BasicNameValuePair orgiede = new BasicNameValuePair("orgid", String.valueOf(orgid));
			 		nameValuePairs.add(orgiede);
			     	BasicNameValuePair drivercod = new BasicNameValuePair("drivercode", String.valueOf(drivercode));
			         nameValuePairs.add(drivercod);		    		      
			       
			 BasicNameValuePair str1 = new BasicNameValuePair("strone", String.valueOf(strone));
			 		nameValuePairs.add(str1);	
			 BasicNameValuePair str2 = new BasicNameValuePair("strtwo", String.valueOf(strtwo));
				 	nameValuePairs.add(str2);	
			 BasicNameValuePair id1 = new BasicNameValuePair("idone", String.valueOf(idone));
			 	nameValuePairs.add(id1);
			 BasicNameValuePair id2 = new BasicNameValuePair("idtwo", String.valueOf(idtwo));
				  nameValuePairs.add(id2);
		     
			
			 
	     
	     // The request carries all of its data in the query string and nothing in a body, so the
	     // order the pairs were added is the order they appear in the URL; for example
	     // flag=1&orgid=5&drivercode=… for the first three pairs.
	     String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
	     String url = requestUrl + "?" + paramString;
		URL requrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) requrl
					.openConnection();
		
			// Limits only the connect phase to 1000 ms; reading the response has no timeout set
			// here.
			conn.setConnectTimeout(1000);
			if (conn != null) {
				// getInputStream sends the request and throws for an unreachable host, so no
				// response is parsed in that case.
				InputStream instream = conn.getInputStream();
				String result = readIncomingData(instream);
				System.out.println("resultresult 123 "+result);
				try {
					
					JSONObject jObject = new JSONObject(result);
					JSONArray jArray = jObject.getJSONArray("Cargo");
					JSONObject jsonObject = jArray.getJSONObject(0);
					// Status arrives as text and is turned into a number, so a non-numeric value
					// such as "OK" throws NumberFormatException, which the outer catch passes on.
					int statusIncoming = Integer.parseInt(jsonObject
							.getString("Status"));
					
					// Reading Message before branching means the key must exist whatever the
					// Status is, or JSONException is thrown.
					String incomingMessege = jsonObject
							.getString("Message");
					responce = new DriverInfoModel();
					System.out.println("senderId "+result);
					// On success the organisation id, domain name and sender id from the reply are
					// kept in the model so the caller can use them after validation.
					if (statusIncoming == 1) {
						final String orgId = jsonObject.getString("OrgId");
						final String DomainNamee = jsonObject.getString("DomainName");
						final String senderId = jsonObject.getString("SenderId");
						responce.setStatus(1);
						responce.setStatusMessage(jsonObject.getString("Message"));
						responce.setSenderId(senderId);
						responce.setOrgId(orgId);
						responce.setDomainName(DomainNamee);	
						
					} else if (statusIncoming == 0) {
						responce.setStatusMessage(jsonObject.getString("Message"));
						responce.setStatus(0);
					}

				} catch (JSONException e) {
					throw e;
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
	 * Registers the device's messaging key and device details for a driver and reports the
	 * server's status and message. It uses the same request, parse and error path as
	 * driverCodeValidate.
	 */
	public DriverInfoModel gcmReg(String orgid,String drivercode,String gcmRegKey, String DeviceName,
			String DeviceModel, String AndroidVersion, String DriverId) throws Exception {

		try {
			String requestUrl = "http://api.dispatch.example/driver/SetDriverGcmKey";
			List<NameValuePair> nameValuePairs = null;
			DriverInfoModel responce = null;
			HttpPost postRequest = new HttpPost(requestUrl);
			 nameValuePairs = new ArrayList<NameValuePair>();
		     
			 BasicNameValuePair orgiede = new BasicNameValuePair("orgid", String.valueOf(orgid));
	 		nameValuePairs.add(orgiede);
	 		
	     	BasicNameValuePair drivercod = new BasicNameValuePair("drivercode", String.valueOf(drivercode));
	         nameValuePairs.add(drivercod);		  	
		     BasicNameValuePair gcmreg = new BasicNameValuePair("gcmRegKey", String.valueOf(gcmRegKey));
		     nameValuePairs.add(gcmreg);
		     BasicNameValuePair deviceName = new BasicNameValuePair("DeviceName", String.valueOf(DeviceName));
			     nameValuePairs.add(deviceName);
			     BasicNameValuePair deviceModel = new BasicNameValuePair("DeviceModel", String.valueOf(DeviceModel));
			     nameValuePairs.add(deviceModel);
			     BasicNameValuePair androidversion = new BasicNameValuePair("AndroidVersion", String.valueOf(AndroidVersion));
			     nameValuePairs.add(androidversion);
			     // DriverId goes into the pair as given, without String.valueOf, so unlike the
			     // other arguments a null here is not turned into the text "null".
			     BasicNameValuePair driverId = new BasicNameValuePair("DriverId", DriverId);
			     nameValuePairs.add(driverId);
	     
	     String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
	     String url = requestUrl + "?" + paramString;
		URL requrl = new URL(url);

			HttpURLConnection conn = (HttpURLConnection) requrl
					.openConnection();
		
			// Same 1000 ms connect timeout as the validation call.
			conn.setConnectTimeout(1000);
			if (conn != null) {
				InputStream instream = conn.getInputStream();
				String result = readIncomingData(instream);
				System.out.println("resultresultresult gcm "+result);
				try {
					JSONObject jObject = new JSONObject(result);
					JSONArray jArray = jObject.getJSONArray("Cargo");
					JSONObject jsonObject = jArray.getJSONObject(0);
					int statusIncoming = Integer.parseInt(jsonObject
							.getString("Status"));
					
					String incomingMessege = jsonObject
							.getString("Message");
					responce = new DriverInfoModel();

					// Only Status and Message are read from the reply; a Status other than 1 or 0
					// returns a model with neither set.
					if (statusIncoming == 1) {
						responce.setStatus(1);
						responce.setStatusMessage(jsonObject.getString("Message"));
						
					} else if (statusIncoming == 0) {
						responce.setStatusMessage(jsonObject.getString("Message"));
						responce.setStatus(0);
					}

				} catch (JSONException e) {
					throw e;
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
	 * Fetches the accuracy and displacement settings for one driver from the server at domainUrl.
	 */
	public DriverInfoModel accuracySetFromServerSide(String domainUrl, String orgid,String driverid) throws Exception {

		try {
			// domainUrl is joined straight to the path, so it must not end with a slash or the URL
			// gets a double slash.
			String requestUrl = domainUrl+"/GetDriverAccuracy";
			List<NameValuePair> nameValuePairs = null;
			DriverInfoModel responce = null;
			HttpPost postRequest = new HttpPost(requestUrl);
			 nameValuePairs = new ArrayList<NameValuePair>();
		     
			 BasicNameValuePair orgiede = new BasicNameValuePair("orgid", String.valueOf(orgid));
	 		nameValuePairs.add(orgiede);
	 		
	     	BasicNameValuePair driver = new BasicNameValuePair("driverid", String.valueOf(driverid));
	         nameValuePairs.add(driver);		  	
			 
	     
	     String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
	     String url = requestUrl + "?" + paramString;
		URL requrl = new URL(url);

			HttpURLConnection conn = (HttpURLConnection) requrl
					.openConnection();
		
			conn.setConnectTimeout(1000);
			if (conn != null) {
				InputStream instream = conn.getInputStream();
				String result = readIncomingData(instream);
				try {
					
					JSONObject jObject = new JSONObject(result);
					JSONArray jArray = jObject.getJSONArray("Cargo");
					JSONObject jsonObject = jArray.getJSONObject(0);
					int statusIncoming = Integer.parseInt(jsonObject
							.getString("Status"));
					
					// Both values are read before the Status check, so a reply without Accuracy or
					// Displacement throws JSONException even when Status is 0.
					String incomingAccuracy = jsonObject
							.getString("Accuracy");
					String incomingDisplacement = jsonObject
					.getString("Displacement");
					responce = new DriverInfoModel();

					if (statusIncoming == 1) {
						responce.setStatus(1);
						// The accuracy value is stored in the status-message field, so callers
						// read the accuracy through the message getter.
						responce.setStatusMessage(jsonObject.getString("Accuracy"));
						responce.setDisplacement(jsonObject.getString("Displacement"));
						
					} else if (statusIncoming == 0) {
						// On Status 0 the displacement is not copied, only the accuracy in the
						// message field.
						responce.setStatusMessage(jsonObject.getString("Accuracy"));
						responce.setStatus(0);
					}

				} catch (JSONException e) {
					throw e;
				}
			}

			return responce;

		} catch (JSONException e) {
			throw e;

		} catch (Exception e) {
			throw e;
		}

	}
	// Sends the driver's current location to the server.
	public DriverInfoModel senDriverLocation(String domain,String flag,String orgid,String drivercode,String driverid,
			String drivername,String latitude,String longitude, String strone, String strtwo,String idone,String idtwo,String domainname) throws Exception {

		try {
			// The base address comes from the caller, unlike the fixed host used by
			// driverCodeValidate and gcmReg.
			String requestUrl = domain+"/SetDriverCurrentLocation";
			List<NameValuePair> nameValuePairs = null;
			DriverInfoModel responce = null;
			HttpPost postRequest = new HttpPost(requestUrl);
			 nameValuePairs = new ArrayList<NameValuePair>();
			 BasicNameValuePair flage = new BasicNameValuePair("flag", String.valueOf(flag));
			  nameValuePairs.add(flage);
			 
			 BasicNameValuePair orgiede = new BasicNameValuePair("orgid", String.valueOf(orgid));
	 		nameValuePairs.add(orgiede);
	 		
	     	BasicNameValuePair drivercod = new BasicNameValuePair("drivercode", String.valueOf(drivercode));
	         nameValuePairs.add(drivercod);
	         BasicNameValuePair driver = new BasicNameValuePair("driverid", String.valueOf(driverid));
	         nameValuePairs.add(driver);
	         BasicNameValuePair driverName = new BasicNameValuePair("drivername", String.valueOf(drivername)) ;
	         nameValuePairs.add(driverName);
	         // Latitude and longitude are passed as strings, so their format and precision are
	         // whatever the caller built.
	         BasicNameValuePair Latitue = new BasicNameValuePair("latitude", String.valueOf(latitude));
	         nameValuePairs.add(Latitue);
	         BasicNameValuePair Longitude = new BasicNameValuePair("longitude", String.valueOf(longitude));
	         nameValuePairs.add(Longitude);
	         BasicNameValuePair str1 = new BasicNameValuePair("strone", String.valueOf(strone));
	   		nameValuePairs.add(str1);
	   		
	     	BasicNameValuePair str2 = new BasicNameValuePair("strtwo", String.valueOf(strtwo));
	         nameValuePairs.add(str2);
	         BasicNameValuePair id1 = new BasicNameValuePair("idone", String.valueOf(idone));
	         nameValuePairs.add(id1);
	         BasicNameValuePair id2 = new BasicNameValuePair("idtwo", String.valueOf(idtwo));
	         nameValuePairs.add(id2);
	         // domainname is added without String.valueOf, so a null is not sent as the text
	         // "null".
	         BasicNameValuePair domainname1 = new BasicNameValuePair("domainname", domainname);
	         nameValuePairs.add(domainname1);
	     
	     String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
	     String url = requestUrl + "?" + paramString;
		URL requrl = new URL(url);

			HttpURLConnection conn = (HttpURLConnection) requrl
					.openConnection();
		
			conn.setConnectTimeout(1000);
			if (conn != null) {
				InputStream instream = conn.getInputStream();
				String result = readIncomingData(instream);
				try {
					JSONObject jObject = new JSONObject(result);
					JSONArray jArray = jObject.getJSONArray("Cargo");
					JSONObject jsonObject = jArray.getJSONObject(0);
					int statusIncoming = Integer.parseInt(jsonObject
							.getString("Status"));
					
					String incomingMessege = jsonObject
							.getString("Message");
					responce = new DriverInfoModel();

					// Both branches store the same Message text; only the Status value tells
					// success from failure.
					if (statusIncoming == 1) {
						responce.setStatus(1);
						responce.setStatusMessage(incomingMessege);
						
					} else if (statusIncoming == 0) {
						responce.setStatusMessage(incomingMessege);
						responce.setStatus(0);
					}

				} catch (JSONException e) {
					throw e;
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
	 * Sends an SMS code together with the driver's mobile, e-mail and device identifiers and, on
	 * Status 1, fills a DriverProfileModel with the driver's profile fields from the reply.
	 */
	public DriverProfileModel getVerificationStatus(String url,String flag, String orgid,
			String Driverid, String smscode, String MobileNo,
			String Imei, String RegisterEmail, String strone, String strtwo,String idone,String idtwo)
			throws Exception {

		try {

			// The base address is the url argument, which is a plain string; the connection URL is
			// built separately in url1.
			String requestUrl = url+"/GetDriverSmsValidate";

			List<NameValuePair> nameValuePairs = null;
			DriverProfileModel responce = null;
			HttpPost postRequest = new HttpPost(requestUrl);
			nameValuePairs = new ArrayList<NameValuePair>();

			BasicNameValuePair flage = new BasicNameValuePair("flag", String.valueOf(flag));
			nameValuePairs.add(flage);
			BasicNameValuePair orgiede = new BasicNameValuePair("orgid", String.valueOf(orgid));
			nameValuePairs.add(orgiede);
			// The Driverid argument is sent under the name drivercode, so the server receives it
			// as a driver code.
			BasicNameValuePair driverid = new BasicNameValuePair("drivercode", String.valueOf(Driverid));
			nameValuePairs.add(driverid);

			BasicNameValuePair smscod = new BasicNameValuePair("smscode", String.valueOf(smscode));
			nameValuePairs.add(smscod);
			
			
			BasicNameValuePair mobileno = new BasicNameValuePair("mobileno", String.valueOf(MobileNo));
			nameValuePairs.add(mobileno);

			BasicNameValuePair registeremail = new BasicNameValuePair("registeremail",
					String.valueOf(RegisterEmail));
			nameValuePairs.add(registeremail);
			BasicNameValuePair imeino = new BasicNameValuePair("imeino", String.valueOf(Imei));
			nameValuePairs.add(imeino);
			BasicNameValuePair str1 = new BasicNameValuePair("strone", String.valueOf(strone));
			nameValuePairs.add(str1);
			BasicNameValuePair str2 = new BasicNameValuePair("strtwo", String.valueOf(strtwo));
			nameValuePairs.add(str2);
			BasicNameValuePair id1 = new BasicNameValuePair("idone", String.valueOf(idone));
			nameValuePairs.add(id1);
			BasicNameValuePair id2 = new BasicNameValuePair("idtwo", String.valueOf(idtwo));
			nameValuePairs.add(id2);
			
			
			

			String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
			String url1 = requestUrl + "?" + paramString;
			URL requrl = new URL(url1);

			// No connect timeout is set here, unlike the first four calls, so the platform default
			// applies.
			HttpURLConnection conn = (HttpURLConnection) requrl
					.openConnection();

			if (conn != null) {
				InputStream instream = conn.getInputStream();
				String result = readIncomingData(instream);
				try {

					JSONObject jObject = new JSONObject(result);
					JSONArray jArray = jObject.getJSONArray("Cargo");
					JSONObject jsonObject = jArray.getJSONObject(0);
					int statusIncoming = Integer.parseInt(jsonObject
							.getString("Status"));
					String incomingMessege = jsonObject.getString("Message");
					responce = new DriverProfileModel();
					// On success all ten profile keys must be present; a missing one throws
					// JSONException and the partly filled model is not returned.
					if (statusIncoming == 1) {
						String DriverName = jsonObject.getString("Name");
						String DriverAddress = jsonObject.getString("Address");
						String DriverId = jsonObject.getString("DriverID");
						String AltMobile = jsonObject.getString("AlternateMobileNo");
						String Mobile = jsonObject.getString("MobileNo");
						String IMNo = jsonObject.getString("IMNo");
						String DriverPanNo = jsonObject.getString("PanNo");
						String DriverDLNo = jsonObject.getString("DLNo");
						String DLExpiryDate = jsonObject.getString("DLExpiryDate");
						String DriverpicURL = jsonObject.getString("DriverImages");
						responce.setName(DriverName);
						responce.setDriverID(DriverId);
						responce.setAddress(DriverAddress);
						responce.setAlternateMobileNo(AltMobile);
						responce.setMobileNo(Mobile);
						responce.setIMNo(IMNo);
						responce.setPanNo(DriverPanNo);
						responce.setDLNo(DriverDLNo);
						responce.setDLExpiryDate(DLExpiryDate);
						responce.setDriverImages(DriverpicURL);
						// Reads Status again as an int, which gives 1 inside this branch, the same
						// value the string parse produced.
						responce.setStatus(jsonObject.getInt("Status"));
					} else if (statusIncoming == 0) {
						// On Status 0 only the message and status are set and every profile field
						// keeps its default.
						responce.setMessage(incomingMessege);
						responce.setStatus(0);
					}

				} catch (JSONException e) {
					throw e;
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
	 * Joins every line of the stream without line separators, so a body split across lines becomes
	 * one string; for example "{\"Cargo\":" followed by "[...]}" gives "{\"Cargo\":[...]}".
	 */
	private String readIncomingData(InputStream instream) {
		StringBuilder sb = null;
		try {
			sb = new StringBuilder();
			BufferedReader bfreader = new BufferedReader(
					new InputStreamReader(instream));
			// Reads with the platform default charset, because the InputStreamReader is given
			// none.
			String line = bfreader.readLine();
			while (line != null) {
				sb.append(line);
				line = bfreader.readLine();
			}
			// The stream is closed only after a full read; if readLine throws, the close is
			// skipped.
			instream.close();
		} catch (IOException ioex) {
			// An IOException is printed and not thrown, so the caller gets whatever was read so
			// far, possibly an empty string, which then fails JSON parsing with JSONException.
			System.out.println(ioex.getMessage());
		}
		return sb.toString();
	}
	
	    /**
	     * Asks the server at urlRequest whether a broadcast is available for the given driver and
	     * booking, and returns only the status.
	     */
	    public DriverProfileModel getIsBroadcastAvailable(String urlRequest, String orgid,
			String driverid, String bookingid)
			throws Exception {

		try {

			String requestUrl = urlRequest+"/GetIsBroadcastAvailable";

			List<NameValuePair> nameValuePairs = null;
			DriverProfileModel responce = null;
			HttpPost postRequest = new HttpPost(requestUrl);
			nameValuePairs = new ArrayList<NameValuePair>();

			// All three values are passed as given, with no String.valueOf, so nulls are not
			// turned into the text "null".
			BasicNameValuePair orgidValue = new BasicNameValuePair("orgid", orgid);
			nameValuePairs.add(orgidValue);
			BasicNameValuePair driverId = new BasicNameValuePair("driverid", driverid);
			nameValuePairs.add(driverId);

			BasicNameValuePair bookingId = new BasicNameValuePair("bookingid", bookingid);
			nameValuePairs.add(bookingId);			

			String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
			String url1 = requestUrl + "?" + paramString;
			URL requrl = new URL(url1);

			// No connect timeout is set on this connection, so the platform default applies.
			HttpURLConnection conn = (HttpURLConnection) requrl
					.openConnection();

			if (conn != null) {
				InputStream instream = conn.getInputStream();
				String result = readIncomingData(instream);
				System.out.println("resultresultresult123 "+result);
				try {

					JSONObject jObject = new JSONObject(result);
					JSONArray jArray = jObject.getJSONArray("Cargo");
					JSONObject jsonObject = jArray.getJSONObject(0);
					int statusIncoming = Integer.parseInt(jsonObject
							.getString("Status"));
					responce = new DriverProfileModel();
					// Only Status is copied; a Status other than 1 or 0 returns a model whose
					// status is left at its default.
					if (statusIncoming == 1) {
						
						responce.setStatus(jsonObject.getInt("Status"));
					} else if (statusIncoming == 0) {
						responce.setStatus(0);
					}

				} catch (JSONException e) {
					throw e;
				}
			}

			return responce;

		} catch (JSONException e) {
			throw e;

		} catch (Exception e) {
			throw e;
		}

	}

}
