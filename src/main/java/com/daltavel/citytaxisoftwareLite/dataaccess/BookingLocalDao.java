/*
 * Stores taxi bookings in a local SQLite table named "booking" and reads them back as
 * BookingDataModel objects. All methods share one SQLiteDatabase handle, taken from the
 * DatabaseHelper instance for "ccrdb" when the object is built. saveBooking writes one row per
 * model. updateSatusandSubmitStatus marks a booking with Status 8 and SubmitStatus 1, which is
 * exactly the set getPendingSyncBooking returns, and updateSatusandSubmitStatusFailOrSuccess later
 * moves it to Status 1. Every method catches Exception and returns a plain default (-1, 0, an
 * empty list or a blank model) instead of throwing, so callers must read failure from the return
 * value.
 */
package com.daltavel.citytaxisoftwareLite.dataaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daltavel.citytaxisoftwareLite.models.BookingDataModel;
import com.daltavel.citytaxisoftwareLite.models.DriverProfileModel;

import java.util.ArrayList;

/**
 * Holds no booking state of its own. Each call reads or writes the table directly through ccrDB,
 * so two instances built on the same context see the same rows.
 */
public class BookingLocalDao {
	private Context context;
	/**
	 * Only insert and the two deletes use this constant. The SELECT and UPDATE strings spell
	 * "booking" out by hand, so renaming the table means editing those strings as well.
	 */
	private static final String TABLE_BOKING = "booking";
	private static final String TABLE_LOCATION = "periodicLocation";
	/**
	 * Set once in the constructor. The write methods fetch it again when it is null, but the read
	 * methods use it as is. If it were null there, the NullPointerException would land in their
	 * catch and they would return an empty result.
	 */
	private SQLiteDatabase ccrDB;
	private Cursor cursor;
	private DriverProfileModel driverprofile=null;
	private DatabaseHelper dbHelper;

	public BookingLocalDao(Context context) {
		this.context = context;
		// Every method of this object uses the database handle taken from the helper here.
		this.dbHelper = DatabaseHelper.getInstance(context,"ccrdb");
		ccrDB = this.dbHelper.getDatabase();
		cursor = null;
		
	}

