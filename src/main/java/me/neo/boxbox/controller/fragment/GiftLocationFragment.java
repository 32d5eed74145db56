/*
 * Shows gift deals near the device in a ViewFlipper. It lets the user open a deal's detail and
 * claim its code. onCreate takes the last known location into latpoint/longpoint, and onResume
 * checks connectivity before asking for the deal list, either as a guest or with the stored key.
 * Every request runs through LoadDataObject: it fetches the first line of JSON off the UI thread,
 * stores it in tempObject, and routes on its type tag to SetGiftList, SetGiftDetail or
 * SetGiftCode. The list, detail and code steps share tempObject, dealID, userid and authenkey, so
 * each step relies on fields set by the one before.
 */
package me.neo.boxbox.controller.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import me.neo.boxbox.R;
import me.neo.boxbox.controller.GiftLocationActivity;
import me.neo.boxbox.controller.LoginActivity;
import me.neo.boxbox.controller.Network;
import me.neo.boxbox.controller.RootActivity;
import me.neo.boxbox.controller.SaveSharedPreference;
import me.neo.boxbox.data.DataManager;
import me.neo.boxbox.data.receiver.protocol.DataManagerInterface;
import me.neo.boxbox.util.BoxboxEnum;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements DataManagerInterface through the getContext and getParentContainer overrides near the
 * end of the class.
 */
public class GiftLocationFragment extends Fragment implements DataManagerInterface {
    public TabHost tabhost;
    public GiftLocationActivity giftaction;
    /**
     * These indices pick children of the ViewFlipper, so they must match the order of the children
     * in the vf layout.
     */
    private static final int GIFT_LIST_FLIPPER_VIEW = 0;
    private static final int GIFT_DETAIL_FLIPPER_VIEW = 1;
    private static final int GIFT_NULL_FLIPPER_VIEW = 2;
    private static final int GIFT_EMPTY_FLIPPER_VIEW = 3;
    /**
     * Compared as a string against the response's StatusCode field.
     */
    private static final String STATUS_SUCCESS = "200";
    /**
     * JSON keys read from the list, detail and code responses.
     */
    private static final String M_ID = "merchant_id";
    private static final String GIFT_NAME = "merchant_brand_name";
    private static final String GIFT_CODE = "code";
    private static final String GIFT_DEAL = "deal_id";
    private static final String GIFT_EXPIRE = "deal_end";
    private static final String GIFT_TITLE = "deal_title";
    private static final String GIFT_DETAIL = "deal_description";
    private static final String GIFT_IMAGE = "deal_image_path";
    private static final String GIFT_MLOGO = "merchant_logo_path";
    private View layout;
    private ViewFlipper vf;
    /**
     * Static, so it is shared by every instance; each new GiftListAdapter replaces it, and the
     * adapter reads rows only from here.
     */
    private static ArrayList<GiftListDetail> GiftDetailList;
    /**
     * Raw JSON of the last finished request. It is cleared before each request and overwritten in
     * LoadDataObject.onPostExecute, and it is null when the fetch failed.
     */
    private String tempObject;
    private String mcshare = "";
    private String authenkey = "";
    /**
     * The value "0" marks a guest; showboxme and onActivityResult refuse to request a code while
     * it is still "0".
     */
    private String userid = "0";
    /**
     * Starting coordinates, sent as they are unless getCurrentLocation finds a last known fix.
     */
    private double latpoint = 13.730313;
    private double longpoint = 100.494937;
    private int radius = 100;
    private String giftCODE = "";
    private String dealID = "";
    private String ExpireDate;
    /**
     * Set by SetGiftCode and read by CustomDialogClass to decide whether to show the claim time.
     */
    private boolean giftUsed = false;
    private String HTTP_GIFTLOCATION = "";
    private String HTTP_GIFTDETAIL = "";
    private String HTTP_GIFTDEAL = "";
    private String GExpire_date = "";
    private Button btn_checkin;
    private LocationManager mLocationManager;
    private Animation slide_in_right, slide_in_left, slide_out_right, slide_out_left;

    /**
     * Switches back to the list child without animation.
     */
    final View.OnClickListener checkin_click = new View.OnClickListener() {public void onClick(final View v) {vf.setDisplayedChild(GIFT_LIST_FLIPPER_VIEW);}};

