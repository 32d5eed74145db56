/*
 * Shows merchant branches as markers on a Google map centred on the device position, and slides a
 * ViewFlipper over to a web page of merchant details when a marker's info window is tapped. On
 * each resume it reloads the credentials from SaveSharedPreference, prepares the views, map and
 * location tracking through setUpMap, then asks DataManager for locations within QUERY_RADIUS of
 * nLat/nLng. DataManager answers through receiveLocation, which rebuilds the markers and three
 * marker-keyed maps. A tap on an info window reads those maps, starts DownloadImageTask for the
 * logo and LoadDataObject for the page JSON, and LoadDataObject then calls SetMerchantPage to
 * render it. Back returns from the page to the map, or finishes the activity.
 */
package me.neo.boxbox.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import me.neo.boxbox.R;
import me.neo.boxbox.data.DataManager;
import me.neo.boxbox.data.receiver.protocol.BoxboxLocationDataReceiverInterface;
import me.neo.boxbox.data.receiver.protocol.DataManagerInterface;
import me.neo.boxbox.model.BoxboxLocation;
import me.neo.boxbox.util.BoxboxEnum;
import me.neo.boxbox.util.Util;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class LocationActivity extends FragmentActivity implements
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, DataManagerInterface, BoxboxLocationDataReceiverInterface, LocationListener {

	/**
	 * Zoom level applied only once, when the map is first obtained in setUpMap.
	 */
	private int mapzoom = 10;
	GoogleMap map_view;
	MarkerOptions markerOptions;
	MarkerOptions markopt;
	Marker landmark;
	/**
	 * These three maps are keyed by the Marker objects that the latest receiveLocation call
	 * created. They are cleared together with the map, so a lookup never returns data from an
	 * older response.
	 */
	private Map<Marker,String> logoUrlMarker = new HashMap<Marker,String>();
        private Map<Marker,Boolean> hasCardMarker = new HashMap<Marker,Boolean>();
        private Map<Marker,String> merchantIdMarker = new HashMap<Marker,String>();
	/**
	 * Sent as the "Radius" query parameter in requestData.
	 */
	private final int QUERY_RADIUS =100;
        private LocationManager locationManager;
    private String provider;
    /**
     * Compared, ignoring case, with the "StatusCode" field of the merchant page JSON.
     */
    private final String STATUS_SUCCESS = "200";
    /**
     * Current centre used for the camera and for location requests. It starts at these defaults,
     * is reset to them when the LocationManager is first created, and is overwritten by
     * onLocationChanged.
     */
    private double nLat = 13.730313, nLng = 100.494937;
    UiSettings MapSetting;
    LatLng latLng;
    private BoxboxLocation[] tempLocation;
    /**
     * Raw response text of the last merchant page request. LoadDataObject writes it on a worker
     * thread, and SetMerchantPage reads it on the UI thread after onPostExecute.
     */
    private String tempObject;
	/**
	 * Child indices of location_flipper. showNext moves from the map (0) to the page (1), and
	 * showPrevious moves back.
	 */
	private final int FLIPPER_MAP_VIEW = 0;
    private final int FLIPPER_PAGE_VIEW = 1;
    private ViewFlipper location_flipper;
    private WebView location_webPV;
private Animation slide_in_right , slide_out_right, slide_in_left, slide_out_left;
    /**
     * Title and merchant id of the last tapped marker. The comment button hands the id to
     * CommentActivity through SaveSharedPreference.
     */
    public String M_brandName = "";
    private String M_merchantID = "";

	@Override
	public void onStart() {
		super.onStart();
		// Starts the analytics session for this activity; it is paired with activityStop in
		// onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
    
	/**
	 * Local copies of the values also written to DataManager's static fields. onCreate, onResume
	 * and onInfoWindowClick refresh both together.
	 */
	private String authenkey="";
	private String userid = "0";
    
    /**
     * Returns true only when a network is connected or connecting and a non-empty phone number is
     * stored. With no network, the stored login is never checked. When this is false, setUpMap
     * sends the user to RootActivity.
     */
    public boolean checkOnLogin(){  
    	ConnectivityManager cm = (ConnectivityManager) getSystemService(
    			Context.CONNECTIVITY_SERVICE);
		    	NetworkInfo netInfo = cm.getActiveNetworkInfo();
		    	if (netInfo != null && netInfo.isConnectedOrConnecting() ) {
		    		if(SaveSharedPreference.getPhone(LocationActivity.this).length() == 0){
		    			return false;
		    		}else{
		    			return true;
		    		}
		    	}else{
			return false;
		}
    }
    
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.location_layout);
                    slide_in_right = AnimationUtils.loadAnimation(getContext(), R.animator.slide_in_right);
                    slide_out_right = AnimationUtils.loadAnimation(getContext(), R.animator.slide_out_right);
                    slide_in_left = AnimationUtils.loadAnimation(getContext(), R.animator.slide_in_left);
                    slide_out_left = AnimationUtils.loadAnimation(getContext(), R.animator.slide_out_left);

                    // The chained assignment writes the stored key to DataManager and to this
                    // activity at once, so DataManager requests and the URLs built here use the
                    // same value.
                    authenkey = DataManager.AuthenticationKey = SaveSharedPreference.getAuthen(getContext());
                    userid = DataManager.UserId = SaveSharedPreference.getUserID(getContext());
		}catch(Exception e){
			// A failure here is only logged, and setUpMap still runs below.
			e.printStackTrace();
		}
		// onResume calls setUpMap again; the null checks inside it make the view and map setup
		// happen only once.
		setUpMap();
                
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        authenkey = DataManager.AuthenticationKey = SaveSharedPreference.getAuthen(getContext());
        userid = DataManager.UserId = SaveSharedPreference.getUserID(getContext());
                setUpMap();     
                // GeoPoint takes integer microdegrees, so each value is multiplied by 1E6 and
                // truncated. For example, 13.730313 becomes 13730313.
                requestData(new GeoPoint((int) (nLat*1E6), (int) (nLng*1E6)));
	}
    @Override
    protected void onPause() {
        super.onPause();
        // setUpMap asks for the updates again on resume
        if (locationManager != null) locationManager.removeUpdates(this);
    }
    
    @Override
	public void onLocationChanged(Location location) {
		// Only the stored centre changes; the camera does not move and no new request is sent
		// until the next onResume.
		if (locationManager!=null) {
			nLat = location.getLatitude();
			nLng = location.getLongitude();
			
		}
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	@Override
	public void onProviderEnabled(String provider) {}
	@Override
	public void onProviderDisabled(String provider) {}
    
    /**
     * Without a login, it opens RootActivity and finishes. Otherwise it binds the flipper, comment
     * button, web view and map once each, and registers this activity with DataManager so that
     * receiveLocation gets called. The first call only creates the LocationManager and applies the
     * last known fix. The next call, from onResume, registers for updates, and onPause removes
     * them again.
     */
    private void setUpMap() {
	if(checkOnLogin()){
	if(location_flipper==null){
	        location_flipper = (ViewFlipper)findViewById(R.id.location_vf);
                location_flipper.setDisplayedChild(FLIPPER_MAP_VIEW);
                findViewById(R.id.comment_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves the tapped merchant id so CommentActivity can read it after it
                        // starts.
                        SaveSharedPreference.setMerchantIDcomment(getContext(), M_merchantID);
                        startActivity(new Intent(getContext(), CommentActivity.class));
                    }
                });
        }
          // init merchant detail page if possible
        if(location_webPV == null){
                location_webPV = (WebView)findViewById(R.id.lc_webinfv);
        }
    
    if (map_view == null) {
           // Try to obtain the map from the SupportMapFragment.
	     try{
		map_view = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_view_location))
                .getMap();
	    map_view.setInfoWindowAdapter(new CustomInfoWindowAdapter());
            map_view.setMyLocationEnabled(true);
            map_view.getUiSettings().setMyLocationButtonEnabled(true);
            map_view.getUiSettings().setCompassEnabled(true);
	    // Registers this activity under LOCATION_KEY, which is how receiveLocation gets the
	    // answers to requestData.
	    DataManager.attachDelegateWithKey(BoxboxEnum.DelegateKey.LOCATION_KEY, this);
	    map_view.setOnMarkerClickListener(this);
	    map_view.setOnInfoWindowClickListener(this); 
	    
	    // Create a CameraPosition that captures all relevant data
	    CameraPosition cameraPosition = new CameraPosition.Builder()
	        .target(new LatLng(nLat,nLng))
                .zoom(mapzoom)
	        .build(); 
	    
	    // Zoom in the Google Map
	    map_view.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
     try{
        if(locationManager!=null){ 
            // Asks for updates at most every 400 ms and only after at least 1 m of movement, using
            // the provider picked on the first call.
            locationManager.requestLocationUpdates( provider, 400, 1, this);
        }else{
			 locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			 Criteria criteria = new Criteria();       
			// Passing false lets getBestProvider return a provider that is currently disabled.
			provider = locationManager.getBestProvider(criteria, false);
			Location location = locationManager.getLastKnownLocation(provider);
			nLat = 13.730313;
			nLng = 100.494937;
			
			// Sends the last known fix through the same path as live updates.
			onLocationChanged(location);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
	}else{
		startActivity(new Intent(getContext(), RootActivity.class));
		finish(); 
	}
    }
	
	@Override
	public boolean onMarkerClick(Marker marker) {
	    // Returning false keeps the map's default behaviour of centring on the marker and opening
	    // its info window.
	    return false;
	}

    @Override
    public void onInfoWindowClick(Marker marker) {
     	// The logo URL and merchant id come from the marker-keyed maps filled by receiveLocation.
     	// The page switch happens later, in SetMerchantPage, after LoadDataObject finishes.
     	ImageView shopImg = (ImageView) findViewById(R.id.lc_merchantlogo);
	    
	try{
	    new DownloadImageTask(shopImg).execute(logoUrlMarker.get(marker));
	} catch (Exception e){
	}

	    M_brandName=marker.getTitle();
	    M_merchantID=merchantIdMarker.get(marker);
	// Clears the previous page text, so an earlier merchant's page is not rendered again.
	tempObject = "";
	    authenkey = DataManager.AuthenticationKey = SaveSharedPreference.getAuthen(getContext());
	    userid = DataManager.UserId = SaveSharedPreference.getUserID(getContext());
	// The URL is MerchantPageURL + "testsportone" + userid + "/?" followed by the query. For
	// example, userid "5" gives
	// ...testsportone5/?AuthenticationKey=...&ApplicationKey=...&MerchantID=....
	String PageURL = BoxboxEnum.URL.MerchantPageURL+"testsportone"+userid+"/?"+
                
		"AuthenticationKey="+authenkey+"&ApplicationKey="+BoxboxEnum.URL.ApplicationKey+"&MerchantID="+merchantIdMarker.get(marker);
	try{
	      new LoadDataObject().execute(PageURL,"page");
	}catch(Exception e){
	}}
	
	/**
	 * Performs a blocking GET and returns only the first line of the body, decoded as UTF-8. On
	 * any failure it posts a toast to the UI thread and returns null, so callers must handle null.
	 */
	public String getJsonDataFromURL(String URL){
            String val = null;
            try{
         	DefaultHttpClient defaultClient = new DefaultHttpClient();
                HttpGet httpGetRequest = new HttpGet(URL);
                HttpResponse httpResponse = defaultClient.execute(httpGetRequest);
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
         	val = reader.readLine();
         	reader.close();
         	defaultClient.getConnectionManager().shutdown();
            }catch(Exception e){
                // may run on a background thread, so show the toast on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(),"Can not get data from boxbox, Please try again later...", Toast.LENGTH_SHORT).show();
                    }
                });
            }
          return val;
        }
	
	/**
	 * Downloads and decodes a bitmap on a worker thread, then sets it on the given ImageView on
	 * the UI thread. Each instance runs once.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;

	    public DownloadImageTask(ImageView bmImage) {
	        this.bmImage = bmImage;
	    }

	    protected Bitmap doInBackground(String... urls) {
	        String urldisplay = urls[0];
	        Bitmap mIcon = null;
	        try {
	            InputStream in = new java.net.URL(urldisplay).openStream();
	            mIcon = BitmapFactory.decodeStream(in);
	            in.close();
	        } catch (Exception e) {
	            runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                    Toast.makeText(getContext(),"Can not load image", Toast.LENGTH_SHORT).show();
	                }
	            });
	        }
	        // Stays null on failure, and onPostExecute then clears the image.
	        return mIcon;
	    }

	    protected void onPostExecute(Bitmap result) {
	        bmImage.setImageBitmap(result);
	    }
	}
	
        /**
         * Shows a non-cancelable progress dialog while fetching. doInBackground stores the
         * response in tempObject and returns its second argument unchanged; onPostExecute ignores
         * that value, dismisses the dialog and renders the page.
         */
        private class LoadDataObject extends AsyncTask<String,Void,String>{
       	 ProgressDialog progressDialog;
       	@Override
               protected void onPreExecute() {
           	    super.onPreExecute();
           	    progressDialog = new ProgressDialog(LocationActivity.this);
           	    progressDialog.setMessage("Loading");
           	    progressDialog.setCancelable(false);
           	    progressDialog.show();
               }
   		@Override
   		protected String doInBackground(String... params) {
   			try{
   			tempObject = getJsonDataFromURL(params[0]);
   			}catch(Exception e){}
   			return params[1];
   		}
   		@Override
   		protected void onPostExecute(String result) {
   			progressDialog.dismiss();
   			SetMerchantPage();
   		}
   	}
	
	    /**
	     * The header first shows the tapped marker's title. When the JSON parses and StatusCode is
	     * "200", the header becomes MerchantName and the "body" field is loaded as HTML. Any other
	     * status, a parse error or a null response loads the raw response text instead.
	     */
	    private void SetMerchantPage(){
	    	    TextView textHeader = (TextView)findViewById(R.id.lc_txtMHead);
	    	  textHeader.setText(M_brandName);
		  WebSettings wsettings = location_webPV.getSettings();
		 wsettings.setDefaultTextEncodingName("utf-8");
		 wsettings.setJavaScriptEnabled(true);
		 try{
			 JSONObject pageObject = new JSONObject(tempObject);
			 if(pageObject.getString("StatusCode").equalsIgnoreCase(STATUS_SUCCESS)){
				 textHeader.setText(pageObject.getString("MerchantName"));
				 location_webPV.loadDataWithBaseURL(null, pageObject.getString("body"), "text/html", "utf-8",null );
			 }else{
				 location_webPV.loadDataWithBaseURL(null, tempObject, "text/html", "utf-8",null );
			 }
		 }catch(Exception e){
			 location_webPV.loadDataWithBaseURL(null, tempObject, "text/html", "utf-8",null );
		 }
		 	// Hide the horizontal scrollbar
		 	location_webPV.setHorizontalScrollBarEnabled(false);
		 	// Hide the vertical scrollbar 
		 	location_webPV.setVerticalScrollBarEnabled(false);
                    location_flipper.setOutAnimation(slide_out_left);
                    location_flipper.setInAnimation(slide_in_right);
		// Moves from the map child to the page child, with the page sliding in from the right.
		location_flipper.showNext();
	    		    
	    }
	    
	    /**
	     * On the page view, Back slides back to the map; on the map view, it finishes the
	     * activity.
	     */
	    public void onBackPressed() {
	        if (location_flipper.getDisplayedChild() == FLIPPER_PAGE_VIEW) {
                            location_flipper.setOutAnimation(slide_out_right);
                            location_flipper.setInAnimation(slide_in_left);
	                location_flipper.showPrevious(); 
	        } else {
	            finish();
		}
	    }
	    
	        /**
	         * Sends userid as a path suffix, and converts the microdegrees back to degrees for the
	         * query. It returns false if any step throws, although onResume ignores the result.
	         */
	        private boolean requestData(GeoPoint mapCenter){
		boolean success=true;
            try {
                ArrayList<String> suffix = new ArrayList<String>(Arrays.asList(userid));
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("ApplicationKey", BoxboxEnum.URL.ApplicationKey);
                params.put("AuthenticationKey", authenkey);
            params.put("Radius", String.valueOf(QUERY_RADIUS));
            params.put("Latitude", String.valueOf(Util.microDegreeToDegree(mapCenter.getLatitudeE6())));
            params.put("Longitude", String.valueOf(Util.microDegreeToDegree(mapCenter.getLongitudeE6()))); 
                DataManager
                        .requestLocations(suffix,
                               params);
            } catch (Exception e) {
                success=false;
            }
            return success;
    }
		
	/**
	 * DataManager calls this method. A non-null array replaces every marker and its map entries. A
	 * null array shows a toast, opens RootActivity on the map tab and finishes this activity.
	 */
	public void receiveLocation(BoxboxLocation[] locations) {
		if(locations != null){
			try{
			// a new answer replaces the markers of the last one
			map_view.clear();
			logoUrlMarker.clear();
			hasCardMarker.clear();
			merchantIdMarker.clear();
	            for (BoxboxLocation location : locations) {
                            // A branch_name equal to "no have main branch" is shown as an empty
                            // snippet.
                            if(location.branch_name.equalsIgnoreCase("no have main branch")) location.branch_name="";
                            // Divides microdegrees by 1,000,000 to get degrees; for example,
                            // 13730313 becomes 13.730313.
                            Marker marker = map_view.addMarker(new MarkerOptions()
	      				  .position(new LatLng(location.geo_location.getLatitudeE6()/1000000.00,location.geo_location.getLongitudeE6()/1000000.00))
	      				  .title(location.merchant_name)
                                          .snippet(location.branch_name)
	      				  .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_red)));
	      		logoUrlMarker.put(marker, location.logo_image_path);
	      		hasCardMarker.put(marker, location.has_card);
                        merchantIdMarker.put(marker,location.merchant_id);
			}
			}catch(Exception e){
			}
		}
		else
		{
			Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd Network \ufffd\u0534\ufffd\ufffd\u04b4", Toast.LENGTH_LONG).show();
			startActivity(new Intent(getContext(), RootActivity.class));
			// Static call that selects tab 2 on the TabHost held by RootActivity.
			RootActivity.setMap();
			finish(); 
		}
	}

	@Override
	public ViewGroup getParentContainer() {
		return null;
	}

	@Override
	public Context getContext() {
		// Returns the application context, which is used for every toast, intent and animation in
		// this activity.
		return getApplicationContext();
	}
        
