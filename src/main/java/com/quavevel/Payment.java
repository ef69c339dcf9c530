/*
 * Lets a logged-in user pick a mobile operator, enter a number and an amount twice, and send a
 * payment request to a server through Volley. On creation it reads the stored user id and password
 * from shared preferences. If the device is connected, it also requests the operator list, and
 * parseJsonOperator fills the spinner from the reply. Submitting runs the local checks in
 * response() and asks for confirmation; only the OK button sends the recharge request, whose reply
 * parseJsonRecharge formats and passes to DisplayRecharge. Both requests take their URL fragment
 * and reply key from the native payment() string, split on MainActivity.mark().
 */
package com.quavevel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Payment extends Activity implements View.OnClickListener,AdapterView.OnItemSelectedListener {

    EditText etMobileNo, etAmount,etConfirmAmount;
    Button submit,cancel;
    Button home,support,logout;
    TextView tv;
    /**
     * Pieces of the split payment() string. Indices 0 and 1 serve the operator request and indices
     * 2 and 3 the recharge request; the array is rebuilt on every callVolley.
     */
    String[] key;
    Spinner operator ;
    /**
     * Parallel lists: entry n of operatorname is the spinner label and entry n of operator_code is
     * the code sent for it. Both must only ever grow together so that spinner positions keep
     * indexing the right code.
     */
    ArrayList<String> operatorname, operator_code;
    /**
     * Spinner position last reported by onItemSelected, used to look up operator_code. It starts
     * at 0, the placeholder entry.
     */
    int pt;
    /**
     * Request kinds passed to callVolley and checked again in its response listener to pick the
     * parser.
     */
    private final byte  OPERATOR= 0;
    private final byte RECHARGE = 1;
    ProgressDialog dialog;
    RequestQueue requestQueue;
    /**
     * Label of the selected operator; while it equals this placeholder text, response() refuses to
     * submit.
     */
    String item = "Select Mobile Operators";
    String un,pw,str,rs="";
    AlertDialog.Builder builder;
    Context context = this;
    String First;
    SharedPreferences sp=null;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment);

        // Credentials and the display name come from the preferences stored under MainActivity's
        // keys; an absent entry reads as null.
        sp = getSharedPreferences(MainActivity.PREFS, 0);
        String cust_name = sp.getString(MainActivity.UNAME, null);

        home = (Button) findViewById(R.id.btnHome);
        support = (Button) findViewById(R.id.btnSupport);
        logout = (Button) findViewById(R.id.btnLogOut);
        tv=(TextView)findViewById(R.id.textUserName);
        tv.setText(cust_name+"");


        operator =(Spinner) findViewById(R.id.spinnerPMode);
        operatorname = new ArrayList<String>();
        operator_code = new ArrayList<String>();

        // The placeholder goes into both lists first, so position 0 maps to an entry that the
        // submit checks reject.
        String select = "Select Mobile Operators";
        operatorname.add(select);
        operator_code.add(select);


        un = sp.getString(MainActivity.UID, null);
        pw = sp.getString(MainActivity.UPW, null);

        support.setOnClickListener(this);
        home.setOnClickListener(this);
        logout.setOnClickListener(this);

        // The view ids differ from the field names; this mapping decides which box is the mobile
        // number, the amount and the confirmation.
        etMobileNo =(EditText)findViewById(R.id.etAmount);
        etAmount=(EditText)findViewById(R.id.spinnerDeposited);
        etConfirmAmount=(EditText)findViewById(R.id.etAcName);
        submit =(Button)findViewById(R.id.btnSubmit);
        cancel =(Button)findViewById(R.id.btnCancel);

        operator.setOnItemSelectedListener(this);
        submit.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // When offline, no operator request is made, so the spinner gets no adapter and only the
        // placeholder is in the lists.
        if(ConnectivityReceiver.isConnected(this)) {
            callVolley(OPERATOR);
        }

    }



    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.btnSubmit:
                response();
                break;
            // Clears only the three text boxes; the operator selection is kept.
            case R.id.btnCancel:
                etMobileNo.setText("");
                etAmount.setText("");
                etConfirmAmount.setText("");

                break;

            case R.id.btnHome:
                if(ConnectivityReceiver.isConnected(this)) {
                    Intent im = new Intent(context, Home.class);
                    startActivity(im);
                }
                break;
            case R.id.btnSupport:
                Intent is = new Intent(this, Support.class);
                startActivity(is);
                break;
            case R.id.btnLogOut:
                // Logging out writes empty strings to CID and UNAME; UID and UPW stay as stored.
                // finish() removes this screen from the back stack.
                String logout="";
                sp.edit().putString(MainActivity.CID, logout).apply();
                sp.edit().putString(MainActivity.UNAME, logout).apply();
                i = new Intent(context, MainActivity.class);
                startActivity(i);
                this.finish();
                break;

        }
    }




    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position is later used to index operator_code in callVolley, so it must match the
        // adapter built from operatorname.
        item = parent.getItemAtPosition(position).toString();
        pt = parent.getPositionForView(view);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Native method; callVolley splits its result on MainActivity.mark() into the URL fragments
     * and JSON reply keys.
     */
    public native String payment();

    /**
     * Does nothing when offline. Otherwise a full, matching form opens a confirmation dialog, and
     * any other form shows one toast for the first failing check, in the order number, amount,
     * confirmation, match, operator.
     */
    private void response(){

        if(ConnectivityReceiver.isConnected(this)) {




            String Mobile = etMobileNo.getText().toString();
            String Amount = etAmount.getText().toString();
            String Confirm_Amount = etConfirmAmount.getText().toString();

            // The amounts are compared as text, not as numbers. For example, 50 and 050 fail here
            // and get the "should same" toast.
            if ((!Mobile.equals(""))
                    && (!Amount.equals(""))
                    && (!Confirm_Amount.equals(""))
                    && (!item.equals("Select Mobile Operators"))
                    && (Amount.equals(Confirm_Amount))
                    ) {


                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle("Confirm");
                builder.setMessage("Press OK to confirm");

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The recharge request is sent only from this button, and callVolley can
                        // still reject the amount before anything goes out.
                        callVolley(RECHARGE);
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();

            } else if (Mobile.equals("")) {
                Toast toast = Toast.makeText(getApplicationContext(),
                        "Please Enter Mobile Number", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (Amount.equals("")) {
                Toast toast = Toast.makeText(getApplicationContext(),
                        "Please Enter Amount", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (Confirm_Amount.equals("")) {
                Toast toast = Toast.makeText(getApplicationContext(),
                        "Please Enter Confirm Amount", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            else if (!Amount.equals(Confirm_Amount)) {
                Toast toast = Toast.makeText(getApplicationContext(),
                        "Amount And Confirm Amount Should Same", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            else if (item.equals("Select Mobile Operators")) {
                Toast toast = Toast.makeText(getApplicationContext(),
                        "Please Select Mobile Operator", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs after onCreate and on every return to this screen, for example back from
        // DisplayRecharge, so the previous entries are not left in the form.
        etMobileNo.setText("");
        etAmount.setText("");
        etConfirmAmount.setText("");


    }



    /**
     * Makes a GET request for a json object: the operator list or a recharge
     * */

    private void callVolley(final byte type) {
        // Both request kinds read the form and the selected code, even though the operator request
        // does not use them. At startup pt is 0, so get(0) returns the placeholder.
        String jsonString=null;
        key = payment().split(MainActivity.mark());
        String url_local =null;

        // Fixed values placed in the recharge URL path.
        String userTrackId = "1";
        String TransType = "Pay";
        String Operator_Id = operator_code.get(pt);
        String Mobile1 = etMobileNo.getText().toString();
        String amount = etAmount.getText().toString();

        // encoded copies, so the stored credentials are not encoded again on every call
        String encodedUn = un;
        String encodedPw = pw;

        // URLEncoder turns spaces into '+', and each '+' is then changed to %20 for use in a path
        // segment; a literal plus has already become %2B. Example: "a b+c" becomes "a+b%2Bc" and
        // then "a%20b%2Bc".
        try {
            encodedUn = URLEncoder.encode(un, "UTF-8");
            encodedUn= encodedUn.replace("+", "%20");

            encodedPw = URLEncoder.encode(pw, "UTF-8");
            encodedPw= encodedPw.replace("+", "%20");

            Mobile1 = URLEncoder.encode(Mobile1, "UTF-8");
            Mobile1 = Mobile1.replace("+", "%20");


        } catch (UnsupportedEncodingException e) {

            Log.i("QuaveVel",e.toString());
        }

        // The URL is MainActivity.url, the request's fragment, and then slash-separated path
        // segments; the reply key goes with it to the parser.
        switch (type){
            case OPERATOR:
                jsonString=key[1];
                url_local = MainActivity.url + key[0]+encodedUn+"/"+encodedPw;
                break;

            case RECHARGE:


                // The amount must parse as an int, give a nonzero result from Mobile.verifyInput
                // and contain digits only; any failure shows a toast and returns before the dialog
                // or request. Example: "-5" parses but fails the digit pattern, while "12.5"
                // throws and lands in the catch.
                boolean iCheck = false;
                try {
                    int b = Mobile.verifyInput(Integer.parseInt(amount));
                    if( b != 0 && amount.matches("\\d+") && amount.matches("[0-9]+") && amount.length() > 0 ){
                        iCheck = true;
                    }
                    if(iCheck==false) {
                        Toast.makeText(getApplicationContext(), "Please Enter Valid Amount", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Log.i("QuaveVel","checkxxxxxx  "+Mobile.verifyInput(Integer.parseInt(amount))+amount.matches("\\d+")+amount.matches("[0-9]+"));

                }catch(NumberFormatException e1){
                    Log.i("QuaveVel",e1.toString());
                    Toast.makeText(getApplicationContext(), "Please Enter Valid Amount", Toast.LENGTH_SHORT).show();
                    return;
                }

                jsonString=key[3];
                // The amount is put in the path unencoded; the checks above have limited it to
                // digits.
                url_local = MainActivity.url + key[2]+encodedUn+"/"+encodedPw+"/"+TransType+"/"+userTrackId+"/"+Operator_Id+"/"+Mobile1+"/"+amount;
                break;
        }



        // Shown for every request that gets this far. It is dismissed by the error listener or by
        // whichever parser handles the reply.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please Wait...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.show();


        // The anonymous listener below can capture only an effectively final variable, and
        // jsonString is reassigned.
        final String  finalJsonString = jsonString;

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url_local, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // type is captured per call, so each reply goes to the parser for the
                        // request that produced it.
                        switch (type){
                            case OPERATOR:
                                parseJsonOperator(response,finalJsonString);
                                break;

                            case RECHARGE:
                                parseJsonRecharge(response,finalJsonString);
                                break;

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures end here; the form keeps what was entered.
                Log.e("QuaveVel", error.toString());
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "NETWORK ERROR", Toast.LENGTH_SHORT).show();
            }
        });

        // Adding request to request queue
        if (requestQueue == null) {
            // Created on the first request, reused after that, and stopped in onDestroy.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(jsonObjReq);
    }


    /*
     *  For mobile operators
     */

    private void parseJsonOperator(JSONObject response, String str ) {

        if( str != null){
            try {
                dialog.dismiss();
                // The reply carries a JSON array as a string under key str, and each element is
                // itself a JSON string parsed into an object.
                JSONArray jsa = new JSONArray(response.getString(str));
                for (int k = 0; k < jsa.length(); k++) {

                    JSONObject jsonObj = new JSONObject(jsa.getString(k));

                    // Only entries of type Payment are kept, and each one is appended to both
                    // lists in step.
                    if (jsonObj.getString("RechargeType").equals("Payment")) {

                        String operatorDescritpion = jsonObj.getString("OperatorDescritpion");
                        String responseStatus = jsonObj.getString("ResponseStatus");
                        String operatorCode = jsonObj.getString("OperatorCode");

                        operatorname.add(operatorDescritpion);
                        operator_code.add(operatorCode);

                        // A new adapter over the whole label list is set each time a kept entry
                        // has a non-empty status. If no entry has one, the lists grow but the
                        // spinner gets no adapter.
                        if (!responseStatus.equals("")) {

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                                    android.R.layout.simple_list_item_1,
                                    android.R.id.text1, operatorname);

                            operator.setAdapter(adapter);

                        }
                    }
                }
            } catch (Exception e) {

                // A missing field or bad JSON ends the loop; entries added before the failure stay
                // in the lists.
                Log.i("QuaveVel",e.toString());
                Toast.makeText(getApplicationContext(), "INVALID RESPONSE", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /*
    * For Recharge
    *
    */

    private void parseJsonRecharge(JSONObject response, String str) {

        if(str!=null) {
            try {
                dialog.dismiss();
                // Every element must have all eight fields read below, or the whole reply falls to
                // the invalid-response toast and nothing is shown.
                JSONArray jsa = new JSONArray(response.getString(str));
                // This local variable shadows the field rs, which this method leaves unchanged.
                String rs = "";

                for (int k = 0; k < jsa.length(); k++) {

                    JSONObject jsonObj = new JSONObject(jsa.getString(k));
                    String operatorDescritpion = jsonObj.getString("OperatorDescritpion");
                    String responseStatus = jsonObj.getString("ResponseStatus");
                    String referenceNumber = jsonObj.getString("ReferenceNumber");
                    String operatorTransactionId = jsonObj.getString("OperatorTransactionId");
                    String mobileNumber = jsonObj.getString("MobileNumber");
                    String amount = jsonObj.getString("Amount");
                    String rechargeDateTime = jsonObj.getString("RechargeDateTime");
                    String rechargeMessage = jsonObj.getString("QuaveVelMessage");


                    String First = "Mobile Number : " + mobileNumber + "\n" + "Amount : " + amount + "\n" + "Operator : " + operatorDescritpion + "\n" + "Recharge DateTime : " + rechargeDateTime + "\n"
                            + "Recharge Message : " + rechargeMessage + "\n" + "Reference Number : " + referenceNumber + "\n"
                            + "Response Status : " + responseStatus + "\n" + "Operator Descritpion : " + operatorDescritpion + "\n"
                            + "....................................................\n" + "\n";


                    rs = rs + First;

                }
                // The joined blocks go to DisplayRecharge as the extra "rs". An empty array sends
                // an empty string.
                Intent i = new Intent(this, DisplayRecharge.class);
                i.putExtra("rs", rs);
                startActivity(i);


            } catch (Exception e) {
                Log.i("QuaveVel", e.toString());
                Toast.makeText(getApplicationContext(), "INVALID RESPONSE", Toast.LENGTH_SHORT).show();

            }
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Stopping the queue halts its dispatchers, so no more queued requests are processed
            // for this activity.
            requestQueue.stop();
        }
    }
}