    /**
     * Claims the deal in dealID. With no saved phone, it starts LoginActivity with request code 1,
     * and onActivityResult then repeats the claim. Otherwise it sends the giftdeal request tagged
     * GIFT_CODE, so the response goes to SetGiftCode.
     */
    final View.OnClickListener showboxme = new View.OnClickListener() {public void onClick(final View v) {
            if(SaveSharedPreference.getPhone(getActivity()).length() == 0) {
                Intent giftintent = new Intent();
                giftintent.setClass(getActivity(), LoginActivity.class);
                startActivityForResult(giftintent, 1);
            } else {
                if(!userid.equalsIgnoreCase("0")) {
                    tempObject = "";
                    HTTP_GIFTDEAL = BoxboxEnum.URL.RootPath + "/api/giftdeal/" + userid + "/?" + "deal_id=" + dealID
                            + "&AuthenticationKey=" + authenkey + "&ApplicationKey=" + BoxboxEnum.URL.ApplicationKey
                            + "&passkey=passkey";

                    // The catch sees only failures from starting the task; network errors happen
                    // later in doInBackground and surface as a null response.
                    try {
                        new LoadDataObject().execute(HTTP_GIFTDEAL, GIFT_CODE);

                    } catch (Exception ex) {
                        // When connected, nothing else is shown.
                        if (isNetworkConnected()) {

                        } else {
                            // Offline: shows the bundled network error page on the GIFT_NULL
                            // child, with a retry button wired to loadconnection.
                            WebView webview = (WebView) layout.findViewById(R.id.webview1);
                            Button boxtryconnect = (Button) layout.findViewById(R.id.btn_tryconnect);

                            boxtryconnect.getBackground().setColorFilter(Color.parseColor("#001f8a"), PorterDuff.Mode.MULTIPLY);
                            boxtryconnect.setOnClickListener(loadconnection);

                            vf.setDisplayedChild(GIFT_NULL_FLIPPER_VIEW);

                            WebSettings wsettings = webview.getSettings();
                            wsettings.setDefaultTextEncodingName("utf-8");
                            wsettings.setJavaScriptEnabled(true);
                            webview.loadUrl("file:///android_asset/network_error.html");
                            webview.setHorizontalScrollBarEnabled(false);
                            webview.setVerticalScrollBarEnabled(false);
                        }
                    }
                } else {
                    Toast.makeText(getContext(), "Please Login and try again...", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Retries by restarting RootActivity and finishing the host, then sets RootActivity's login
     * state from whether a phone number is saved.
     */
    final View.OnClickListener loadconnection = new View.OnClickListener() {public void onClick(final View v) {
            startActivity(new Intent(getContext(), RootActivity.class));
            getActivity().finish();
            if(SaveSharedPreference.getPhone(getActivity()).length() == 0) { RootActivity.setLogout(); } else { RootActivity.setLogin(); }
        }
    };

    /**
     * Shares a link ending in mcshare, the merchant id of the last tapped row.
     */
    final View.OnClickListener sharegift = new View.OnClickListener() {public void onClick(final View v) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "http://203.0.113.4/giftapi/shopdetail/"+mcshare);
            startActivity(Intent.createChooser(intent, "Share this boxbox deal"));
        }
    };

    /**
     * Does nothing when a dialog button is pressed.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {@Override public void onClick(DialogInterface dialog, int which) {}};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once and reused by SetGiftDetail (forward) and toListview (back).
        slide_in_right = AnimationUtils.loadAnimation(getContext(), R.animator.slide_in_right);
        slide_out_right = AnimationUtils.loadAnimation(getContext(), R.animator.slide_out_right);

        slide_in_left = AnimationUtils.loadAnimation(getContext(), R.animator.slide_in_left);
        slide_out_left = AnimationUtils.loadAnimation(getContext(), R.animator.slide_out_left);
        // Must be set before getCurrentLocation, which reads the last known fixes from it.
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        getCurrentLocation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because later callbacks look up views through it.
        layout = inflater.inflate(R.layout.giftlocation_layout, container, false);

        vf = (ViewFlipper)layout.findViewById(R.id.vf);
        btn_checkin = (Button)layout.findViewById(R.id.btn_checkin);
        btn_checkin.setOnClickListener(checkin_click);

        if(SaveSharedPreference.getPhone(getContext()).length() == 0) {
            btn_checkin.setVisibility(View.GONE);
        } else {
            btn_checkin.setVisibility(View.GONE);
        }
        // The list child is shown first; SetGiftList may switch to the empty child later.
        vf.setDisplayedChild(GIFT_LIST_FLIPPER_VIEW);

        return layout;
    }
    /**
     * Returns the current child index, to be compared with the flipper constants above.
     */
    public int getDisplayChild() { return vf.getDisplayedChild();}

    /**
     * Counts a connection that is still being set up as connected.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs each time the fragment resumes, so the list is fetched again every time. When
            // offline, the dialog's only button closes the host activity.
            if(!Network.isNetworkAvailable(getContext())) {
                String errordesc = "คุณไม่ได้เชื่อมต่อ Internet กรุณาเชื่อมต่อก่อนเข้าใช้งาน boxbox";
                AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                TextView resultMessage = new TextView(getActivity());
                resultMessage.setTextSize(16);
                resultMessage.setPadding(10,10,10,10);
                resultMessage.setText(errordesc);
                resultMessage.setGravity(Gravity.CENTER);
                builder1.setView(resultMessage);
                builder1.setNeutralButton("ตกลง", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                });

                builder1.show();
            } else {
                // With no saved phone, it asks as a guest; otherwise it uses the stored key and
                // user id.
                if (SaveSharedPreference.getPhone(getContext()).length() == 0) {
                    btn_checkin.setVisibility(View.GONE);
                    requestDataPass();
                } else {
                    btn_checkin.setVisibility(View.GONE);
                    requestDataAuthen();
                }
            }
        } catch (Exception e) {
            // Any failure here, such as a detached activity, is only logged.
            e.printStackTrace();
        }
    }

    /**
     * Copies the stored key and user id into these fields and into DataManager's statics, then
     * requests the list. For user 42 with the default position, the URL holds
     * "/api/giftlocation/42/?Latitude=13.730313&Longitude=100.494937&Radius=100&AuthenticationKey=…".
     */
    public void requestDataAuthen() {
        tempObject = "";
        authenkey = DataManager.AuthenticationKey = SaveSharedPreference.getAuthen(getContext());
        userid = DataManager.UserId = SaveSharedPreference.getUserID(getContext());
        HTTP_GIFTLOCATION = BoxboxEnum.URL.RootPath + "/api/giftlocation/" + userid + "/?" + "Latitude=" + latpoint
                + "&Longitude=" + longpoint + "&Radius=" + radius + "&AuthenticationKey=" + authenkey
                + "&ApplicationKey=" + BoxboxEnum.URL.ApplicationKey + "&passkey=passkey";
        try {
            new LoadDataObject().execute(HTTP_GIFTLOCATION, "list");

        } catch (Exception ex) { }
    }

    /**
     * Guest request: the path uses user id "0" and the AuthenticationKey parameter is left empty.
     */
    public void requestDataPass() {
        userid = "0";
        authenkey = "";
        tempObject = "";
        HTTP_GIFTLOCATION = BoxboxEnum.URL.RootPath + "/api/giftlocation/" + userid + "/?" + "Latitude=" + latpoint
                + "&Longitude=" + longpoint + "&Radius=" + radius + "&AuthenticationKey=" + authenkey
                + "&ApplicationKey=" + BoxboxEnum.URL.ApplicationKey + "&passkey=passkey";
        try {
            new LoadDataObject().execute(HTTP_GIFTLOCATION, "list");

        } catch (Exception ex) { }
    }

    /**
     * Builds the list from tempObject. An empty result, from a failed fetch, a non-200 status or
     * Total "0", switches to the empty child. The click listener is attached either way.
     */
    public void SetGiftList() {
        final ArrayList<GiftListDetail> GlistDetail = getGiftListDetail(tempObject);
        final ListView giftlist = (ListView)layout.findViewById(R.id.listView1);

        final GiftListAdapter giftadapter = new GiftListAdapter(getContext(), GlistDetail);

        if(giftadapter.getCount() > 0) { giftlist.setAdapter(giftadapter); } else { vf.setDisplayedChild(GIFT_EMPTY_FLIPPER_VIEW); }

        giftlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                final GiftListDetail rowObject = (GiftListDetail)giftlist.getItemAtPosition(position);

                // These row values are kept for the next steps: dealID for the detail and claim
                // requests, GExpire_date for the detail header, mcshare for sharing.
                dealID = rowObject.getDealID();
                GExpire_date = rowObject.getGiftExpire();
                mcshare = rowObject.getMerchantID();

                tempObject = "";
                // The detail URL is built from the row's deal id before the status check, but it
                // is only used when the row can be selected.
                HTTP_GIFTDETAIL = BoxboxEnum.URL.RootPath + "/api/giftdetail/" + userid + "/?" + "dealid=" + dealID
                        + "&AuthenticationKey=" + authenkey + "&ApplicationKey=" + BoxboxEnum.URL.ApplicationKey
                        + "&passkey=passkey";

                // A non-empty status means getGiftListDetail marked the deal as already used or
                // out of stock, so the detail is not opened.
                if(!rowObject.getGiftStatus().equalsIgnoreCase("")) {
                    Toast.makeText(getContext(), "คุณไม่สามารถใช้สิทธิ์นี้ได้  ", Toast.LENGTH_SHORT).show();
                } else {
                    if(isNetworkConnected()) {

                        try {
                            // The "detail" tag routes the response to SetGiftDetail.
                            new LoadDataObject().execute(HTTP_GIFTDETAIL, "detail");
                        } catch (Exception ex) {
                        }
                    } else {
                        WebView webview = (WebView) layout.findViewById(R.id.webview1);
                        Button boxtryconnect = (Button) layout.findViewById(R.id.btn_tryconnect);

                        boxtryconnect.getBackground().setColorFilter(Color.parseColor("#001f8a"), PorterDuff.Mode.MULTIPLY);
                        boxtryconnect.setOnClickListener(loadconnection);

                        vf.setDisplayedChild(GIFT_NULL_FLIPPER_VIEW);

                        WebSettings wsettings = webview.getSettings();
                        wsettings.setDefaultTextEncodingName("utf-8");
                        wsettings.setJavaScriptEnabled(true);
                        webview.loadUrl("file:///android_asset/network_error.html");
                        webview.setHorizontalScrollBarEnabled(false);
                        webview.setVerticalScrollBarEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * Fills the detail child from tempObject and binds both buttons again on each call. It always
     * slides forward afterward, even when the status is not 200 or parsing failed. From list child
     * 0, showNext lands on detail child 1.
     */
    private void SetGiftDetail() {
        WebView webDV = (WebView)layout.findViewById(R.id.webinfv);
        final ImageView mLogo = (ImageView)layout.findViewById(R.id.imgMlogo);
        TextView txtMH = (TextView)layout.findViewById(R.id.txtMHead);
        TextView txtexpire = (TextView)layout.findViewById(R.id.textView3);
        Button boxmebtn = (Button)layout.findViewById(R.id.btn_boxme);
        Button boxshare = (Button)layout.findViewById(R.id.btn_sharegift);

        boxmebtn.getBackground().setColorFilter(Color.parseColor("#18ac00"), PorterDuff.Mode.MULTIPLY);
        boxmebtn.setOnClickListener(showboxme);

        boxshare.getBackground().setColorFilter(Color.parseColor("#6b87ff"), PorterDuff.Mode.MULTIPLY);
        boxshare.setOnClickListener(sharegift);

        try {
            final JSONObject rowObject = new JSONObject(tempObject);

            if (rowObject.getString("StatusCode").equalsIgnoreCase(STATUS_SUCCESS)) {
                // Only the first element of Items is shown.
                final JSONObject itemObj = rowObject.getJSONArray("Items").getJSONObject(0);

                // The expiry comes from the tapped list row (GExpire_date), not from the detail
                // response.
                txtexpire.setText(getResources().getString(R.string.expire_before) + " " + GExpire_date);
                txtMH.setText(itemObj.getString(GIFT_NAME));
                // The logo loads asynchronously; mLogo has no tag, so the downloaded bitmap is
                // always applied.
                new DownloadImageTask(mLogo).execute(BoxboxEnum.URL.GiftImagePath + itemObj.getString(GIFT_MLOGO));

                /** Stylesheet String */
                String stylesheet = "<style>.special-show-table-image img { width:90%;height:auto;padding:5px;background-color:#ededed; }</style>";
                // The stylesheet is put in front of the description HTML so that the server's
                // images fit the view width.
                webDV.loadDataWithBaseURL(null, stylesheet + itemObj.getString(GIFT_DETAIL), "text/html", "utf-8", null);
                webDV.setHorizontalScrollBarEnabled(false);
            }
        } catch (Exception ex) {
            // A parse failure only shows a toast; the flip below still happens.
            Toast.makeText(getContext(), "Open detail fail, Please try again...", Toast.LENGTH_LONG).show();
        }
        vf.setOutAnimation(slide_out_left);
        vf.setInAnimation(slide_in_right);

        vf.showNext();
    }

    /**
     * Turns the claim response into the HTML in giftCODE and opens the code dialog. Every case
     * except "complete" equal to "true" ends as the used message with giftUsed true.
     */
    private void SetGiftCode() {
        // Null means the fetch failed, and then no dialog is shown.
        if (tempObject != null) {
            try {
                final JSONObject gcode = new JSONObject(tempObject);

                if (!gcode.isNull("complete")) {
                    if(gcode.getString("complete").equalsIgnoreCase("true")) {
                        final String mgd_code = gcode.getString(GIFT_CODE);
                        // Splits the code into three groups of four, so "123456789012" becomes
                        // "1234-5678-9012". A code shorter than 12 characters throws, and the
                        // catch below shows it as used.
                        giftCODE = getResources().getString(R.string.codeis) + "&nbsp;&nbsp;<br>&nbsp;&nbsp;<b>"
                                + mgd_code.substring(0,4) + "-" + mgd_code.substring(4,8)
                                + "-" + mgd_code.substring(8,12) + "</b>";
                        giftUsed = false;

                    } else {
                        giftCODE = "<br>" + getResources().getString(R.string.gift_used);
                        giftUsed = true;
                    }
                } else {
                    giftCODE = "<br>" + getResources().getString(R.string.gift_used);
                    giftUsed = true;
                }
            } catch (Exception ex) {
                giftCODE = "<br>" + getResources().getString(R.string.gift_used);
                giftUsed = true;
            }

            // Shown for both the success and the used outcome, since giftCODE and giftUsed are set
            // in every branch above.
            new CustomDialogClass(getActivity()).show();
        } else {
            Toast.makeText(getContext(), "Can not get this deal from server! \nPlease try again later", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Parses the list JSON into rows. On a non-200 status or Total "0", it returns an empty list.
     * Any exception stops the loop but keeps the rows already added.
     */
    private ArrayList<GiftListDetail> getGiftListDetail(String jsongiftlist) {
        ArrayList<GiftListDetail> results = new ArrayList<GiftListDetail>();

        // Sets the default locale to Thai during parsing, so SimpleDateFormat and the %tb month in
        // String.format use it; the previous default is restored before returning.
        final Locale locTH = new Locale("th","TH");
        final Locale locDef = Locale.getDefault();
        if (locTH != locDef) { Locale.setDefault(locTH); }

        try {
            final JSONObject giftObj = new JSONObject(jsongiftlist);

            if (giftObj.getString("StatusCode").equalsIgnoreCase(STATUS_SUCCESS) && !giftObj.getString("Total").equalsIgnoreCase("0")) {
                final JSONArray deallistArr = giftObj.getJSONArray("Items");

                for (int j = 0; j < deallistArr.length(); j++) {
                    final JSONObject dealObj = deallistArr.getJSONObject(j);
                    final GiftListDetail dealrow = new GiftListDetail();

                    // Expiry arrives as "yyyy-MM-dd HH:mm:ss" and is reformatted to day, short
                    // month name and year.
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Date strDate = f.parse(dealObj.getString(GIFT_EXPIRE));
                    ExpireDate = String.format("%1$td %1$tb %1$tY", strDate);

                    dealrow.setMerchantID(dealObj.getString(M_ID));
                    dealrow.setMerchantName(dealObj.getString(GIFT_NAME));
                    dealrow.setDealID(dealObj.getString(GIFT_DEAL));
                    dealrow.setGiftExpire(ExpireDate);
                    dealrow.setGiftTitle(dealObj.getString(GIFT_TITLE));
                    dealrow.setGiftImgPath(dealObj.getString(GIFT_IMAGE));
                    // Checked in order: member_useable "NO" marks the row used and keeps its
                    // mgd_code; otherwise deal_available "0" marks it empty; anything else leaves
                    // it selectable, with the arrow visible and an empty status.
                    if(dealObj.getString("member_useable").equalsIgnoreCase("NO")) {
                        dealrow.setNextView(View.INVISIBLE);
                        dealrow.setGiftStatus(getResources().getString(R.string.gift_used_txt));
                        dealrow.setGiftCode(dealObj.getString("mgd_code"));
                    } else if(dealObj.getString("deal_available").equalsIgnoreCase("0")) {
                        dealrow.setNextView(View.INVISIBLE);
                        dealrow.setGiftStatus(getResources().getString(R.string.gift_empty));
                        dealrow.setGiftCode("");
                    } else {
                        dealrow.setNextView(View.VISIBLE);
                        dealrow.setGiftStatus("");
                        dealrow.setGiftCode("");
                    }
                    results.add(dealrow);
                }
            }

        } catch (Exception ex) {

        }
        // Undoes the locale change from the top of this method.
        if (locTH != locDef) {
            Locale.setDefault(locDef); // back to default
        }
        return results;
    }

    /**
     * Runs on the background thread and reads only the first line of the body, so the JSON must
     * arrive on one line. Any failure returns null, and the toast is posted to the UI thread.
     */
    public String getJsonDataFromURL(String URL) {
        String val = null;
        try {
            DefaultHttpClient defaultClient = new DefaultHttpClient();
            HttpGet httpGetRequest = new HttpGet(URL);

            HttpResponse httpResponse = defaultClient.execute(httpGetRequest);
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
            val = reader.readLine();
            reader.close();
            defaultClient.getConnectionManager().shutdown();
        } catch (Exception ex) {
            getActivity().runOnUiThread(new Runnable() {public void run() {Toast.makeText(getContext(), "Can not get data from boxbox, Please try again later...", Toast.LENGTH_SHORT).show();}});
        }

        return val;
    }

    public void toListview() {
        // Goes back only when the detail child is showing, with the animations reversed.
        if(vf.getDisplayedChild() == GIFT_DETAIL_FLIPPER_VIEW) {
            vf.setOutAnimation(slide_out_right);
            vf.setInAnimation(slide_in_left);

            vf.showPrevious();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if(resultCode == Activity.RESULT_OK) {
                    authenkey = data.getStringExtra("authenkey");
                    userid = data.getStringExtra("userid");
                    DataManager.AuthenticationKey = authenkey;
                    DataManager.UserId = userid;
                    RootActivity.setLogin();
                }
                break;
        }
        // With no saved phone, the fields go back to the guest values.
        if(SaveSharedPreference.getPhone(getActivity()).length() == 0) {
            authenkey = "";
            userid = "0";
        } else {
            if(!userid.equalsIgnoreCase("0")) {
                tempObject = "";
                HTTP_GIFTDEAL = BoxboxEnum.URL.RootPath + "/api/giftdeal/" + userid + "/?" + "deal_id=" + dealID
                        + "&AuthenticationKey=" + authenkey + "&ApplicationKey=" + BoxboxEnum.URL.ApplicationKey
                        + "&passkey=passkey";

                try {
                    new LoadDataObject().execute(HTTP_GIFTDEAL, GIFT_CODE);

                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Returns the application context, so toasts, inflaters and resources here use it. It works
     * only while the fragment is attached, since getActivity() is null otherwise.
     */
    @Override
    public Context getContext() {
        return getActivity()
                .getApplicationContext();
    }
    @Override
    public ViewGroup getParentContainer() {
        // Null until onCreateView has run.
        return (ViewGroup)layout;
    }

    /**
     * Tries the last known fix from GPS, then network, then passive. The first one found replaces
     * latpoint and longpoint. It then returns the first valid fix held by mLocationListeners, in
     * the same provider order, or null.
     */
    private Location getCurrentLocation() {
        Location currentLoc = null;
        boolean foundLastKnownLocation = false;

        currentLoc = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (currentLoc == null) {
            currentLoc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (currentLoc == null) {
                currentLoc = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

                if (currentLoc == null) {
                    // no last known location
                    foundLastKnownLocation = false;
                } else {
                    foundLastKnownLocation = true;
                }
            } else {
                foundLastKnownLocation = true;
            }
        } else {
            foundLastKnownLocation = true;
        }

        if (foundLastKnownLocation) {
            // Narrowed to float before being widened back to double, so only float precision is
            // kept.
            latpoint = (float) currentLoc.getLatitude();
            longpoint = (float) currentLoc.getLongitude();
        }

        Location firstFix = null;

        for (int i = 0; i < mLocationListeners.length; i++) {
            final Location l = mLocationListeners[i].current();
            if (l != null) {
                firstFix = l;
                break;
            }
        }

        if (firstFix != null) {
            return firstFix;
        }

        return null;
    }

    /**
     * Array order sets the priority in which getCurrentLocation takes a listener's fix.
     */
    LocationListener[] mLocationListeners = new LocationListener[] {
                                                                    new LocationListener(LocationManager.GPS_PROVIDER),
                                                                    new LocationListener(LocationManager.NETWORK_PROVIDER),
                                                                    new LocationListener(LocationManager.PASSIVE_PROVIDER),
            };
    /**
     * Keeps the last fix from one provider and whether it is still valid.
     */
    public class LocationListener implements android.location.LocationListener {
        Location mLastLocation;

        boolean mValid = false;

        String mProvider;

        public LocationListener(String provider) {
            mProvider = provider;
            mLastLocation = new Location(mProvider);
        }

        @Override
        public void onLocationChanged(Location newLocation) {
            // A fix at exactly latitude 0 and longitude 0 is ignored, and the previous state is
            // kept.
            if ((newLocation.getLatitude() != 0.0) || (newLocation.getLongitude() != 0.0)) {
                mLastLocation.set(newLocation);
                mValid = true;
            }

        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            // A disabled provider makes current() return null until a new fix arrives.
            mValid = false;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    // Both outages invalidate the stored fix; AVAILABLE leaves it as it was.
                    mValid = false;
                    break;
            }
        }

        public Location current() {
            // Returns the shared mLastLocation object itself, which later fixes overwrite in
            // place.
            return mValid ? mLastLocation : null;
        }
    }

    /**
     * Dialog that shows giftCODE as HTML. Closing it returns to the list and refreshes it.
     */
    public class CustomDialogClass extends Dialog implements View.OnClickListener {
        public Activity cActivity;
        private TextView txtcode, txtdate;
        private Button usecodeBtn;

        public CustomDialogClass(Activity activity) {
            super(activity);
            cActivity = activity;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.showcode);
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            txtcode = (TextView)findViewById(R.id.txtcshow);
            txtdate = (TextView)findViewById(R.id.txtcdate);

            // A successful claim also shows the current time in the default locale; a used gift
            // leaves this line blank.
            if(!giftUsed) {txtdate.setText(getResources().getString(R.string.gift_use) + String.format(" : %1$td %1$tb %1$tY %1$tH:%1$tM ", new Date()) + getResources().getString(R.string.THtimeunit));
            } else { txtdate.setText(""); }
            txtcode.setText(Html.fromHtml(giftCODE));

            usecodeBtn = (Button) findViewById(R.id.btn_ok);
            usecodeBtn.setOnClickListener(this);
        }

        @Override public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_ok:
                    dismiss();
                    break;
            }
            // Every click closes the dialog, goes back to the list, and asks again with the stored
            // key so the row status updates.
            dismiss();
            toListview();
            requestDataAuthen();
        }
    }

    /**
     * Downloads a bitmap on a background thread for one ImageView.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        String urldisplay;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            // Stored so that onPostExecute can compare it with the view's tag.
            urldisplay = urls[0];
            Bitmap mIcon = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                mIcon = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                // On failure, mIcon stays null and null is passed to onPostExecute.
                getActivity().runOnUiThread(new Runnable() {public void run() {Toast.makeText(getContext(), "Can not load image", Toast.LENGTH_SHORT).show();}});
            }
            return mIcon;
        }

        protected void onPostExecute(Bitmap result) {
            // a recycled row takes only the image of the URL it was last given
            if (bmImage.getTag() == null || bmImage.getTag().equals(urldisplay)) bmImage.setImageBitmap(result);
        }
    }

    /**
     * Row model for one deal. Fields start as empty strings, and the arrow starts visible.
     */
    public class GiftListDetail {
        private String m_id = "", deal_id = "",  m_name = "",  expire = "", title = "",  imgpath = "",
                        status = "", code = "";
        private int nextview = View.VISIBLE;

        public void setDealID(String dID) {this.deal_id = dID;}
        public void setMerchantID(String mid) {this.m_id = mid;}
        public void setMerchantName(String mname) {this.m_name = mname;}
        public void setGiftExpire(String expire) {this.expire = expire;}
        public void setGiftTitle(String title) {this.title = title;}
        /**
         * Stores the full image URL by putting the configured image path in front of the server's
         * relative path.
         */
        public void setGiftImgPath(String img) { this.imgpath = BoxboxEnum.URL.GiftImagePath + img; }
        public void setGiftStatus(String stat) { this.status = stat; }
        public void setNextView(int nv) { this.nextview = nv; }
        public void setGiftCode(String stcode) { this.code = stcode; }

        public String getDealID() {return deal_id;}
        public String getMerchantID() {return m_id;}
        public String getMerchantName() {return m_name;}
        public String getGiftExpire() {return expire;}
        public String getGiftTitle() {return title;}
        public String getGiftStatus() { return status; }
        public String getGiftImgPath() { return imgpath; }
        public int getNextView() { return nextview; }
        public String getGiftCode() { return code; }
    }

    /**
     * Reads rows from the static GiftDetailList, which the constructor replaces.
     */
    public class GiftListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public GiftListAdapter(Context context, ArrayList<GiftListDetail> Gldetail) {
            GiftDetailList = Gldetail;
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() { return GiftDetailList.size(); }

        public Object getItem(int position) { return GiftDetailList.get(position); }

        public long getItemId(int position) { return position; }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view gets a ViewHolder in its tag; a recycled one reuses the holder it
            // already has.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_show, null);
                holder = new ViewHolder();
                holder.txtMerchantName = (TextView) convertView.findViewById(R.id.tvName);
                holder.txtGiftTitle = (TextView) convertView.findViewById(R.id.tvDesc);
                holder.txtGiftExpire = (TextView) convertView.findViewById(R.id.tvExpire);
                holder.imgGift = (ImageView) convertView.findViewById(R.id.list_image);
                holder.txtGiftStatus = (TextView) convertView.findViewById(R.id.tvstatus);
                holder.txtGiftCode = (TextView) convertView.findViewById(R.id.tvCode);
                holder.nextView = (ImageView) convertView.findViewById(R.id.nextview);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txtMerchantName.setText(GiftDetailList.get(position).getMerchantName());
            holder.txtGiftTitle.setText(Html.fromHtml(GiftDetailList.get(position).getGiftTitle()));
            holder.txtGiftExpire.setText(getResources().getString(R.string.expire_txt) + " " + GiftDetailList.get(position).getGiftExpire());
            // An empty code shows nothing; otherwise it is split into three groups of four, as in
            // SetGiftCode.
            final String strcode = GiftDetailList.get(position).getGiftCode();
            final String outcode;
            if(strcode.equalsIgnoreCase("")) { outcode = ""; }
            else {
                outcode = "Code : " +
                        strcode.substring(0, 4) + "-" + strcode.substring(4, 8) + "-" + strcode.substring(8, 12);
            }
            holder.txtGiftCode.setText(outcode);
            holder.txtGiftStatus.setTextColor(Color.RED);
            holder.txtGiftStatus.setTypeface(null, Typeface.BOLD);
            holder.txtGiftStatus.setText(GiftDetailList.get(position).getGiftStatus());

            try {
                // The URL is tagged on the image view before the download starts, so a recycled
                // row ignores images requested for an earlier position.
                holder.imgGift.setTag(GiftDetailList.get(position).getGiftImgPath());
                new DownloadImageTask(holder.imgGift).execute(GiftDetailList.get(position).getGiftImgPath());
                // Shows the arrow only for rows that getGiftListDetail left selectable.
                holder.nextView.setVisibility(GiftDetailList.get(position).getNextView());
            } catch (Exception e) {}

            return convertView;
        }
    }

    /**
     * Caches a row's child views so getView skips findViewById on recycled rows.
     */
    static class ViewHolder {
        TextView txtMerchantName;
        TextView txtGiftTitle;
        TextView txtGiftDesc;
        TextView txtGiftExpire;
        TextView txtGiftStatus;
        TextView txtGiftCode;

        ImageView nextView;
        ImageView imgGift;
    }

    /**
     * params[0] is the URL and params[1] is the type tag. A non-cancelable progress dialog covers
     * the request, and the result is routed on the UI thread.
     */
    public class LoadDataObject extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;
        String answer;

        @Override protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override protected String doInBackground(String... params) {
            try {
                answer = getJsonDataFromURL(params[0]);
            } catch(Exception e)
            { }
            // Returns the tag, not the body; the body travels in the answer field instead.
            return params[1];
        }

        @Override protected void onPostExecute(final String type) {
            progressDialog.dismiss();
            // tempObject must be set before the handler runs, because every handler parses it. A
            // null answer makes the list empty, the detail show its error toast, and the code step
            // show its retry toast.
            tempObject = answer;
            if(type.equalsIgnoreCase("list")) {
                SetGiftList();
            } else if(type.equalsIgnoreCase("detail")) {
                SetGiftDetail();
            } else if(type.equalsIgnoreCase(GIFT_CODE)) {
                SetGiftCode();
            }
        }
    }
}
