/*
 * Shows the signed-in user's pending refund amount and lets them request a cash refund of an
 * entered amount from a remote service. The credentials and display name come from the preferences
 * file named by MainActivity.PREFS. On creation and on each submit, callVolley builds a GET URL
 * from MainActivity.url, segments of the string returned by the native refundCash(), and the
 * URL-encoded credentials, then queues a Volley JSON request. The response listener uses the
 * request type to choose parseJsonPending or parseJsonRefund, and each reads an array stored under
 * a field name also taken from that native string. One progress dialog field and a lazily created
 * request queue are shared by all calls, and the queue is stopped in onDestroy.
 */
package com.quavevel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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

public class RefundCash extends Activity implements View.OnClickListener {
    TextView tv,tvUN,tvResult,tvResultAmount;
    Button cancel,home,support,logout,btnSubmit,submit;
    SharedPreferences sp;
    String un,pw;
    EditText etAmount;
    ProgressDialog dialog;
    RequestQueue requestQueue;
    Spinner spinnerSize;

    /**
     * Returns a string that callVolley splits on MainActivity.mark(). Segments 0 and 2 are
     * appended to the base URL for the pending and refund requests, and segments 1 and 3 name the
     * response fields that hold their result arrays.
     */
    public native String refundCash();

    /**
     * Rebuilt on every callVolley call. The refund path reads key[2] and key[3], so the split must
     * give at least four segments there.
     */
    String[] key;

    /**
     * Request kinds passed to callVolley and matched again in the response listener to pick the
     * parser.
     */
    private final byte PENDING=0,
            REFUND=1;

    String[] spinnerValues = {"10", "20", "30", "40", "50"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refund_cash);

        // These credentials are reused by every request this screen sends.
        sp = getSharedPreferences(MainActivity.PREFS, Context.MODE_PRIVATE);
        un = sp.getString(MainActivity.UID, null);
        pw = sp.getString(MainActivity.UPW, null);
        String cust_name = sp.getString(MainActivity.UNAME, null);


        home=(Button)findViewById(R.id.btnHome);
        support=(Button)findViewById(R.id.btnSupport);
        logout=(Button)findViewById(R.id.btnLogOut);
        btnSubmit=(Button)findViewById(R.id.btnSubmit);

        tvUN=(TextView)findViewById(R.id.textUserName);

        etAmount=(EditText) findViewById(R.id.etAmount);
        tvResult=(TextView)findViewById(R.id.tvResult);
        tvResultAmount=(TextView)findViewById(R.id.tvResultAmount);


        home.setOnClickListener(this);
        support.setOnClickListener(this);
        logout.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        tvUN.setOnClickListener(this);


        // Concatenating with an empty string shows the text "null" when no name is stored, instead
        // of passing null to setText.
        tvUN.setText("" + cust_name);

