/*
 * Lets a signed-in user recharge a DTH account. On create, it fetches an operator list over Volley
 * and fills the spinner. On submit, it validates the form and asks for confirmation, then sends a
 * GET recharge request; the parsed result is formatted and handed to DisplayRecharge. Both
 * requests go through callVolley, tagged OPERATOR or RECHARGE, and share the key parts, the
 * credentials read from shared preferences, and the operator_code list indexed by the spinner
 * position pt. A recharge can only pass validation after a real operator is chosen, so the
 * operator list must have loaded first.
 */
package com.quavevel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

public class Dth extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Tags passed to callVolley and captured by its response listener, which uses them to choose
     * the URL to build and the parser to run.
     */
    private final byte OPERATOR = 0, RECHARGE = 1;
    Spinner operator;
    EditText etCustomerId, etAmount, etConfirmAmount, etMobileNo;
    TextView tv;
    Button home, logout, submit, cancel, support;
    ProgressDialog dialog;
    RequestQueue requestQueue;
    /**
     * Parallel lists: entry i of operatorname is the spinner label whose server code is entry i of
     * operator_code, and index 0 of both holds the placeholder.
     */
    ArrayList<String> operatorname, operator_code;
    String item, un, pw, First;
    /**
     * Parts of the string returned by dth() after splitting on MainActivity.mark(): indexes 0 and
     * 2 are appended to the base URL, and indexes 1 and 3 name the response field holding the data
     * array.
     */
    String[] key;
    /**
     * Position of the selected spinner row, used as the index into operator_code when a request is
     * built.
     */
    int pt;
    String rs = "";
    String str;
    final Context context = this;
    SharedPreferences sp = null;

    AlertDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dth);

        sp = getSharedPreferences(MainActivity.PREFS, MODE_PRIVATE);
        String cust_name=sp.getString(MainActivity.UNAME, null);

        home = (Button) findViewById(R.id.btnHome);
        support = (Button) findViewById(R.id.btnSupport);
        logout = (Button) findViewById(R.id.btnLogOut);
        tv=(TextView)findViewById(R.id.textUserName);
        tv.setText(""+cust_name);
        operator = (Spinner) findViewById(R.id.spinnerPMode);
        operatorname = new ArrayList<String>();
        operator_code = new ArrayList<String>();

        // The placeholder goes into both lists so that spinner positions stay aligned with
        // operator_code once server entries are appended. item starts as the placeholder, so a
        // submit is rejected until a real operator is picked.
        String select = "Select Operators";
        operatorname.add(select);
        operator_code.add(select);
        item = select;

        un = sp.getString(MainActivity.UID, null);
        pw = sp.getString(MainActivity.UPW, null);

        support.setOnClickListener(this);
        home.setOnClickListener(this);
        logout.setOnClickListener(this);

        etCustomerId = (EditText) findViewById(R.id.etAmount);
        etAmount = (EditText) findViewById(R.id.spinnerDeposited);
        etConfirmAmount = (EditText) findViewById(R.id.etAcName);
        etMobileNo = (EditText) findViewById(R.id.etMobileNo1);

        submit = (Button) findViewById(R.id.btnSubmit);
        cancel = (Button) findViewById(R.id.btnCancel);

        operator.setOnItemSelectedListener(this);
        submit.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // The operator list is requested only when a connection exists. Otherwise no adapter is
        // ever set and item keeps the placeholder, so a recharge cannot pass validation in this
        // screen instance.
        if (ConnectivityReceiver.isConnected(this))
            callVolley(OPERATOR);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                response();
                break;
            // Cancel clears the four text fields but leaves the operator selection untouched.
            case R.id.btnCancel:
                etCustomerId.setText("");
                etAmount.setText("");
                etConfirmAmount.setText("");
                etMobileNo.setText("");
                break;
            case R.id.btnHome:
                // Home opens only when connected, while Support below opens unconditionally.
                if (ConnectivityReceiver.isConnected(this)) {
                    Intent im = new Intent(context, Home.class);
                    startActivity(im);
                }
                break;
            case R.id.btnSupport:
                Intent is = new Intent(Dth.this, Support.class);
                startActivity(is);
                break;
            case R.id.btnLogOut:
                String logout = "";
                // Logout blanks only CID and UNAME; the stored UID and UPW used to build request
                // URLs stay in preferences.
                sp.edit().putString(MainActivity.CID, logout).apply();
                sp.edit().putString(MainActivity.UNAME, logout).apply();
                Intent i = new Intent(context, MainActivity.class);
                startActivity(i);
                finish();
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // The label text is kept so that response() can compare it with the placeholder string.
        item = parent.getItemAtPosition(position).toString();
        pt = parent.getPositionForView(view);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Does nothing, and shows no message, when offline. The checks run in a fixed order, and only
     * the first failing check shows a toast. For example, amount "100" with confirm "150" passes
     * the empty checks and reports the mismatch. Only the dialog's OK button queues the RECHARGE
     * request.
     */
    private void response() {
        if (ConnectivityReceiver.isConnected(this)) {
            String s = operator_code.get(pt);
            String customerId = etCustomerId.getText().toString();
            String Amount = etAmount.getText().toString();
            String MobileNo1 = etMobileNo.getText().toString();
            String Confirm_Amount = etConfirmAmount.getText().toString();

            // The amounts are compared as strings, so "100" and "0100" count as different even
            // though they parse to the same number.
            if (!customerId.equals("") && !Amount.equals("")
                    && !Confirm_Amount.equals("")
                    && !item.equals("Select Operators")
                    && (Amount.equals(Confirm_Amount))
                    && !MobileNo1.equals("")) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Confirm");

                builder.setMessage("Press OK to confirm");
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                callVolley(RECHARGE);
                                dialog.dismiss();
                            }
                        });

                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();

            } else if (customerId.equals("")) {
                Toast toast = Toast.makeText(getApplicationContext(),"Please Enter Customer Id",Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (Amount.equals("")) {
                Toast toast = Toast.makeText(getApplicationContext(),"Please Enter Amount", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }else if(Confirm_Amount.equals(""))
            {
                Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Confirm Amount", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }else if(!Amount.equals(Confirm_Amount))
            {
                Toast toast=Toast.makeText(getApplicationContext(),"Amount And Confirm Amount Should Same",Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            else if (item.equals("Select Operators")) {
                Toast toast = Toast.makeText(getApplicationContext(),"Please Select DTH Operator", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            } else if (MobileNo1.equals(""))
                Toast.makeText(getApplicationContext(), "Please Enter Mobile Number", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs after onCreate and whenever the screen returns to the foreground, for instance after
     * going back from DisplayRecharge. It clears both amount fields but keeps the customer id and
     * mobile number.
     */
    protected void onResume() {
        super.onResume();
        etAmount.setText("");
        etConfirmAmount.setText("");
    }

    /**
     * Builds the URL for the given request type and shows a progress dialog, then queues a GET
     * request. The matching parser or the error listener later dismisses the dialog. The
     * credentials are encoded on every call because the fields keep the raw stored values.
     */
    private void callVolley(final byte type) {
        String url_local = null, jsonString = null;
        key = dth().split(MainActivity.mark());

        String userTrackId="1";
        String TransType="DTH";
        // This is read for both types; during the initial OPERATOR fetch, pt is 0, so it holds the
        // placeholder, which that URL never uses.
        String Operator_Id=operator_code.get(pt);
        String customerId=this.etCustomerId.getText().toString();
        String amount=etAmount.getText().toString();
        String MobileNo1 = etMobileNo.getText().toString();

        // encode copies so that repeated calls do not encode the stored credentials again
        String un = this.un;
        String pw = this.pw;
        try
        {
            // URLEncoder applies form encoding, which turns a space into "+". Replacing "+" with
            // "%20" gives the path-style escape, so "a b" becomes "a+b" and then "a%20b", while a
            // literal "+" was already escaped as "%2B".
            un = URLEncoder.encode(un, "UTF-8").replace("+", "%20");
            pw = URLEncoder.encode(pw, "UTF-8").replace("+", "%20");
        }
        catch(UnsupportedEncodingException e1)
        {
            // UTF-8 is a charset every Java platform must support, so the raw values would only be
            // kept if this catch ever ran.
            Log.i("QuaveVel", e1.toString());
        }
        switch (type) {
            case OPERATOR:
                jsonString = key[1];
                url_local = MainActivity.url + key[0] + un + "/" + pw;
                break;
            case RECHARGE:
                boolean iCheck = false;
                try{
                    // The checks run left to right, so parseInt runs first: empty text, letters or
                    // values beyond int range throw NumberFormatException, which the catch below
                    // handles with the same toast. parseInt accepts a sign, but the digit patterns
                    // reject it, so "-50" parses and then fails the match. Mobile.verifyInput must
                    // also return nonzero.
                    if((Mobile.verifyInput(Integer.parseInt(amount))!=0) && (amount.matches("\\d+")) && (amount.matches("[0-9]+")) && (amount.length()>0))
                        iCheck=true;
                    if(!iCheck)
                    {
                        Toast.makeText(getApplicationContext(), "Please Enter Valid Amount", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Log.i("QuaveVel", "checkxxxxxx  "+Mobile.verifyInput(Integer.parseInt(amount)) + amount.matches("\\d+")+amount.matches("[0-9]+"));
                }catch (NumberFormatException e1){Log.i("QuaveVel",e1.toString());Toast.makeText(getApplicationContext(), "Please Enter Valid Amount", Toast.LENGTH_SHORT).show();return;}
                jsonString = key[3];
                // The path segments go in this fixed order: user, password, "DTH", track id "1",
                // operator code, customer id, amount, mobile number.
                url_local = MainActivity.url + key[2] + un + "/" + pw+"/"+TransType+"/"+userTrackId+"/"+Operator_Id+"/"+customerId+"/"+amount+"/"+MobileNo1;
                break;
        }

        // Each call creates a new dialog and stores it in the shared field; the handlers dismiss
        // whichever dialog the field holds when the response arrives. The user can also cancel it
        // with back.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please Wait...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.show();
        // A final copy is needed for the anonymous listener to capture; the listener also captures
        // type to route the response.
        final String finalJsonString = jsonString;

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url_local, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                switch (type) {
                    case OPERATOR:
                        parseJsonOperator(response, finalJsonString);
                        break;
                    case RECHARGE:
                        parseJsonRecharge(response, finalJsonString);
                        break;
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only dismisses the dialog and toasts, and the form
                // stays filled for a retry.
                Log.e("QuaveVel", error.toString());
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "NETWORK ERROR", Toast.LENGTH_SHORT).show();
            }
        });
        // The queue is created on the first request and reused after that, then stopped in
        // onDestroy.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(jsonObjReq);
    }

    /**
     * If dataKey is null, nothing happens and the dialog stays up. The data array is read as text
     * and parsed again, and each element is parsed as its own object. Only entries whose
     * RechargeType is "DTH" are appended, to both lists in step. A new adapter over the same name
     * list is set after each entry with a non-empty ResponseStatus. Any missing field triggers the
     * "INVALID RESPONSE" toast, and entries already appended remain.
     */
    private void parseJsonOperator(JSONObject response, String dataKey) {
        JSONArray jsa;
        JSONObject jsonObj;
        String operatorDescritpion, responseStatus, operatorCode;

        if (dataKey != null) {
            try {
                dialog.dismiss();
                jsa = new JSONArray(response.getString(dataKey));
                for (int k = 0; k < jsa.length(); k++) {
                    jsonObj = new JSONObject(jsa.getString(k));

                    if (jsonObj.getString("RechargeType").equals("DTH")) {

                        operatorDescritpion = jsonObj
                                .getString("OperatorDescritpion");
                        responseStatus = jsonObj.getString("ResponseStatus");
                        operatorCode = jsonObj.getString("OperatorCode");
                        // Both lists grow together, so the spinner row for this entry maps to the
                        // matching code in operator_code.
                        operatorname.add(operatorDescritpion);
                        operator_code.add(operatorCode);
                        if (!responseStatus.equals("")) {
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                    this, android.R.layout.simple_list_item_1,
                                    android.R.id.text1, operatorname);
                            operator.setAdapter(adapter);
                        }
                    }
                }
            } catch (Exception e) {
                Log.i("QuaveVel", e.toString());
                Toast.makeText(getApplicationContext(), "INVALID RESPONSE", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds one text block per array element and joins them in a local rs, which is separate from
     * the field of the same name. It then starts DisplayRecharge with that text as the "rs" extra.
     * An empty array still opens the screen with empty text. On any parse error, the dialog is
     * already dismissed and only a toast is shown.
     */
    private void parseJsonRecharge(JSONObject response, String dataKey) {
        JSONArray jsa;
        JSONObject jsonObj;
        String mobileNumber, operatorDescritpion, amount, referenceNumber, responseStatus, rechargeDateTime;

        if (dataKey != null) {
            try {
                dialog.dismiss();
                jsa = new JSONArray(response.getString(dataKey));
                String rs = "";
                for (int k = 0; k < jsa.length(); k++) {
                    jsonObj = new JSONObject(jsa.getString(k));
                    operatorDescritpion = jsonObj.getString("OperatorDescritpion");
                    responseStatus = jsonObj.getString("ResponseStatus");
                    referenceNumber = jsonObj.getString("ReferenceNumber");
                    jsonObj.getString("OperatorTransactionId");
                    mobileNumber = jsonObj.getString("MobileNumber");
                    amount = jsonObj.getString("Amount");
                    rechargeDateTime = jsonObj.getString("RechargeDateTime");

                    String First = "Dth Customer ID : " + mobileNumber + "\n" + "Amount : " + amount + "\n"
                            + "Operator : " + operatorDescritpion + "\n" + "Recharge DateTime : " + rechargeDateTime + "\n" + "Reference Number : "
                            + referenceNumber + "\n" + "Response Status : " + responseStatus + "\n" + "Operator Descritpion : "
                            + operatorDescritpion + "\n" + "....................................................\n" + "\n";

                    rs += First;
                }
                Intent i = new Intent(Dth.this, DisplayRecharge.class);
                i.putExtra("rs", rs);
                startActivity(i);
            } catch (Exception e) {
                Log.i("QuaveVel", e.toString());
                Toast.makeText(getApplicationContext(), "INVALID RESPONSE", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Implemented in native code; callVolley splits its result into the four key parts.
     */
    public native String dth();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // requestQueue is still null if no request was ever made. Stopping it halts the queue's
        // dispatcher threads when the screen goes away.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