	/**
	 * Method used to save all bookings in database
	 * 
	 * @return 1 if the last insert succeeded, otherwise -1
	 */
	public int saveBooking(ArrayList<BookingDataModel> data) {
		// Starting at -1 makes an empty or null list count as failure. With an empty list the loop
		// never runs, so the method returns -1. A null list throws inside the try and also gives
		// -1.
		long rowID = -1;
		try {
			// Each booking is inserted on its own, so rows written before a failure stay in the
			// table. Only the last insert sets the result. For three bookings where the second
			// insert returns -1 and the third succeeds, the method still returns 1.
			for (int in = 0; in < data.size(); in++) {
				BookingDataModel bd = data.get (in);
				ContentValues contentValues = new ContentValues();
				// The keys must match the table's column names exactly. Some differ from the
				// getter names (PickTime, dropadd, dropland, NghtWaitingTime), and the read
				// methods use these same keys, so a rename has to change both sides.
				contentValues.put("RowNumber", bd.getRowNumber());
				contentValues.put("BookingId", bd.getBookingId());
				contentValues.put("PNR", bd.getPNR());
				contentValues.put("Name", bd.getName());
				contentValues.put("CompanyName", bd.getCompanyName());
				contentValues.put("CompanyUserName", bd.getCompanyUserName());
				contentValues.put("CompanyUserMobile", bd.getCompanyUserMobile());
				contentValues.put("Mobile", bd.getMobile());
				contentValues.put("BookTypeName", bd.getBookTypeName());
				contentValues.put("PickDate", bd.getPickDate());
				contentValues.put("PickTime", bd.getPickUpTime());
				contentValues.put("PickupAdd", bd.getPickupAdd());
				contentValues.put("PickupLandmark", bd.getPickupLandmark());
				contentValues.put("Instructions", bd.getInstructions());
				contentValues.put("DateOut", bd.getDateOut());
				contentValues.put("TimeOut", bd.getTimeOut());
				contentValues.put("DropDate", bd.getDropDate());
				contentValues.put("DropTime", bd.getDropTime());
				contentValues.put("Status", bd.getStatus());
				contentValues.put("dropadd", bd.getDropAdd());
				contentValues.put("dropland", bd.getDropLandmark());
				contentValues.put("PickupLat", bd.getPickupLat());
				contentValues.put("PickUpLng", bd.getPickUpLng());
				contentValues.put("DropLat", bd.getDropLat());
				contentValues.put("DropLng", bd.getDropLng());
				contentValues.put("toll", bd.getToll());
				contentValues.put("state", bd.getState());
				contentValues.put("parking", bd.getParking());
				contentValues.put("refresh", bd.getRefresh());
				contentValues.put("startkm", bd.getStartkm());
				contentValues.put("endkm", bd.getEndkm());
				contentValues.put("totalkm", bd.getTotalkm());
				contentValues.put("startdate", bd.getStartdate());
				contentValues.put("enddate", bd.getEnddate());
				contentValues.put("totaldate", bd.getTotaldate());
				contentValues.put("starttime", bd.getStarttime());
				contentValues.put("endtime", bd.getEndtime());
				contentValues.put("totaltime", bd.getTotaltime());
				contentValues.put("TrackMode", bd.getTrackMode());
				contentValues.put("Amount", bd.getAmount());
				contentValues.put("PayStatus", bd.getPayStatus());
				contentValues.put("grace", bd.getGrace());
				contentValues.put("VehicleName", bd.getVehicleName());
				contentValues.put("nightStartTime", bd.getNightStartTime());
				contentValues.put("nightEndTime", bd.getNightEndTime());
				contentValues.put("NghtWaitingTime", bd.getNghtWaitngTime());
				contentValues.put("isKmManual", bd.getIsKmManual());
				contentValues.put("nightEndKm", bd.getNightEndKm());
				contentValues.put("IsNightTariffAvailable", bd.getIsNightTariffAvailable());
				// Gets the handle again if it has been cleared, so a later insert does not hit a
				// null reference.
				if (ccrDB == null) {
					ccrDB = this.dbHelper.getDatabase();
				}
				// SQLiteDatabase.insert returns the new row id, or -1 when the row could not be
				// inserted, and it does not throw for that case. That is why the result is read
				// from rowID.
				rowID = ccrDB.insert(TABLE_BOKING, null, contentValues);

			}
		} catch (Exception e) {
			// An exception partway through the list leaves the earlier rows inserted, yet the
			// caller still gets -1.
			rowID = -1;
		} 
		// Reduces the row id to a flag, so the caller never learns the id of any inserted row.
		return ((rowID == -1) ? -1 : 1);
	}

	

	/**
	 * Method used to update booking details in database
	 * 
	 * @return 1 if a booking id was given and the update ran, otherwise 0
	 */
	public int updateSatusandSubmitStatus(int bookingid, String toll, String stat, String park, String ref) {
		

		long rowID = 0;

		// A bookingid of 0 skips the update completely and returns 0, the same value a caught
		// exception gives.
		if (bookingid != 0) {
			try {
				
				if (ccrDB == null) {
					ccrDB = this.dbHelper.getDatabase();
				}
				// The id is an int joined into the SQL text. The four strings are bound to the ?
				// marks in the order toll, state, parking, refresh, so the Object array below must
				// keep that order. Status 8 with SubmitStatus 1 is exactly the filter
				// getPendingSyncBooking uses.
				String query="update booking set Status = 8 , SubmitStatus = 1, toll= ? , state= ? , parking= ? ,refresh= ? where BookingId= "+bookingid+" ";
				// execSQL returns nothing, so the number of rows changed is not known here.
				ccrDB.execSQL(query, new Object[] { toll, stat, park, ref });
				// This is set even when the update matched no row, so 1 only means the update ran.
				rowID = 1;
				
			} catch (Exception e) {
			}
		}
		return (int) rowID;
	}
	
