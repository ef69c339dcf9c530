/*
 * Runs a datacard recharge. onCreate loads operators with an OPERATOR request, and the user picks
 * one and fills in the card number, amount, confirm amount and mobile number. Submit validates
 * these and, after OK in a confirm dialog, sends a RECHARGE request whose reply becomes text for
 * DisplayRecharge. Both requests go through callVolley, which builds the GET URL from the split
 * native dataCard() string and stored credentials and routes the reply by type. operatorname and
 * operator_code are parallel lists indexed by the spinner position pt.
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

public class Datacard extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemSelectedListener {
    final Context context = this;
    SharedPreferences sp = null;
    ProgressDialog dialog;
    RequestQueue requestQueue;
    String item, pw, un, First;
    Spinner operator;
    int pt;
    /**
     * Both lists start with the same "Select Operators" placeholder and grow together, so position
     * n in the spinner names the operator whose code is operator_code.get(n).
     */
    ArrayList<String> operatorname, operator_code;
    EditText etDatacardNo, etAmount, etConfirmAmount,etMobileNo;
    Button submit, cancel, home, support, logout;
    String rs = "";
    /**
     * These values choose the URL and parser in callVolley and in its response listener.
     */
    private final byte OPERATOR = 0, RECHARGE = 1;
    TextView tv;
    /**
     * The split native string: elements 0 and 1 are the operator path and reply key, and elements
     * 2 and 3 are the recharge path and reply key.
     */
    String[] key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datacard);
        sp = getSharedPreferences(MainActivity.PREFS, MODE_PRIVATE);
        String cust_name=sp.getString(MainActivity.UNAME,null);
        home = (Button) findViewById(R.id.btnHome);
        support = (Button) findViewById(R.id.btnSupport);
        logout = (Button) findViewById(R.id.btnLogOut);
        tv = (TextView) findViewById(R.id.textUserName);
        tv.setText("" + cust_name);
        operator = (Spinner) findViewById(R.id.spinnerPMode);
        operatorname = new ArrayList<String>();
        operator_code = new ArrayList<String>();
        String select = "Select Operators";
        operatorname.add(select);
        operator_code.add(select);
        item = select;
        un = sp.getString(MainActivity.UID,null);
        pw = sp.getString(MainActivity.UPW,null);
        support.setOnClickListener(this);
        home.setOnClickListener(this);
        logout.setOnClickListener(this);
        // The fields are bound to these IDs exactly as written: etDatacardNo reads R.id.etAmount,
        // etAmount reads R.id.spinnerDeposited and etConfirmAmount reads R.id.etAcName.
        etDatacardNo = (EditText) findViewById(R.id.etAmount);
        etAmount = (EditText) findViewById(R.id.spinnerDeposited);
        etConfirmAmount = (EditText) findViewById(R.id.etAcName);
        etMobileNo = (EditText) findViewById(R.id.etMobileNo1);
        submit = (Button) findViewById(R.id.btnSubmit);
        cancel = (Button) findViewById(R.id.btnCancel);
        operator.setOnItemSelectedListener(this);
        submit.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // Operators are fetched only when online at creation. Otherwise the spinner gets no
        // adapter, item stays "Select Operators" and submit stays blocked at the operator check.
        if(ConnectivityReceiver.isConnected(this)) {
            callVolley(OPERATOR);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                response();
                break;
            case R.id.btnCancel:
                etDatacardNo.setText("");
                etAmount.setText("");
                etConfirmAmount.setText("");
                etMobileNo.setText("");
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
                String logout="";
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
        // item is compared with the placeholder text to detect that no operator is chosen, and pt
        // indexes operator_code when the request is built.
        item = parent.getItemAtPosition(position).toString();
        pt=parent.getPositionForView(view);
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
    private void response() {
        if(ConnectivityReceiver.isConnected(this)) {
            String s = operator_code.get(pt);
            String datacardNo = etDatacardNo.getText().toString();
            String Amount = etAmount.getText().toString();
            String MobileNo1 = etMobileNo.getText().toString();
            String Confirm_Amount = etConfirmAmount.getText().toString();
            // A dialog opens only when every check passes. Otherwise the nested branches report
            // only the first failure, in this order: card number, amount, confirm amount, amount
            // mismatch, operator, mobile. For example, card "123" with an empty amount shows just
            // "Please Enter Amount".
            if (!datacardNo.equals("") && !Amount.equals("") && !Confirm_Amount.equals("") && !item.equals("Select Operators") && Amount.equals(Confirm_Amount) && !MobileNo1.equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Confirm");
                builder.setMessage("Press OK to confirm");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The RECHARGE request is sent only after the user presses OK; Cancel just
                        // closes the dialog.
                        callVolley(RECHARGE);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                if (datacardNo.equals("")) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Please Enter  Datacard No", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    if (Amount.equals("")) {
                        Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Amount", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        if (Confirm_Amount.equals("")) {
                            Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Confirm Amount", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            if (!Amount.equals(Confirm_Amount)) {
                                Toast toast = Toast.makeText(getApplicationContext(), "Amount And Confirm Amount Should Same", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } else {
                                if (item.equals("Select Operators")) {
                                    Toast toast = Toast.makeText(getApplicationContext(), "Please Select Operator", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                                else{
                                    if(MobileNo1.equals("")){
                                        Toast.makeText(getApplicationContext(),"Please Enter Mobile Number",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Both amount fields are cleared whenever the screen resumes, including on return from
        // DisplayRecharge, so a repeat recharge needs the amount typed again.
        etAmount.setText("");
        etConfirmAmount.setText("");
    }
    private void callVolley(final byte type) {
        // For OPERATOR the split needs at least two parts, and for RECHARGE at least four, or the
        // index read throws.
        key=dataCard().split(MainActivity.mark());
        String url_local = null,jsonString=null;
        // These fixed values go into the recharge path as the transaction type and track id.
        String userTrackId="1",TransType="DC";
        String Operator_Id = operator_code.get(pt);
        String datacardNo = etDatacardNo.getText().toString();
        String amount = etAmount.getText().toString();
        String MobileNo1 = etMobileNo.getText().toString();
        String un, pw;
        // The credentials are read again from preferences into locals, which shadow the fields,
        // and encoded with spaces as %20 rather than '+'.
        un = sp.getString(MainActivity.UID,null);
        pw = sp.getString(MainActivity.UPW,null);
        try {
            un = URLEncoder.encode(un, "UTF-8").replace("+", "%20");
            pw = URLEncoder.encode(pw, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e1) {
            Log.i("QuaveVel",e1.toString());
        }
        switch (type){
            case OPERATOR:
                jsonString=key[1];
                url_local=MainActivity.url+key[0]+un+"/"+pw;
                break;
            case RECHARGE: {
                boolean iCheck=false;
                try {
                    // The amount passes only if it parses as an int, Mobile.verifyInput returns
                    // non-zero for it, and it is digits only. "abc" or a value past the int range
                    // throws NumberFormatException and is caught below. "-5" parses but fails
                    // either verifyInput or the digit pattern. Every rejection returns before any
                    // dialog is shown.
                    if((Mobile.verifyInput(Integer.parseInt(amount))!=0)&&(amount.matches("\\d+"))&&(amount.matches("[0-9]+"))&&amount.length()>0){
                        iCheck=true;
                    }
                    if(!iCheck) {
                        Toast.makeText(getApplicationContext(), "Please Enter Valid Amount", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Log.i("QuaveVel","checkxxxxxx  "+Mobile.verifyInput(Integer.parseInt(amount))+amount.matches("\\d+")+amount.matches("[0-9]+"));
                } catch (NumberFormatException e1) {
                    Log.i("QuaveVel",e1.toString());
                    Toast.makeText(getApplicationContext(), "Please Enter Valid Amount", Toast.LENGTH_SHORT).show();
                    return;
                }
                jsonString=key[3];
                // Only un and pw are encoded; the operator code, card number, amount and mobile
                // number go into the path as typed.
                url_local=MainActivity.url+key[2]+un+"/"+pw+"/"+TransType+"/"+userTrackId+"/"+Operator_Id+"/"+datacardNo+"/"+amount+"/"+MobileNo1;
            }
            break;
        }
        /* Progress Dialog */
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please Wait...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.show();
        // The anonymous listener needs an effectively final copy of the chosen key.
        final String finalJsonString = jsonString;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url_local, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The captured request type picks the parser, so each reply is read with
                        // the key that matches its URL.
                        switch (type){
                            case OPERATOR: parseJsonOperator(response, finalJsonString); break;
                            case RECHARGE: parseJsonRecharge(response, finalJsonString); break;
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("QuaveVel", error.toString());
                // On a network error the progress dialog is dismissed here, since no parser runs.
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "NETWORK ERROR", Toast.LENGTH_SHORT).show();
            }
        });
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this.getApplicationContext());
        }
        requestQueue.add(jsonObjReq);
    }
    private void parseJsonOperator(JSONObject response, String jsonKey) {
        try {
            if (jsonKey != null) {
                dialog.dismiss();
                JSONArray jsa = new JSONArray(response.getString(jsonKey));
                String operatorDescritpion, responseStatus, operatorCode;
                for (int k = 0; k < jsa.length(); k++) {
                    JSONObject jsonObj = new JSONObject(jsa.getString(k));
                    // Only rows whose RechargeType is exactly "DATACARD" are used. Each one is
                    // appended to both lists in the same step, which keeps their indexes aligned.
                    if (jsonObj.getString("RechargeType").equals("DATACARD")) {
                        operatorDescritpion = jsonObj.getString("OperatorDescritpion");
                        responseStatus = jsonObj.getString("ResponseStatus");
                        operatorCode = jsonObj.getString("OperatorCode");
                        operatorname.add(operatorDescritpion);
                        operator_code.add(operatorCode);
                        // A new adapter over operatorname is set for each kept row with a
                        // non-empty ResponseStatus, so the spinner shows the list as filled so
                        // far. If no row qualifies, the spinner keeps no adapter.
                        if (!responseStatus.equals("")) {
                            ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, operatorname);
                            operator.setAdapter(adapter);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.i("QuaveVel", e.toString());
            Toast.makeText(getApplicationContext(), "INVALID RESPONSE", Toast.LENGTH_SHORT).show();
        }
    }
    private void parseJsonRecharge(JSONObject response, String jsonKey) {
        try {
            if (jsonKey != null) {
                dialog.dismiss();
                JSONArray jsa = new JSONArray(response.getString(jsonKey));
                String operatorDescritpion, responseStatus, referenceNumber, operatorTransactionId, mobileNumber, amount, rechargeDateTime, rs = "";
                for (int k = 0; k < jsa.length(); k++) {
                    JSONObject jsonObj = new JSONObject(jsa.getString(k));
                    operatorDescritpion = jsonObj.getString("OperatorDescritpion");
                    responseStatus = jsonObj.getString("ResponseStatus");
                    referenceNumber = jsonObj.getString("ReferenceNumber");
                    operatorTransactionId = jsonObj.getString("OperatorTransactionId");
                    mobileNumber = jsonObj.getString("MobileNumber");
                    amount = jsonObj.getString("Amount");
                    rechargeDateTime = jsonObj.getString("RechargeDateTime");
                    // Each reply element adds one block of labelled lines ending in a dotted
                    // separator, and the "Datacard Number" label shows the MobileNumber field.
                    String First = "Datacard Number : " + mobileNumber + "\n" + "Amount : " + amount + "\n" + "Operator : " + operatorDescritpion + "\n" + "Recharge DateTime : " + rechargeDateTime + "\n" + "Reference Number : " + referenceNumber + "\n" + "Response Status : " + responseStatus + "\n" + "Operator Descritpion : " + operatorDescritpion + "\n" + "....................................................\n\n";
                    rs += "" + First;
                }
                // DisplayRecharge opens even for an empty array, with an empty "rs" extra.
                Intent i = new Intent(this, DisplayRecharge.class);
                i.putExtra("rs", rs);
                startActivity(i);
            }
        } catch (Exception e) {
            Log.i("QuaveVel", e.toString());
            Toast.makeText(getApplicationContext(), "INVALID RESPONSE", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Implemented in a native library; its result supplies both URL paths and both reply keys for
     * callVolley.
     */
    public native String dataCard();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so requests still queued are not processed
        // after the screen is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
