/*
 * Shows the result of a refund request for the reference passed in the intent extra "ref". On
 * creation it reads the stored user id and password and, if connected, sends one GET request. The
 * request's path comes from the native refund() string, split on MainActivity.mark(), plus the
 * encoded credentials and reference. parseJson turns the reply into blocks of transaction number
 * and message and shows them in tvResponse, which stays hidden until then.
 */
package com.quavevel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class Refund extends Activity implements View.OnClickListener{

    EditText etRegId;
    TextView tv,tvResponse;
    SharedPreferences sp=null;
    Button submit;
    Button home,support,logout;
    /**
     * Split refund() string: index 0 is the path fragment and index 1 the reply key.
     */
    String[] key;
    private ProgressDialog dialog;
    RequestQueue requestQueue;
    String tid,un,pw,reference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refund);

        sp = getSharedPreferences(MainActivity.PREFS, 0);
        un = sp.getString(MainActivity.UID, null);
        pw = sp.getString(MainActivity.UPW, null);
        String cust_name = sp.getString(MainActivity.UNAME, null);

        home = (Button) findViewById(R.id.btnHome);
        support = (Button) findViewById(R.id.btnSupport);
        logout = (Button) findViewById(R.id.btnLogOut);
        tv=(TextView)findViewById(R.id.textUserName);
        tvResponse=(TextView)findViewById(R.id.tvResponse);
        tv.setText(cust_name + "");

        // Kept hidden until a reply has been parsed, so a failed request leaves the screen without
        // a result area.
        tvResponse.setVisibility(View.GONE);

        home.setOnClickListener(this);
        support.setOnClickListener(this);
        logout.setOnClickListener(this);

        // Read once at creation; getStringExtra gives null when the extra is absent.
        reference = getIntent().getStringExtra("ref");


        // When offline at creation, no request is sent, and nothing on this screen retries it.
        if (ConnectivityReceiver.isConnected(this)) {
            callVolley(un, pw,reference);
        }

    }

    public native String refund();

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnHome:
                if (ConnectivityReceiver.isConnected(this)) {
                    Intent ih = new Intent(this, Home.class);
                    startActivity(ih);
                }
                break;

            case R.id.btnSupport:
                Intent is = new Intent(this, Support.class);
                startActivity(is);
                break;
            // Logging out writes empty strings to CID and UNAME and closes this screen; UID and
            // UPW stay as stored.
            case R.id.btnLogOut:
                String logout="";

                sp.edit().putString(MainActivity.CID, logout).apply();
                sp.edit().putString(MainActivity.UNAME, logout).apply();
                Intent il = new Intent(this, MainActivity.class);
                startActivity(il);
                this.finish();

                break;

        }
    }


    /**
     * The credential parameters shadow the fields of the same names. The reply key is fixed here
     * before the request is queued.
     */
    private void callVolley(String un, String pw,String reference) {

        key = refund().split(MainActivity.mark());
        String jsonString=key[1];
        // This unencoded path is kept only if the encoding below fails.
        String url_local = key[0]+un+"/"+pw+"/"+reference;

        try {
            url_local = key[0] + URLEncoder.encode(un, "UTF-8") + "/" + URLEncoder.encode(pw, "UTF-8") + "/" + URLEncoder.encode(reference, "UTF-8");
            // The replace runs over the whole joined path, so a '+' in key[0] also becomes %20
            // along with the encoded spaces.
            url_local= url_local.replace("+", "%20");


        } catch (UnsupportedEncodingException e) {

            Log.i("QuaveVel",e.toString());
        }

        // The base URL is added after the replace, so its characters are not changed.
        url_local = MainActivity.url + url_local;

        dialog = new ProgressDialog(this);
        dialog.setMessage("Please Wait...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.show();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url_local, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        parseJson(response,jsonString);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("QuaveVel", error.toString());
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "NETWORK ERROR", Toast.LENGTH_SHORT).show();
            }
        });

        // Adding request to request queue
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(jsonObjReq);
    }


    private void parseJson(JSONObject response, String str ) {

        String rs = "";
        if( str != null){
            try {
                dialog.dismiss();
                // Each array element is a JSON string that must hold TransactionNumber and
                // RechargeMessage. One element gives one block, so two elements give two blocks,
                // each headed "Result :".
                JSONArray jsa = new JSONArray(response.getString(str));
                for (int k = 0; k < jsa.length(); k++) {

                    JSONObject jsonObj = new JSONObject(jsa.getString(k));

                    String transactionNumber = jsonObj.getString("TransactionNumber");
                    String rechargeMessage = jsonObj.getString("RechargeMessage");

                    String First = "Result : \n"+"\n";


                    First=First + "Transaction Number : " + transactionNumber+"\n"
                            + "Recharge Message : " + rechargeMessage +"\n"
                            + "....................................................\n\n";

                     rs = rs + First;


                }
                // Shown only after every element has parsed; any exception skips these lines.
                tvResponse.setVisibility(View.VISIBLE);
                tvResponse.setText(rs+"");


            } catch (Exception e) {

                // Bad JSON or a missing field leaves tvResponse hidden and shows a toast.
                Log.i("QuaveVel",e.toString());
                Toast.makeText(getApplicationContext(), "INVALID RESPONSE", Toast.LENGTH_SHORT).show();

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers once the activity is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