	/**
	 * Moves the booking to Status 1 and stores the given SubmitStatus. This takes it out of the
	 * Status 8 set that getPendingSyncBooking reads. Returns 1 for a non-zero id once the update ran,
	 * otherwise 0.
	 */
	public int updateSatusandSubmitStatusFailOrSuccess(int bookingid, String toll, String stat, String park, String ref,String submitStatus) {
		

		long rowID = 0;

		// As in the method above, a zero id returns 0 without touching the table.
		if (bookingid != 0) {
			try {
				if (ccrDB == null) {
					ccrDB = this.dbHelper.getDatabase();
				}
				// Only submitStatus is bound here. Changing the placeholders means changing the Object
				// array to match.
				String query="update booking set Status = 1 , SubmitStatus = ? where BookingId= "+bookingid+" ";
				// If this throws, rowID stays 0, and the caller gets the same result as for a zero
				// id.
				ccrDB.execSQL(query, new Object[] { submitStatus });
				rowID = 1;
				
			} catch (Exception e) {
			}
		}
		return (int) rowID;
	}
	
	/**
	 * Deletes every row whose Status equals the argument and whose SubmitStatus is 0, and returns
	 * the number of rows removed. Rows with SubmitStatus 1, such as those waiting in
	 * getPendingSyncBooking, survive. A caught exception also returns 0, which looks the same as
	 * no match.
	 */
	public int deletebookingList(int Status) {
		int rowID = 0;
		// Only clears the field. The delete below uses no cursor.
		cursor = null;
		try {
			if (ccrDB == null) {
				ccrDB = this.dbHelper.getDatabase();
			}
			// Status is an int, so the joined clause can only carry a number. A call with Status 1
			// builds "Status=1 AND SubmitStatus=0".
			String whereClause = "Status="+Status+" AND SubmitStatus=0";
			rowID = ccrDB.delete(TABLE_BOKING, whereClause, null);

		} catch (Exception e) {
		}
		return rowID;
	}
	
	/**
	 * Deletes every row with this BookingId whatever its Status or SubmitStatus, and returns the
	 * count removed, or 0 on no match or on an exception.
	 */
	public int deletebookingListLite(int booklingId) {
		int rowID = 0;
		cursor = null;
		try {
			if (ccrDB == null) {
				ccrDB = this.dbHelper.getDatabase();
			}
			String whereClause = "BookingId="+booklingId;
			rowID = ccrDB.delete(TABLE_BOKING, whereClause, null);

		} catch (Exception e) {
		}
		return rowID;
	}
	