/**
 * Inflates one content view and reuses it for every marker. Because getInfoWindow returns null,
 * the map draws its default frame around these contents.
 */
public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private View mContents;
    
    CustomInfoWindowAdapter() {
        mContents = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        
        // The view is shared between markers, so the badge is cleared before each download to
        // avoid showing the previous marker's logo.
        ImageView imgb = ((ImageView) mContents.findViewById(R.id.badge));
        // downloaded off the main thread, which may not use the network
        imgb.setImageBitmap(null);
        new DownloadImageTask(imgb).execute(logoUrlMarker.get(marker));
        
         
        TextView titleUi = ((TextView) mContents.findViewById(R.id.title));
        TextView snippetUi = ((TextView) mContents.findViewById(R.id.snippet));
        
        titleUi.setText(marker.getTitle()); 
        snippetUi.setText(marker.getSnippet());
           
        return mContents;
    }

    /**
     * Blocking download and decode that returns null on any failure, so it must run off the main
     * thread.
     */
    public Bitmap loadBitmap(String url) {
        Bitmap mIcon = null;
        try {
            InputStream in = new java.net.URL(url).openStream();
            mIcon = BitmapFactory.decodeStream(in);
        } catch (Exception e) { 
        }            
        return mIcon;
    } 
    
}
        
}