        // Loads the pending refund amount once when the screen opens. Without a connection nothing
        // is requested.
        if (ConnectivityReceiver.isConnected(RefundCash.this)) { //user internet connectivity check
            callVolley(PENDING, un, pw, null);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnSubmit: {

                // The raw text is passed on unparsed, because validation happens inside the REFUND
                // branch of callVolley.
                String ra =etAmount.getText().toString();



                if (ConnectivityReceiver.isConnected(RefundCash.this))
                {
                    // Both requests go onto the same queue, so the pending amount is fetched again
                    // alongside each refund request.
                    callVolley(PENDING, un, pw, null);
                    callVolley(REFUND,un,pw,ra);
                }
                    break;
            }

            case R.id.btnHome: {

                // Home opens only when connected; otherwise the tap does nothing.
                if (ConnectivityReceiver.isConnected(RefundCash.this)) { //user internet connectivity check

                    Intent ih = new Intent(RefundCash.this, Home.class);
                    startActivity(ih);
                }
                break;
            }
            case R.id.btnSupport: {

                Intent is = new Intent(RefundCash.this, Support.class);
                startActivity(is);
                break;
            }


            case R.id.btnLogOut: {

                String logout = "";
                //clear the saved customer id and name
                sp.edit().putString(MainActivity.CID, logout).apply();
                sp.edit().putString(MainActivity.UNAME, logout).apply();


                // finish removes this screen so that back navigation does not return to it after
                // logout.
                Intent il = new Intent(RefundCash.this, MainActivity.class);
                startActivity(il);
                finish();
                break;
            }



        }

    }

    private void callVolley(final byte type, String un, String pw, String amount) {
        key = refundCash().split(MainActivity.mark());

        String url_local = null, jsonString = null;

        try {
            
            // URLEncoder turns spaces into '+', which is replaced with %20 because these values
            // are path segments, not query parameters; for example "a b" becomes "a%20b". If
            // encoding throws, the unencoded values are kept.
            un = URLEncoder.encode(un, "UTF-8").replace("+", "%20");
            pw = URLEncoder.encode(pw, "UTF-8").replace("+", "%20");

        } catch (UnsupportedEncodingException e1) {
            Log.i("QuaveVel", e1.toString());
        }

        switch (type) {
            case PENDING: {

                jsonString = key[1];
                // No slash is added between key[0] and the user name, so key[0] must end with any
                // separator it needs.
                url_local = MainActivity.url +key[0]+un+"/"+pw;

                break;
            }


            case REFUND: {

                boolean iCheck = false;

                try

                    {

                        // parseInt throws for empty text or anything beyond int range, and those
                        // cases go to the catch below. It accepts "-5", but the digits-only regex
                        // then rejects it. For "12", the check passes only if
                        // Mobile.verifyInput(12) returns a nonzero value.
                        if (Mobile.verifyInput(Integer.parseInt(amount)) != 0 && amount.matches("\\d+") && amount.matches("[0-9]+")&& amount.length() > 0)
                            iCheck = true;

                        if (iCheck == false) {
                            Toast.makeText(getApplicationContext(), "Please Enter Valid Amount", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Reached only after every check has passed.
                        Log.i("QuaveVel", "checkxxxxxx  " + Mobile.verifyInput(Integer.parseInt(amount)) + amount.matches("\\d+") + amount.matches("[0-9]+"));



                    }
                    catch (NumberFormatException nfe)
                    {
                        // Reached for input such as "" or "3000000000". The user sees the same
                        // message as for a failed check, and no request is sent.
                        Log.i("QuaveVel",nfe.toString());
                        Toast.makeText(getApplicationContext(), "Please Enter Valid Amount", Toast.LENGTH_SHORT).show();
                        return;
                    }


                // The amount is the last path segment. It needs no encoding because it has already
                // passed the digits-only check.
                jsonString = key[3];
                url_local = MainActivity.url +key[2]+un+"/"+pw+"/"+amount;


                break;
            }
        }

        // Invalid refunds have already returned, so this runs only when a request will be sent.
        // Any dialog still showing from an earlier call is dismissed before the field is replaced.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please Wait...");
        dialog.setIndeterminate(true);
        // Cancelling only hides the dialog. The queued request still completes and still updates
        // the views.
        dialog.setCancelable(true);
        dialog.show();



        // jsonString is assigned inside the switch and so is not effectively final. This copy lets
        // the anonymous listener capture it.
        final String finalJsonString = jsonString;



        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.GET, url_local, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // type is a final parameter, so each response is parsed by the branch for
                        // the request that produced it, even if pending and refund replies arrive
                        // out of order.
                        switch (type)
                        {
                            case PENDING:
                                parseJsonPending(response,finalJsonString);
                                break;


                            case REFUND:
                                parseJsonRefund(response,finalJsonString);
                                break;
                        }



                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("QuaveVel", error.toString());
                // Dismisses whichever dialog the field points to at the time the error arrives.
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "NETWORK ERROR", Toast.LENGTH_SHORT).show();



            }
        });

        // Adding request to request queue
        if (requestQueue == null) {
            // Created on the first request and reused by later calls on this screen.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(jsonObjReq);
    }






    /**
     * The named field holds a JSON array encoded as a string, and each element is itself a JSON
     * object string, so both are parsed again. Entries are joined with no separator: amounts 5 and
     * 7 give "Pending Refund Amount : 5Pending Refund Amount : 7". An empty array clears the text.
     * A missing field or malformed JSON leaves the text as it was and shows a toast.
     */
    private void parseJsonPending(JSONObject response,String jsonKey) {

        if(jsonKey != null ) {
            try {
                dialog.dismiss();
                JSONArray jsa = new JSONArray(response.getString(jsonKey));
                String rs="";


                for (int k = 0; k <jsa.length() ; k++)
                    {
                        JSONObject jso=new JSONObject(jsa.getString(k));
                        String pendingRefundAmount=jso.getString("PendingRefundAmount");
                        String First	="Pending Refund Amount : "+	pendingRefundAmount;
                        rs=rs+First;

                    }

                tvResultAmount.setText(""+rs);
            }
            catch (Exception e)
            {

                Log.i("QuaveVel", e.toString());
                Toast.makeText(getApplicationContext(), "INVALID RESPONSE", Toast.LENGTH_SHORT).show();

            }
        }

    }




    /**
     * Uses the same string-encoded array layout as parseJsonPending. Each refund is formatted as
     * three labelled lines plus a blank line and appended to tvResult, so results from earlier
     * submits on this screen stay visible. The amount field is cleared only after every entry
     * parses; on a JSON error a toast is shown and the entered amount stays.
     */
    private void parseJsonRefund(JSONObject response,String jsonKey) {


        if(jsonKey != null ) {
            try {
                dialog.dismiss();
                JSONArray jsa = new JSONArray(response.getString(jsonKey));
                String rs="";


                for (int k = 0; k <jsa.length() ; k++) {
                    JSONObject jsonObj = new JSONObject(jsa.getString(k));



                    String ReferenceNumber	= jsonObj.getString("ReferenceNumber");
                    String RefundAmount	= jsonObj.getString("RefundAmount");
                    String ResponseMessage	= jsonObj.getString("ResponseMessage");


                    String First	="Reference Number : "+	ReferenceNumber+"\nRefunded Amount : "+RefundAmount+"\nResponse Message : "+ResponseMessage+"\n\n";

                rs=rs+First;
                     }
                tvResult.append(""+rs);

                etAmount.setText("");  //clear last entered value

            }
            catch (Exception e)
            {

                Log.i("QuaveVel", e.toString());
                Toast.makeText(getApplicationContext(), "INVALID RESPONSE", Toast.LENGTH_SHORT).show();

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only if a request was made, and stopping it halts its dispatch threads.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