	/**
	 * Method used to get a booking from database
	 */
	public BookingDataModel getBooking(int BookingId) {
		// The model is created before the query, so a missing booking or a failed query still
		// returns a non-null, blank object. Callers have to inspect its fields to tell that case
		// apart.
		BookingDataModel obj =  new BookingDataModel( );
		int i = 0; 
		// BookingId is an int joined into the SQL, so no bind arguments are needed.
		String selectQuery = "SELECT  * FROM booking where BookingId="+BookingId;
		try {
			// This local cursor hides the field of the same name, so the field is never used for
			// reading.
			Cursor cursor = ccrDB.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					// All matching rows write into the same object. If two rows shared a
					// BookingId, the fields would come from the last row and RowNumber would be 2.
					i = i + 1;
					obj.setRowNumber(i);
					obj.setBookingId(cursor.getInt(cursor.getColumnIndex("BookingId")));
					obj.setName(cursor.getString(cursor.getColumnIndex("Name")));
					obj.setCompanyName(cursor.getString(cursor.getColumnIndex("CompanyName")));
					obj.setCompanyUserName(cursor.getString(cursor.getColumnIndex("CompanyUserName")));
					obj.setCompanyUserMobile(cursor.getString(cursor.getColumnIndex("CompanyUserMobile")));
					obj.setMobile(cursor.getString(cursor.getColumnIndex("Mobile")));
					obj.setBookTypeName(cursor.getString(cursor.getColumnIndex("BookTypeName")));
					obj.setPickDate(cursor.getString(cursor.getColumnIndex("PickDate")));
					obj.setPickUpTime(cursor.getString(cursor.getColumnIndex("PickTime")));
					obj.setPickupAdd(cursor.getString(cursor.getColumnIndex("PickupAdd")));
					obj.setPickupLandmark(cursor.getString(cursor.getColumnIndex("PickupLandmark")));
					obj.setInstructions(cursor.getString(cursor.getColumnIndex("Instructions")));
					obj.setDateOut(cursor.getString(cursor.getColumnIndex("DateOut")));
					obj.setTimeOut(cursor.getString(cursor.getColumnIndex("TimeOut")));
					obj.setDropDate(cursor.getString(cursor.getColumnIndex("DropDate")));
					obj.setDropTime(cursor.getString(cursor.getColumnIndex("DropTime")));
					obj.setPNR(cursor.getString(cursor.getColumnIndex("PNR")));
					obj.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
					obj.setDropLandmark(cursor.getString(cursor.getColumnIndex("dropland")));
					obj.setDropAdd(cursor.getString(cursor.getColumnIndex("dropadd")));
					obj.setPickupLat(cursor.getString(cursor.getColumnIndex("PickupLat")));
					obj.setPickUpLng(cursor.getString(cursor.getColumnIndex("PickUpLng")));
					obj.setDropLat(cursor.getString(cursor.getColumnIndex("DropLat")));
					obj.setDropLng(cursor.getString(cursor.getColumnIndex("DropLng")));
					obj.setState(cursor.getString(cursor.getColumnIndex("state")));
					obj.setToll(cursor.getString(cursor.getColumnIndex("toll")));
					obj.setParking(cursor.getString(cursor.getColumnIndex("parking")));
					obj.setRefresh(cursor.getString(cursor.getColumnIndex("refresh")));
					obj.setStartkm(cursor.getString(cursor.getColumnIndex("startkm")));
					obj.setEndkm(cursor.getString(cursor.getColumnIndex("endkm")));
					obj.setTotalkm(cursor.getString(cursor.getColumnIndex("totalkm")));
					obj.setStartdate(cursor.getString(cursor.getColumnIndex("startdate")));
					obj.setEnddate(cursor.getString(cursor.getColumnIndex("enddate")));
					obj.setTotaldate(cursor.getString(cursor.getColumnIndex("totaldate")));
					obj.setStarttime(cursor.getString(cursor.getColumnIndex("starttime")));
					obj.setEndtime(cursor.getString(cursor.getColumnIndex("endtime")));
					obj.setTotaltime(cursor.getString(cursor.getColumnIndex("totaltime")));
					obj.setTrackMode(cursor.getInt(cursor.getColumnIndex("TrackMode")));
					obj.setAmount(cursor.getString(cursor.getColumnIndex("Amount")));
					obj.setPayStatus(cursor.getInt(cursor.getColumnIndex("PayStatus")));
					// getColumnIndex returns -1 for a column the table lacks, and the getter then
					// throws. The catch then returns the model filled only up to that column.
					obj.setWaitingTime(cursor.getString(cursor.getColumnIndex("WaitingTime")));
					obj.setGrace(cursor.getString(cursor.getColumnIndex("grace")));
					obj.setVehicleName(cursor.getString(cursor.getColumnIndex("VehicleName")));
					obj.setNightStartTime(cursor.getString(cursor.getColumnIndex("nightStartTime")));
					obj.setNightEndTime(cursor.getString(cursor.getColumnIndex("nightEndTime")));
					obj.setNghtWaitngTime(cursor.getString(cursor.getColumnIndex("NghtWaitingTime")));
					obj.setIsKmManual(cursor.getString(cursor.getColumnIndex("isKmManual")));
					obj.setNightEndKm(cursor.getString(cursor.getColumnIndex("nightEndKm")));
					obj.setIsNightTariffAvailable(cursor.getString(cursor.getColumnIndex("IsNightTariffAvailable")));
					
				} while (cursor.moveToNext());
			}
			// This close is inside the try, so it runs only when every column read succeeds.
			cursor.close();

		} catch (Exception e) {
		}
		return obj;

	}

	
	/**
	 * Method used to get bookings with the given status and submit status from database
	 */
	public ArrayList<BookingDataModel> getAllBooking(int status ,int submitstatus) {
		ArrayList<BookingDataModel> list = new ArrayList<BookingDataModel>();
		int i = 0; 
		// Both values are ints joined into the SQL. A call with (8, 1) builds the same filter
		// getPendingSyncBooking uses.
		String selectQuery = "SELECT  * FROM booking where Status="+status+" AND SubmitStatus="+submitstatus;
		try {
			Cursor cursor = ccrDB.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					BookingDataModel obj = new BookingDataModel();
					i = i + 1;
					// RowNumber here is the 1-based position in this result, not the RowNumber
					// value saveBooking stored. With three matches the models get 1, 2 and 3.
					obj.setRowNumber(i);
					obj.setBookingId(cursor.getInt(cursor.getColumnIndex("BookingId")));
					obj.setName(cursor.getString(cursor.getColumnIndex("Name")));
					obj.setCompanyName(cursor.getString(cursor.getColumnIndex("CompanyName")));
					obj.setCompanyUserName(cursor.getString(cursor.getColumnIndex("CompanyUserName")));
					obj.setCompanyUserMobile(cursor.getString(cursor.getColumnIndex("CompanyUserMobile")));
					obj.setMobile(cursor.getString(cursor.getColumnIndex("Mobile")));
					obj.setBookTypeName(cursor.getString(cursor.getColumnIndex("BookTypeName")));
					obj.setPickDate(cursor.getString(cursor.getColumnIndex("PickDate")));
					obj.setPickUpTime(cursor.getString(cursor.getColumnIndex("PickTime")));
					obj.setPickupAdd(cursor.getString(cursor.getColumnIndex("PickupAdd")));
					obj.setPickupLandmark(cursor.getString(cursor.getColumnIndex("PickupLandmark")));
					obj.setInstructions(cursor.getString(cursor.getColumnIndex("Instructions")));
					obj.setDateOut(cursor.getString(cursor.getColumnIndex("DateOut")));
					obj.setTimeOut(cursor.getString(cursor.getColumnIndex("TimeOut")));
					obj.setDropDate(cursor.getString(cursor.getColumnIndex("DropDate")));
					obj.setDropTime(cursor.getString(cursor.getColumnIndex("DropTime")));
					obj.setPNR(cursor.getString(cursor.getColumnIndex("PNR")));
					obj.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
					obj.setDropLandmark(cursor.getString(cursor.getColumnIndex("dropland")));
					obj.setDropAdd(cursor.getString(cursor.getColumnIndex("dropadd")));
					obj.setPickupLat(cursor.getString(cursor.getColumnIndex("PickupLat")));
					obj.setPickUpLng(cursor.getString(cursor.getColumnIndex("PickUpLng")));
					obj.setDropLat(cursor.getString(cursor.getColumnIndex("DropLat")));
					obj.setDropLng(cursor.getString(cursor.getColumnIndex("DropLng")));
					obj.setToll(cursor.getString(cursor.getColumnIndex("toll")));
					obj.setState(cursor.getString(cursor.getColumnIndex("state")));
					obj.setParking(cursor.getString(cursor.getColumnIndex("parking")));
					obj.setRefresh(cursor.getString(cursor.getColumnIndex("refresh")));
					obj.setStartkm(cursor.getString(cursor.getColumnIndex("startkm")));
					obj.setEndkm(cursor.getString(cursor.getColumnIndex("endkm")));
					obj.setTotalkm(cursor.getString(cursor.getColumnIndex("totalkm")));
					obj.setStartdate(cursor.getString(cursor.getColumnIndex("startdate")));
					obj.setEnddate(cursor.getString(cursor.getColumnIndex("enddate")));
					obj.setTotaldate(cursor.getString(cursor.getColumnIndex("totaldate")));
					obj.setStarttime(cursor.getString(cursor.getColumnIndex("starttime")));
					obj.setEndtime(cursor.getString(cursor.getColumnIndex("endtime")));
					obj.setTotaltime(cursor.getString(cursor.getColumnIndex("totaltime")));
					obj.setTrackMode(cursor.getInt(cursor.getColumnIndex("TrackMode")));
					obj.setAmount(cursor.getString(cursor.getColumnIndex("Amount")));
					obj.setPayStatus(cursor.getInt(cursor.getColumnIndex("PayStatus")));
					// Unlike getBooking, this method does not read WaitingTime, so that field
					// stays unset on these models.
					obj.setGrace(cursor.getString(cursor.getColumnIndex("grace")));
					obj.setVehicleName(cursor.getString(cursor.getColumnIndex("VehicleName")));
					obj.setNightStartTime(cursor.getString(cursor.getColumnIndex("nightStartTime")));
					obj.setNightEndTime(cursor.getString(cursor.getColumnIndex("nightEndTime")));
					obj.setNghtWaitngTime(cursor.getString(cursor.getColumnIndex("NghtWaitingTime")));
					obj.setIsKmManual(cursor.getString(cursor.getColumnIndex("isKmManual")));
					obj.setNightEndKm(cursor.getString(cursor.getColumnIndex("nightEndKm")));
					obj.setIsNightTariffAvailable(cursor.getString(cursor.getColumnIndex("IsNightTariffAvailable")));
					
					// A row is added only after all its columns are read. A failure partway
					// through drops that row and every later one, but keeps the rows already in
					// the list.
					list.add(obj);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
		}
		return list;

	}
	
	
	/**
	 * Returns every booking row whose PNR equals the given value. Unlike getAllBooking, it ignores
	 * Status and SubmitStatus.
	 */
	public ArrayList<BookingDataModel> getHistoryBooking(String pnr) {
		ArrayList<BookingDataModel> list = new ArrayList<BookingDataModel>();
		int i = 0; 
		// The PNR is passed as a bind argument rather than joined into the SQL, so quotes in it
		// cannot change the query.
		String selectQuery = "SELECT  * FROM booking where PNR=?";
		try {
			Cursor cursor = ccrDB.rawQuery(selectQuery, new String[] { pnr });
			if (cursor.moveToFirst()) {
				do {
					BookingDataModel obj = new BookingDataModel();
					i = i + 1;
					// As in getAllBooking, RowNumber is the position within this result, starting
					// at 1.
					obj.setRowNumber(i);
					obj.setBookingId(cursor.getInt(cursor.getColumnIndex("BookingId")));
					obj.setName(cursor.getString(cursor.getColumnIndex("Name")));
					obj.setCompanyName(cursor.getString(cursor.getColumnIndex("CompanyName")));
					obj.setCompanyUserName(cursor.getString(cursor.getColumnIndex("CompanyUserName")));
					obj.setCompanyUserMobile(cursor.getString(cursor.getColumnIndex("CompanyUserMobile")));
					obj.setMobile(cursor.getString(cursor.getColumnIndex("Mobile")));
					obj.setBookTypeName(cursor.getString(cursor.getColumnIndex("BookTypeName")));
					obj.setPickDate(cursor.getString(cursor.getColumnIndex("PickDate")));
					obj.setPickUpTime(cursor.getString(cursor.getColumnIndex("PickTime")));
					obj.setPickupAdd(cursor.getString(cursor.getColumnIndex("PickupAdd")));
					obj.setPickupLandmark(cursor.getString(cursor.getColumnIndex("PickupLandmark")));
					obj.setInstructions(cursor.getString(cursor.getColumnIndex("Instructions")));
					obj.setDateOut(cursor.getString(cursor.getColumnIndex("DateOut")));
					obj.setTimeOut(cursor.getString(cursor.getColumnIndex("TimeOut")));
					obj.setDropDate(cursor.getString(cursor.getColumnIndex("DropDate")));
					obj.setDropTime(cursor.getString(cursor.getColumnIndex("DropTime")));
					obj.setPNR(cursor.getString(cursor.getColumnIndex("PNR")));
					obj.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
					obj.setDropLandmark(cursor.getString(cursor.getColumnIndex("dropland")));
					obj.setDropAdd(cursor.getString(cursor.getColumnIndex("dropadd")));
					obj.setPickupLat(cursor.getString(cursor.getColumnIndex("PickupLat")));
					obj.setPickUpLng(cursor.getString(cursor.getColumnIndex("PickUpLng")));
					obj.setDropLat(cursor.getString(cursor.getColumnIndex("DropLat")));
					obj.setDropLng(cursor.getString(cursor.getColumnIndex("DropLng")));
					obj.setToll(cursor.getString(cursor.getColumnIndex("toll")));
					obj.setState(cursor.getString(cursor.getColumnIndex("state")));
					obj.setParking(cursor.getString(cursor.getColumnIndex("parking")));
					obj.setRefresh(cursor.getString(cursor.getColumnIndex("refresh")));
					obj.setStartkm(cursor.getString(cursor.getColumnIndex("startkm")));
					obj.setEndkm(cursor.getString(cursor.getColumnIndex("endkm")));
					obj.setTotalkm(cursor.getString(cursor.getColumnIndex("totalkm")));
					obj.setStartdate(cursor.getString(cursor.getColumnIndex("startdate")));
					obj.setEnddate(cursor.getString(cursor.getColumnIndex("enddate")));
					obj.setTotaldate(cursor.getString(cursor.getColumnIndex("totaldate")));
					obj.setStarttime(cursor.getString(cursor.getColumnIndex("starttime")));
					obj.setEndtime(cursor.getString(cursor.getColumnIndex("endtime")));
					obj.setTotaltime(cursor.getString(cursor.getColumnIndex("totaltime")));
					obj.setTrackMode(cursor.getInt(cursor.getColumnIndex("TrackMode")));
					obj.setAmount(cursor.getString(cursor.getColumnIndex("Amount")));
					obj.setPayStatus(cursor.getInt(cursor.getColumnIndex("PayStatus")));
					// grace, VehicleName and WaitingTime are not read here, so they stay unset on
					// history models.
					obj.setNightStartTime(cursor.getString(cursor.getColumnIndex("nightStartTime")));
					obj.setNightEndTime(cursor.getString(cursor.getColumnIndex("nightEndTime")));
					obj.setNghtWaitngTime(cursor.getString(cursor.getColumnIndex("NghtWaitingTime")));
					obj.setIsKmManual(cursor.getString(cursor.getColumnIndex("isKmManual")));
					obj.setNightEndKm(cursor.getString(cursor.getColumnIndex("nightEndKm")));
					obj.setIsNightTariffAvailable(cursor.getString(cursor.getColumnIndex("IsNightTariffAvailable")));
					
					list.add(obj);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
		}
		return list;

	}
	

	/**
	 * Returns only the BookingId values of rows that updateSatusandSubmitStatus left at Status 8
	 * and SubmitStatus 1. Once updateSatusandSubmitStatusFailOrSuccess moves a booking to Status
	 * 1, it drops out of this list.
	 */
	public ArrayList<Integer> getPendingSyncBooking() {
		ArrayList<Integer> books = new ArrayList<Integer>();

		// Selects every column, although only BookingId is read from each row.
		String selectQuery1 = "select * from booking where Status=8 AND SubmitStatus =1";
		try{
		Cursor cursor = ccrDB.rawQuery(selectQuery1, null);
			if (cursor.moveToFirst()) {
				do {
					// Ids are added in cursor order, and the same id appears once for each
					// matching row.
					books.add(cursor.getInt(cursor.getColumnIndex("BookingId")));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}catch(Exception e){
			// Unlike the other methods, this one logs the exception. It still returns the ids
			// gathered before the failure.
			e.printStackTrace();
		}
		return books;

	}

}
