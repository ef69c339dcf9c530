/*
 * Shows the signed-in customer's dashboard. It fills the name and amount from shared preferences,
 * then on each resume fetches a fresh amount and a news list over Volley. onCreate splits a native
 * string into `key` parts, and callVolley uses those parts as URL path segments and JSON field
 * names, with the `type` byte choosing which pair to use. Responses go to parseJson or
 * parseJsonNews, which dismiss the progress dialog the field currently holds and update text
 * views. onClick routes buttons and tiles to other screens, and logout empties the preferences.
 */
package com.quavevel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class Home extends Activity implements View.OnClickListener{
    static {
        // Runs once when the class loads, before any instance exists, so the native home() method
        // is bound before onCreate calls it.
        System.loadLibrary("native-lib");
    }
    SharedPreferences sp = null;
    Button home,logout,support;
    RelativeLayout mobile,data_card,dth,payment,top_up,more_options,last_trans,last_refunds;
    /**
     * Request type tags that callVolley switches on and that its response listener captures: 0
     * selects the amount request and 1 selects the news request.
     */
    private final byte AMOUNT=0,NEWS=1;
    TextView tvView, tvName, tvAmount,tvNews;
    String un, pw,myIpAddress;
    ProgressDialog dialog;
    RequestQueue requestQueue;
    static final String TAG = "QuaveVel";
    Context context=this;
    /**
     * Parts of the native string: key[0] and key[1] serve the amount request, and key[2] and
     * key[3] serve the news request. The split must therefore yield at least four parts, or
     * callVolley throws ArrayIndexOutOfBoundsException.
     */
    String[] key;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        key=home().split(MainActivity.mark());
        sp = getSharedPreferences(MainActivity.PREFS, 0);
        // Each read defaults to null. callVolley passes un and pw to URLEncoder.encode, whose
        // catch handles only UnsupportedEncodingException, so both values must be stored before
        // the screen resumes.
        String cust_name = sp.getString(MainActivity.UNAME, null);
        String cust_amount=sp.getString(MainActivity.UAMOUNT,null);
        un=sp.getString(MainActivity.UID,null);
        pw = sp.getString(MainActivity.UPW, null);
        home=findViewById(R.id.btnHome);
        support=findViewById(R.id.btnSupport);
        logout=findViewById(R.id.btnLogOut);
        tvView=findViewById(R.id.textUserName);
        tvName=findViewById(R.id.tvName);
        tvAmount=findViewById(R.id.tvAmount);
        tvNews=findViewById(R.id.tvNews);
        // Concatenating with "" turns a missing (null) name into the text "null" instead of
        // throwing.
        tvView.setText("" + cust_name);
        tvName.setText("" + cust_name);
        tvAmount.setText("" + cust_amount);
        support.setOnClickListener(this);
        home.setOnClickListener(this);
        logout.setOnClickListener(this);
        home.setVisibility(View.GONE);
        mobile=findViewById(R.id.rlBtnMobile);
        data_card=findViewById(R.id.rlBtnDataCard);
        dth=findViewById(R.id.rlBtnDth);
        payment=findViewById(R.id.rlBtnPayment);
        top_up=findViewById(R.id.rlBtnTopup);
        more_options=findViewById(R.id.rlBtnMoreOptions);
        last_trans=findViewById(R.id.rlBtnLastTrans);
        last_refunds=findViewById(R.id.rlBtnLastRefund);
        mobile.setOnClickListener(this);
        data_card.setOnClickListener(this);
        dth.setOnClickListener(this);
        payment.setOnClickListener(this);
        top_up.setOnClickListener(this);
        more_options.setOnClickListener(this);
        last_refunds.setOnClickListener(this);
        last_trans.setOnClickListener(this);
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        myIpAddress= Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each request opens its own dialog and stores it in the shared field. This dismiss closes
        // the amount request's dialog before the news request replaces the field with a new one.
        if (ConnectivityReceiver.isConnected(this)) {
            callVolley(AMOUNT);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        if (ConnectivityReceiver.isConnected(this)) {
            callVolley(NEWS);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btnHome:
                Intent im=new Intent(context,Mobile.class);
                startActivity(im);
                break;

            case R.id.btnSupport:
                Intent is=new Intent(this,Support.class);
                startActivity(is);
                break;

            case R.id.btnLogOut:
                String logout="";
                // These are three separate editors applied in order, so the final clear() removes
                // every stored value, credentials included. finish() then drops this screen from
                // the back stack.
                sp.edit().putString(MainActivity.CID,logout).apply();
                sp.edit().putString(MainActivity.UNAME,logout).apply();
                sp.edit().clear().apply();
                Intent i=new Intent(context,MainActivity.class);
                startActivity(i);
                finish();
                break;

            case R.id.rlBtnMobile:
                // Each tile below opens its screen only when a connection exists. Offline, the tap
                // does nothing and shows no message.
                if (ConnectivityReceiver.isConnected(this))
                {
                    Intent im1 = new Intent(context,Mobile.class);
                    startActivity(im1);
                }
                break;

            case R.id.rlBtnDataCard:
                if (ConnectivityReceiver.isConnected(this))
                {
                    Intent idcard = new Intent(context,Datacard.class);
                    startActivity(idcard);
                }
                break;

            case R.id.rlBtnDth:
                if (ConnectivityReceiver.isConnected(this))
                {
                    Intent idth = new Intent(context,Dth.class);
                    startActivity(idth);
                }
                break;

            case R.id.rlBtnPayment:
                if (ConnectivityReceiver.isConnected(this))
                {
                    Intent ir = new Intent(context,Payment.class);
                    startActivity(ir);
                }
                break;

            case R.id.rlBtnLastRefund:
                if (ConnectivityReceiver.isConnected(this))
                {
                    Intent ir = new Intent(context,Last_Refund.class);
                    startActivity(ir);
                }
                break;

            case R.id.rlBtnLastTrans:
                if (ConnectivityReceiver.isConnected(this))
                {
                    Intent ilt = new Intent(context,Last_Trans.class);
                    startActivity(ilt);
                }
                break;

            case R.id.rlBtnTopup:
                if (ConnectivityReceiver.isConnected(this))
                {
                    Intent it = new Intent(context,TopUpSelect.class);
                    startActivity(it);
                }
                break;

            case R.id.rlBtnMoreOptions:
                // The only tile that opens its screen without a connectivity check.
                Intent ic = new Intent(context,More_Options.class);
                startActivity(ic);
                break;
        }
    }

    /**
     * Builds a GET URL for the given type, shows a progress dialog, and queues the request. The
     * listener then routes the JSON to the parser that matches the same type.
     */
    private void callVolley(final byte type) {
        String url_local = null,jsonString=null;
        // Encode into locals so the stored credentials are not encoded again on every call
        String encodedUn = un, encodedPw = pw;
        try {
            // URLEncoder form-encodes a space as "+", which is swapped for "%20" so the value fits
            // a path segment. For example, "a b" becomes "a+b" and then "a%20b".
            encodedUn = URLEncoder.encode(un, "UTF-8").replace("+", "%20");
            encodedPw = URLEncoder.encode(pw, "UTF-8").replace("+", "%20");
            myIpAddress=URLEncoder.encode(myIpAddress, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            Log.i("QuaveVel",e.toString());
        }
        // For AMOUNT the URL is url + key[0] + "/" + user + "/" + password. For NEWS it is url +
        // key[2] with no credentials. Any other type leaves the URL and key null.
        switch (type) {
            case AMOUNT:
                jsonString=key[1];
                url_local = MainActivity.url+key[0] + "/" + encodedUn + "/" + encodedPw;
                break;
            case NEWS:
                jsonString=key[3];
                url_local = MainActivity.url+key[2];
                break;
            default:
                break;
        }
        // An effectively final copy is needed so the anonymous listener can capture it.
        final String jsonString1=jsonString;
        // The field is overwritten on every call. The parsers and the error listener dismiss
        // whatever dialog it holds when the response arrives.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please Wait...");
        dialog.setIndeterminate(true);
        // The user can close the dialog with Back, but the request keeps running and its callback
        // still updates the views.
        dialog.setCancelable(true);
        dialog.show();
        // Volley delivers both callbacks on the main thread, so the listeners can change views
        // directly.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url_local, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)
            {
                switch (type) {
                    case AMOUNT:
                        parseJson(response, jsonString1);
                        break;
                    case NEWS:
                        parseJsonNews(response,jsonString1);
                        break;
                    default:
                        return;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.toString());
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "NETWORK ERROR", Toast.LENGTH_SHORT).show();
            }
        });


        // The queue is created on the first request and reused by later ones.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(jsonObjReq);
    }

    /**
     * Reads the text stored under jsonKey, parses it as a JSON array, and joins every element's
     * "News" value with a dotted separator. For elements "A" and "B" this gives
     * "A\n....\n\nB\n....\n\n". A null jsonKey does nothing, and the dialog stays open.
     */
    private void parseJsonNews(JSONObject response,String jsonKey)
    {
        String news;
        if (jsonKey!=null)
        {
            try {
                dialog.dismiss();
                // The field is read as text and parsed again, so it may hold either a JSON array
                // or a string containing array JSON.
                JSONArray contacts = new JSONArray(response.getString(jsonKey));
                news="";String rs="";
                for (int k = 0; k < contacts.length(); k++)
                {
                    JSONObject jsonObj = new JSONObject(contacts.getString(k));
                    news = jsonObj.getString("News");
                    String First="" + news + "\n....................................................\n\n";
                    rs=rs+First;
                }
                // news holds only the last element's value. An empty array, or a last element with
                // empty News, leaves the previous text in place.
                if(!news.equals("")) {
                    tvNews.setText("" + rs);
                }
            } catch (Exception e) {
                    dialog.dismiss();
                    Log.i("QuaveVel", e.toString());
                    Toast.makeText(getApplicationContext(), "INVALID RESPONSE", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Parses the array under jsonKey and shows only the first element's "ReaminingAmount".
     * getString throws on any missing field, so the three unused fields read before it must also
     * be present. An empty array throws at getString(0) and goes to the catch block.
     */
    private void parseJson(JSONObject response, String jsonKey) {
        String cust_amount;
        if (jsonKey!=null) {
            try {
                dialog.dismiss();
                JSONArray contacts = new JSONArray(response.getString(jsonKey));
                JSONObject jsonObj = new JSONObject(contacts.getString(0));
                String registred = jsonObj.getString("RegistredAPIID");
                String responseName  = jsonObj.getString("ResponseName");
                String responseStatus = jsonObj.getString("ResponseStatus");
                cust_amount = jsonObj.getString("ReaminingAmount");
                tvAmount.setText("" + cust_amount);
            } catch (Exception e) {
                dialog.dismiss();
                Log.i("QuaveVel", e.toString());
                Toast.makeText(getApplicationContext(), "INVALID RESPONSE", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Its result is split with MainActivity.mark() in onCreate to fill `key`.
     */
    public native String home();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers when the screen is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
