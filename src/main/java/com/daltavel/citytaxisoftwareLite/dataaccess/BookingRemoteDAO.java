/*
 * Fetches a driver's booking list from a remote web service and turns the JSON reply into
 * BookingDataModel objects. getBookingList appends /GetDriverBookingList to the given base URL,
 * sends all eight other arguments as URL-encoded query parameters, reads the whole body through
 * readIncomingData and parses its "Cargo" array. The Status of the first Cargo entry picks the
 * result: nonzero maps every entry to a model, and zero yields one placeholder model with status
 * 0. Network and parse errors go to the caller.
 */
package com.daltavel.citytaxisoftwareLite.dataaccess;

import com.daltavel.citytaxisoftwareLite.models.BookingDataModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingRemoteDAO
{

    public BookingRemoteDAO()
    {
    }

    /**
     * Returns the parsed bookings, a one-element list with status 0 when the service reports none,
     * or null if no connection object is obtained. Each argument after requestUrl is sent under a
     * query key equal to its parameter name.
     */
    public ArrayList<BookingDataModel> getBookingList(String requestUrl, String flag,String orgid,String bookingid,String drivercode,
        String strone,String strtwo,String idone,String idtwo)
        throws Exception
    {
        BookingDataModel bdm;
        HttpURLConnection urlConnection;
        ArrayList<BookingDataModel> query_Result;
// Leaving label0 jumps straight to the return. Leaving label1 skips all parsing, so query_Result
// is still null when it is returned.
label0:
        {
            query_Result = null;
            try
            {
                String url;
label1:
                {
                    url = requestUrl + "/GetDriverBookingList";
                    HttpPost httppost = new HttpPost(url);
                    ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                    // String.valueOf turns a null argument into the text "null", so a missing
                    // value reaches the server as that word rather than being left out.
                    NameValuePair nvp = new BasicNameValuePair("flag", String.valueOf(flag));
                    paramsList.add(nvp);
                    nvp = new BasicNameValuePair("orgid", String.valueOf(orgid));
                    paramsList.add(nvp);
                    nvp = new BasicNameValuePair("bookingid", String.valueOf(bookingid));
                    paramsList.add(nvp);
                    nvp = new BasicNameValuePair("drivercode", String.valueOf(drivercode));
                    paramsList.add(nvp);
                    nvp = new BasicNameValuePair("strone", String.valueOf(strone));
                    paramsList.add(nvp);
                    nvp = new BasicNameValuePair("strtwo", String.valueOf(strtwo));
                    paramsList.add(nvp);
                    nvp = new BasicNameValuePair("idone", String.valueOf(idone));
                    paramsList.add(nvp);
                    nvp = new BasicNameValuePair("idtwo", String.valueOf(idtwo));
                    paramsList.add(nvp);
                    // Joins the pairs as key=value with & between them and UTF-8 percent-encoding,
                    // e.g. flag "1" and orgid "5" start the query as flag=1&orgid=5. The request
                    // goes out through HttpURLConnection with its default GET method, so the
                    // parameters travel only in the URL.
                    String query = URLEncodedUtils.format(paramsList, "utf-8");
                    url = url + "?" + query;
                    urlConnection = (HttpURLConnection)(new URL(url)).openConnection();
                    try
                    {
                        // 300000 ms is a five-minute limit for establishing the connection; no
                        // read timeout is set here.
                        urlConnection.setConnectTimeout(300000);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    if(urlConnection == null)
                        break label1;
                    // getInputStream performs the request, so an HTTP error status or a network
                    // failure throws here and leaves the method.
                    InputStream in = urlConnection.getInputStream();
                    String result = readIncomingData(in);
                    System.out.println("result result  " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray cargo = jsonObject.getJSONArray("Cargo");
                    // Only the first entry's Status decides the branch, and it must be a numeric
                    // string or NumberFormatException is thrown. An empty Cargo array makes
                    // getJSONObject(0) throw JSONException.
                    int statusIncoming = Integer.parseInt(cargo.getJSONObject(0).getString("Status"));
                    // Created before branching so that both the data path and the status-0 path
                    // return a non-null list.
                    query_Result = new ArrayList<BookingDataModel>();
                    if(statusIncoming != 0)
                    {
                        for(int i = 0; i < cargo.length(); i++)
                        {
                            JSONObject incomingResponce = cargo.getJSONObject(i);
                            BookingDataModel bdm1 = new BookingDataModel();
                            // Numeric fields arrive as strings and go through Integer.parseInt.
                            // Every key read with getString must be present or the whole call
                            // fails, so server field names must match exactly, including case
                            // (toll, state and the km/date/time keys are lower-case).
                            bdm1.setRowNumber(Integer.parseInt(incomingResponce.getString("RowNumber")));
                            bdm1.setBookingId(Integer.parseInt(incomingResponce.getString("BookingId")));
                            bdm1.setTrackMode(Integer.parseInt(incomingResponce.getString("TrackMode")));
                            bdm1.setName(incomingResponce.getString("Name"));
                            bdm1.setCompanyName(incomingResponce.getString("CompanyName"));
                            bdm1.setCompanyUserName(incomingResponce.getString("CompanyUserName"));
                            bdm1.setCompanyUserMobile(incomingResponce.getString("CompanyUserMobile"));
                            bdm1.setMobile(incomingResponce.getString("Mobile"));
                            bdm1.setBookTypeName(incomingResponce.getString("BookTypeName"));
                            bdm1.setPickDate(incomingResponce.getString("PickDate"));
                            bdm1.setPickUpTime(incomingResponce.getString("PickUpTime"));
                            bdm1.setPickupAdd(incomingResponce.getString("PickupAdd"));
                            bdm1.setPNR(incomingResponce.getString("PNR"));
                            bdm1.setPickupLandmark(incomingResponce.getString("PickupLandmark"));
                            bdm1.setInstructions(incomingResponce.getString("Instructions"));
                            bdm1.setDateOut(incomingResponce.getString("DateOut"));
                            bdm1.setTimeOut(incomingResponce.getString("TimeOut"));
                            bdm1.setDropAdd(incomingResponce.getString("DropAdd"));
                            bdm1.setDropLandmark(incomingResponce.getString("DropLandmark"));
                            bdm1.setDropDate(incomingResponce.getString("DropDate"));
                            bdm1.setDropTime(incomingResponce.getString("DropTime"));
                            bdm1.setStatus(Integer.parseInt(incomingResponce.getString("Status")));
                            bdm1.setPickupLat(incomingResponce.getString("PickupLat"));
                            bdm1.setPickUpLng(incomingResponce.getString("PickUpLng"));
                            bdm1.setDropLat(incomingResponce.getString("DropLat"));
                            bdm1.setDropLng(incomingResponce.getString("DropLng"));
                            bdm1.setToll(incomingResponce.getString("toll"));
                            bdm1.setState(incomingResponce.getString("state"));
                            bdm1.setParking(incomingResponce.getString("parking"));
                            bdm1.setRefresh(incomingResponce.getString("refresh"));
                            bdm1.setStartkm(incomingResponce.getString("startkm"));
                            bdm1.setEndkm(incomingResponce.getString("endkm"));
                            bdm1.setTotalkm(incomingResponce.getString("totalkm"));
                            bdm1.setStartdate(incomingResponce.getString("startdate"));
                            bdm1.setEnddate(incomingResponce.getString("enddate"));
                            bdm1.setTotaldate(incomingResponce.getString("totaldate"));
                            bdm1.setStarttime(incomingResponce.getString("starttime"));
                            bdm1.setEndtime(incomingResponce.getString("endtime"));
                            bdm1.setTotaltime(incomingResponce.getString("totaltime"));
                            bdm1.setAmount(incomingResponce.getString("Amount"));
                            bdm1.setPayStatus(Integer.parseInt(incomingResponce.getString("PayStatus")));
                            bdm1.setGrace(incomingResponce.getString("GracePeriod"));
                            bdm1.setVehicleName(incomingResponce.getString("VehicleName"));
                            bdm1.setNightStartTime(incomingResponce.getString("NightStartTime"));
                            bdm1.setNightEndTime(incomingResponce.getString("NightEndTime"));
                            // These three values are not read from the response; they start at "0"
                            // for every booking.
                            bdm1.setWaitingTime("0");
                            bdm1.setNghtWaitngTime("0");
                            bdm1.setIsKmManual(incomingResponce.getString("IsKmManual"));
                            bdm1.setNightEndKm("0");
                            bdm1.setIsNightTariffAvailable(incomingResponce.getString("IsNightTariffAvailable"));
                            query_Result.add(bdm1);
                        }

                        break label0;
                    }
                    // Reached only when the first entry's Status is 0; the single placeholder
                    // model carrying status 0 tells the caller there are no bookings.
                    if(statusIncoming == 0)
                    {
                        bdm = new BookingDataModel();
                        bdm.setStatus(0);
                        query_Result.add(bdm);
                        break label0;
                    }
                }
            }
            catch(JSONException e)
            {
                throw e;
            }
            catch(Exception e)
            {
                throw e;
            }
        }
        return query_Result;
    }

    /**
     * Concatenates lines without separators, so line breaks in the body are dropped, using the
     * platform default charset. On an IOException it logs the message and returns whatever was
     * read before the failure, which the JSON parser then rejects if incomplete.
     */
    private String readIncomingData(InputStream instream)
    {
        StringBuilder sb = null;
        try
        {
            sb = new StringBuilder();
            BufferedReader r = new BufferedReader(new InputStreamReader(instream));
            for(String line = r.readLine(); line != null; line = r.readLine())
            {
                sb.append(line);
            }
            instream.close();
        }
        catch(IOException e)
        {
            System.out.println(e.getMessage());
        }
        return sb.toString();
    }

}
