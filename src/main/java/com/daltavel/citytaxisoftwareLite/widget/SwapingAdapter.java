/*
 * Shows one booking offer per page of a ViewPager, filling each page from the BookingDataModel at
 * that index and giving it a page counter and accept and decline buttons. Each button opens a
 * confirmation dialog; confirming runs an AsyncTask that sends the booking to
 * ExpendableServices.getExpendedBookingAccept with code "5" to accept or "6" to decline. The first
 * result's status then picks a toast and, for some statuses, opens Booking or BroadCastActivity.
 * The tasks read the fields bookingid and driverId, and instantiateItem sets driverId, so a page
 * must be built before a task runs. acceptBroadCatsJason applies the same status rule to a raw
 * JSON string.
 */
package com.daltavel.citytaxisoftwareLite.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltavel.citytaxisoftwareLite.ActionServices.ExpendableServices;
import com.daltavel.citytaxisoftwareLite.Activities.Booking;
import com.daltavel.citytaxisoftwareLite.Activities.BroadCastActivity;
import com.daltavel.citytaxisoftwareLite.R;
import com.daltavel.citytaxisoftwareLite.Utils.Utils;
import com.daltavel.citytaxisoftwareLite.dataaccess.UserLocalDAO;
import com.daltavel.citytaxisoftwareLite.models.BookingDataModel;
import com.daltavel.citytaxisoftwareLite.models.DriverProfileModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

 public class SwapingAdapter extends PagerAdapter
  {
	  
	   /**
	    * Backs the pages: getCount returns its size, and instantiateItem reads the item at the
	    * page's index.
	    */
	   ArrayList<BookingDataModel> list;
	   Context context;
	  Button accept, decline;
	  private LinearLayout layoutHide;
	  private ProgressDialog progressDialog;
	  ArrayList<BookingDataModel> responce = null, responce1 = null,responceSR;
	  private SharedPreferences myPrefs;
	  /**
	   * bookingid is overwritten whenever a confirmation dialog opens, so both tasks and
	   * acceptBroadCatsJason act on the booking of the last page whose button was tapped.
	   */
	  private String bookingid,locationid;
	  /**
	   * Filled in instantiateItem with "sendLatLng" and the driver id and passed to execute, while
	   * the requests themselves are built from the fields driverId and bookingid.
	   */
	  String[] param = new String[3];
	  int aa = 1;
	  LayoutInflater inflater;
	 /**
	  * Set from the locally stored driver profile on every instantiateItem call; each page carries
	  * the same value, because it comes from one stored user.
	  */
	 private String driverId;
	  int posision;
	  CountDownTimer count;
	  boolean temp = true;
	   /**
	    * Keeps the given context and list; the context later inflates pages, opens dialogs and
	    * starts activities.
	    */
	   public SwapingAdapter(Context context, ArrayList<BookingDataModel> list)
	  {
	      this.context = context;
	      this.list = list;
	   }
	   
	  @Override
	  public int getCount()
	  {
	      return list.size();
	  }
	  
	  @Override
	  public boolean isViewFromObject(View view, Object object)
	  {
	       // The key object is the inflated page root that instantiateItem returns, so a page
	       // matches its key only by identity.
	       return view == ((RelativeLayout)object);
	  }
     
	  /**
	   * Inflates R.layout.swaper, fills it from list.get(position), sets the ViewPager's page
	   * listener and the two button handlers, then adds the page to the container and returns it
	   * as the page key.
	   */
	  public Object instantiateItem(ViewGroup container, int position)
	  {
		  posision=position;
		  inflater = (LayoutInflater) context
	              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      View itemView=inflater.inflate(R.layout.swaper, container,false);
	      LinearLayout instruction_ly=(LinearLayout)itemView.findViewById(R.id.instruction_ly);
	      TextView instruction_text=(TextView)itemView.findViewById(R.id.instruction_text);
		  TextView name=(TextView)itemView.findViewById(R.id.name);
		  TextView bookingType=(TextView)itemView.findViewById(R.id.bookingType);
		  TextView pickDate=(TextView)itemView.findViewById(R.id.pickDate);
		  TextView pickUpTime=(TextView)itemView.findViewById(R.id.pickUpTime);
		  TextView pickupLocationText=(TextView)itemView.findViewById(R.id.pickupLocationText);
		  TextView vechile_name=(TextView)itemView.findViewById(R.id.vehicle_name);
          TextView droplocationText=(TextView)itemView.findViewById(R.id.droplocationText); 
          TextView time=(TextView)itemView.findViewById(R.id.text_timer); 
          layoutHide=(LinearLayout)itemView.findViewById(R.id.layout_hide);
         accept = (Button) itemView.findViewById(R.id.accept);
		 decline = (Button) itemView.findViewById(R.id.decline);
        
        final BookingDataModel items = list.get(position);        
		  vechile_name.setText(items.getVehicleName());
		  name.setText(items.getName());                                           
		  bookingType.setText(items.getBookTypeName());
		  pickDate.setText(items.getPickDate());
		  pickUpTime.setText(items.getPickUpTime());
		  pickupLocationText.setText(items.getPickupLandmark()+"\n"+items.getPickupAdd());
          droplocationText.setText(items.getDropLandmark()+"\n"+items.getDropAdd());  
          // An empty instructions string hides the whole instruction panel rather than showing a
          // blank one.
          if(items.getInstructions().equals("")){
          	instruction_ly.setVisibility(View.GONE);
          }
          else {
          	instruction_ly.setVisibility(View.VISIBLE);
          	instruction_text.setText(items.getInstructions());
          }
          // Reads the stored location id, with "" as the default when none is saved.
          myPrefs =context.getSharedPreferences("LocationId",  Context.MODE_PRIVATE);
          locationid = (myPrefs.getString("LocId",""));
          param[0] = "sendLatLng";
          UserLocalDAO u = new UserLocalDAO(context);
          DriverProfileModel bb = u.getUserInfo();
          driverId = bb.getDriverID();
          param[1] = bb.getDriverID();
          // Each page shows its own place, "3 of 5" for index 2; the tag lets the page listener
          // find the counter of the page selected.
          time.setText( (position + 1) + " of " + getCount());
          time.setTag(position);
          ((ViewPager) container).setOnPageChangeListener(  new ViewPager.OnPageChangeListener()
		    {
		        // Every instantiateItem call replaces this listener with a new one. On selection
		        // it finds the counter tagged with the selected index and rewrites it from
		        // getCurrentItem; with five pages, selecting index 3 shows " 4 of 5", with a
		        // leading space.
		        @Override
		        public void onPageSelected(int page)
		        {
		        	 ((TextView) container.findViewWithTag(page)).setText( " " + ( ((ViewPager) container).getCurrentItem()+1) + " of " + getCount());
		        }
		        
		        @Override
		        public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels)
		        {
		        	
		        }
		        
		        @Override
		        public void onPageScrollStateChanged(int state)
		        {
		        }
		    });  
          
    
	      // The accept handler opens a confirmation dialog; only its accept button starts the
	      // network call, and no just closes the dialog.
	      accept.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 final Dialog dialog = new Dialog(context);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.custom_dialog_box);
					Button accept = (Button) dialog.findViewById(R.id.accept);
					Button no = (Button) dialog.findViewById(R.id.no);					
					// The booking id is taken when the dialog opens, not when the user confirms.
					bookingid = String.valueOf(items.getBookingId());
					accept.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							new GetBookingPerticularAccepted().execute(param);	
						}
					});
					no.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
					dialog.show();
				}

			});
	      // The decline dialog reuses the same layout with swapped roles: the layout's accept
	      // button is labelled "No" and only closes the dialog, and the no button is labelled
	      // "Decline" and runs the decline task.
	      decline.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					final Dialog dialog = new Dialog(context);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.custom_dialog_box);
					Button decline = (Button) dialog.findViewById(R.id.accept);
					Button no = (Button) dialog.findViewById(R.id.no);
					TextView msg =(TextView)dialog.findViewById(R.id.text_msg);    
					msg.setText("Are You Sure Want to Decline !");
					no.setText("Decline");
					decline.setText("No");
					bookingid = String.valueOf(items.getBookingId());
					no.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							new GetBookingPerticularDecline().execute(param);
						dialog.dismiss();	
						}
					});
					decline.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							dialog.dismiss();							
						}
					});
					dialog.show();
					
				}
			});
	      ((ViewPager)container).addView(itemView,0);
	      
	      return itemView;
	  }
	  
	  /**
	   * Has no body, so calling it changes nothing.
	   */
	  protected void setOffScreenPageLimit(int limit)
	  {
	  }
    
	  /**
	   * Remove view from pager
	   */
	  @Override
	  public void destroyItem(ViewGroup container, int position, Object object) 
	  {
	      ((ViewPager) container).removeView((RelativeLayout)object);
	  }
	  
	  @Override
	  public void finishUpdate(View container) 
	  {
	    super.finishUpdate(container); 
	    ((ViewPager)container).removeView(container); 
	  }
	  
	  /**
	   * Accept request: a blocking progress dialog runs on the UI thread, then the service call
	   * runs in the background, then the result is handled on the UI thread.
	   */
	  private class GetBookingPerticularAccepted extends
		AsyncTask<String, Void, ArrayList<BookingDataModel>> {

		   @Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle(context.getResources().getString(R.string.app_name));
			progressDialog.setMessage("Loading ");
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}

		@Override
		protected ArrayList<BookingDataModel> doInBackground(String... params) {
			ExpendableServices didao = new ExpendableServices();
			// Cleared first, so an exception returns null, never an earlier call's result.
			responce1 = null;
			try {
				// Accept sends "5" and decline sends "6" through the same service call.
				responce1 = didao.getExpendedBookingAccept(Utils.domainServiceName(context),"5",String.valueOf(Utils.orgIdSharedPreferences(context)),"0",driverId,bookingid, Utils.domainName(context));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responce1;
		}

		@Override
		protected void onPostExecute(ArrayList<BookingDataModel> result) {
			// progressDialog is one field shared by both tasks, so the task that finishes first
			// dismisses whichever dialog is stored there at that moment.
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog = null;
				}
			if (result != null) {
			
					// Only the first entry decides. With status 0 it shows a toast; with 1 it
					// opens Booking with the booking id as SingleBookingId; any other value, such
					// as 2, opens BroadCastActivity. A null result, for example after an
					// exception, shows nothing.
					if (result.get(0).getStatus() == 0) {
						Toast.makeText(context, result.get(0).getMessage(), Toast.LENGTH_LONG).show();
					}
					else if(result.get(0).getStatus() ==1){
						Toast.makeText(context, result.get(0).getMessage(), Toast.LENGTH_SHORT).show();
						Intent in = new Intent(context.getApplicationContext(),Booking.class);
						in.putExtra("SingleBookingId", bookingid);	
						context.startActivity(in);
						
					}
					else {
						Toast.makeText(context, result.get(0).getMessage(), Toast.LENGTH_SHORT).show();
						Intent in = new Intent(context.getApplicationContext(),BroadCastActivity.class);
						context.startActivity(in);
						
					}

			}
		}
	}
	  
	  /**
	   * Decline request: it follows the same steps as the accept task but sends code "6" and uses
	   * a fixed dialog title.
	   */
	  private class GetBookingPerticularDecline extends
		AsyncTask<String, Void, ArrayList<BookingDataModel>> {
		   
		   @Override
		   protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle("Call Cab");
			progressDialog.setMessage("Loading ");
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}

		@Override
		protected ArrayList<BookingDataModel> doInBackground(String... params) {
			ExpendableServices didao = new ExpendableServices();
			responce1 = null;
			try {			
				responce1 = didao.getExpendedBookingAccept(Utils.domainServiceName(context),"6",String.valueOf(Utils.orgIdSharedPreferences(context)),"0",driverId,bookingid, Utils.domainName(context));
			} catch (Exception e) {
				e.printStackTrace();
			}			
			return responce1;
		}

		@Override
		protected void onPostExecute(ArrayList<BookingDataModel> result) {
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog = null;
				}
			if (result != null) {
			
					// A status of 1 shows a toast and returns to BroadCastActivity; any other
					// status only shows the message, and the offer stays on screen.
					if (result.get(0).getStatus() == 1) {
						Toast.makeText(context, result.get(0).getMessage(), Toast.LENGTH_LONG).show();
						Intent aa = new Intent(context.getApplicationContext(),
								BroadCastActivity.class);
						context.startActivity(aa);
						
					}
				
					else {
						Toast.makeText(context, result.get(0).getMessage(), Toast.LENGTH_SHORT).show();
					}

			}
		}
	}
	  
	  /**
	   * Parses a response shaped like {"Cargo":[{"Status":"1","Message":"..."}]} into a one-entry
	   * list and applies the same branches as the accept task.
	   */
	  protected void acceptBroadCatsJason(String result, Context context) {
		  
			try {
				
				
				JSONObject bb = new JSONObject(result); 
		          JSONArray jArray = bb.getJSONArray("Cargo");
		          JSONObject json2 = jArray.getJSONObject(0);  
				
				String str =  json2.getString("Status");
			    // Status arrives as a string and is converted to an int before the branches test
			    // it.
			    int statusIncoming = Integer.parseInt(str);		      
			    System.out.println("responceresponce12a "+statusIncoming);
				 // The list is created only after Status parses. A JSONException sets it to null,
				 // so a missing field acts on no earlier or empty list.
				 responceSR = new ArrayList<BookingDataModel>();
				if (statusIncoming == 0) {
					
					BookingDataModel bdm = new BookingDataModel();
					bdm.setStatus(0);
					bdm.setMessage(json2.getString("Message"));
					
					responceSR.add(bdm);

				} else if (statusIncoming == 1) {
					BookingDataModel bdm = new BookingDataModel();
					// This is the same object as json2, since both read index 0 of the Cargo
					// array.
					JSONObject incomingResponce = jArray.getJSONObject(0);
				
					bdm.setMessage(incomingResponce.getString("Message"));
					// Status is read from the same object, so the stored value is 1.
					bdm.setStatus(Integer.parseInt(incomingResponce.getString("Status")));
					
					responceSR.add(bdm);

				} else {
					BookingDataModel bdm = new BookingDataModel();
					// Any status other than 0 or 1 is stored as 2, so an incoming "3" also takes
					// the branch that opens BroadCastActivity.
					bdm.setStatus(2);
					
					bdm.setMessage(json2.getString("Message"));					
					responceSR.add(bdm);					
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
				responceSR = null;
			}
		
			System.out.println("responceresponce12111 "+responceSR);
			// A null list, left by a failed parse, skips all UI actions.
			if (responceSR != null) {
				System.out.println("hhhhhhhhhhhhhhhhhhhh "+responceSR.get(0).getStatus());				
		   if (responceSR.get(0).getStatus() == 0) {
					
					Toast.makeText(context, responceSR.get(0).getMessage(), Toast.LENGTH_LONG).show();
					
				}

				else if (responceSR.get(0).getStatus() ==1) {
					System.out.println("responceresponcestateusresponceSR "+responceSR);
					// The Booking screen receives the last tapped booking id, not an id read from
					// this JSON.
					Intent in = new Intent(context.getApplicationContext(),Booking.class);
					in.putExtra("SingleBookingId", bookingid);				
				    context.startActivity(in);
		
				}
				else {
							Toast.makeText(context, responceSR.get(0).getMessage(),Toast.LENGTH_SHORT).show();
							Intent in = new Intent(context.getApplicationContext(),BroadCastActivity.class);
						    	 context.startActivity(in);
							}
		   }
    }
	  
  }
