/*
 * Runs the screen where a logged-in customer asks for a new account top-up. At start it reads the
 * session from shared preferences and fetches the list of deposit banks into the second spinner.
 * The mode spinner shows or hides the entry fields, and the submit button stores the trimmed field
 * texts in fields. response then checks them for the chosen mode, and callVolley builds a GET URL
 * from them and the spinner selections, shows a progress dialog and queues the request. The parser
 * then fills the bank list or shows the top-up result and clears the fields.
 */
package com.quavevel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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

public class TopUpNew extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    // Declaration
    SharedPreferences sp;
    TextView tv, tv1, tvResult;
    Button home, support, logout, btnSubmit, btnClear;
    Spinner spinnerPMode, spinnerDeposited;
    /**
     * un holds the UID preference and uid holds the CID preference: the bank-list URL ends with
     * uid, while the top-up URL starts with un.
     */
    String un, uid, pw, emptyPlaceholder;
    EditText etAmount, etAcName, etBankName, etBranchName, etChequeNo, etChequeDate, etTransactionNo, etMsg;
    ArrayAdapter<String> ad;
    /**
     * Filled by callVolley from the native string split on MainActivity.mark(): index 0 and 2 are
     * URL parts, and index 1 and 3 are JSON keys.
     */
    String[] key;
    ProgressDialog dialog;
    RequestQueue requestQueue;
    ArrayList<String> alBankDetails;

    /**
     * Request types passed to callVolley and captured by its response listener to choose the
     * parser.
     */
    private final byte BANKDETAILS = 0;
    private final byte TOPUP = 1;

    String spinnerItemDeposited;
    String spinnerItemPMode;

    // INITIALIZING THE VALUES //
    String amount = "''";
    /**
     * Each value starts as the two-quote placeholder that onClick puts in for empty input, so
     * response and callVolley test against it.
     */
    String acName = "''";
    String bankName = "''";
    String branchName = "''";
    String chequeNo = "''";
    String chequeDate = "''";
    String msg = "''";
    String transactionNo = "''";

    /**
     * Index 0 is a prompt that response rejects; onItemSelected toasts only for later indexes.
     */
    String[] spinnerValues = new String[]{"Select TopUp Mode", "Cheque", "Cash", "Online Transaction"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_up_new);

        // GETTING SESSION VALUES
        sp = getSharedPreferences(MainActivity.PREFS, Context.MODE_PRIVATE);
        un = sp.getString(MainActivity.UID, null);
        uid = sp.getString(MainActivity.CID, null);
        pw = sp.getString(MainActivity.UPW, null);
        String cust_name = sp.getString(MainActivity.UNAME, null);

        home = (Button) findViewById(R.id.btnHome);
        support = (Button) findViewById(R.id.btnSupport);
        logout = (Button) findViewById(R.id.btnLogOut);
        btnSubmit = (Button) findViewById(R.id.btnSubmitTopUp);
        btnClear = (Button) findViewById(R.id.btnClear);
        tv1 = (TextView) findViewById(R.id.textUserName);
        tvResult = (TextView) findViewById(R.id.tvResult);
        // Stays hidden until parseJsonTopUp has a result to show.
        tvResult.setVisibility(View.GONE);

        etAmount = (EditText) findViewById(R.id.etAmount);
        etAcName = (EditText) findViewById(R.id.etAcName);
        etBankName = (EditText) findViewById(R.id.etBankName);
        etBranchName = (EditText) findViewById(R.id.etBranchName);
        etChequeNo = (EditText) findViewById(R.id.etChequeNo);
        etChequeDate = (EditText) findViewById(R.id.etChequeDate);
        etTransactionNo = (EditText) findViewById(R.id.etTransactionNo);
        etMsg = (EditText) findViewById(R.id.etMsg);

        home.setOnClickListener(this);
        support.setOnClickListener(this);
        logout.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnClear.setOnClickListener(this);

        // Concatenating with "" turns a missing name (null) into the text "null".
        tv1.setText("" + cust_name);

        // spinners setup
        spinnerPMode = (Spinner) findViewById(R.id.spinnerPMode);
        ad = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, spinnerValues);
        spinnerPMode.setAdapter(ad);
        spinnerPMode.setOnItemSelectedListener(this);

        spinnerDeposited = (Spinner) findViewById(R.id.spinnerDeposited);
        // The prompt stays at index 0, and parseJsonBanks appends the banks after it.
        alBankDetails = new ArrayList<String>();
        String select = "Select Your Bank";
        alBankDetails.add(select);
        spinnerDeposited.setOnItemSelectedListener(this);

        // Volley delivers the response later on the main thread, so the adapter attached below is
        // in place when parseJsonBanks notifies it.
        callVolley(BANKDETAILS);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, android.R.id.text1, alBankDetails);

        // attaching data adapter to spinner
        spinnerDeposited.setAdapter(adapter);


    }

    /**
     * Its result is split in callVolley to get the URL parts and JSON keys.
     */
    public native String topUpNew();

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.btnHome:
                // Without a connection the tap does nothing and shows no message.
                if(ConnectivityReceiver.isConnected(this)) {
                    i = new Intent(this, Home.class);
                    startActivity(i);
                }
                break;
            case R.id.btnSupport:
                i = new Intent(this, Support.class);
                startActivity(i);
                break;
            case R.id.btnLogOut:
                // Logging out blanks only CID and UNAME; UID and UPW stay stored.
                String logout = "";
                sp.edit().putString(MainActivity.CID, logout).apply();
                sp.edit().putString(MainActivity.UNAME, logout).apply();
                i = new Intent(this, MainActivity.class);
                startActivity(i);
                finish();
                break;
            case R.id.btnClear:
                clearAllEt();
                break;
            case R.id.btnSubmitTopUp:
                // Every field is trimmed except the message, which is read as typed.
                amount = etAmount.getText().toString().trim();
                acName = etAcName.getText().toString().trim();
                bankName = etBankName.getText().toString().trim();
                branchName = etBranchName.getText().toString().trim();
                chequeNo = etChequeNo.getText().toString().trim();
                chequeDate = etChequeDate.getText().toString().trim();
                transactionNo = etTransactionNo.getText().toString().trim();
                msg = etMsg.getText().toString();
                // Set here before response runs, because response compares each value with it.
                emptyPlaceholder = "''";

                // Example: "  " trims to "", so amount becomes '' and response asks for an amount.
                if (amount == null || amount == "" || amount.isEmpty())
                    amount = emptyPlaceholder;
                if (acName == null || acName == "" || acName.isEmpty())
                    acName = emptyPlaceholder;
                if (bankName == null || bankName == "" || bankName.isEmpty())
                    bankName = emptyPlaceholder;
                if (branchName == null || branchName == "" || branchName.isEmpty())
                    branchName = emptyPlaceholder;
                if (chequeNo == null || chequeNo == "" || chequeNo.isEmpty())
                    chequeNo = emptyPlaceholder;
                if (chequeDate == null || chequeDate == "" || chequeDate.isEmpty())
                    chequeDate = emptyPlaceholder;
                if (transactionNo == null || transactionNo == "" || transactionNo.isEmpty())
                    transactionNo = emptyPlaceholder;
                if (msg == null || msg.isEmpty())
                    msg = emptyPlaceholder;

                // Offline, the submit is silently dropped.
                if(ConnectivityReceiver.isConnected(this))
                    response(uid,amount,acName,bankName,branchName,chequeNo,chequeDate,transactionNo,msg);
                break;
        }
    }

    /**
     * Always returns 0, so its only effects are a toast or callVolley(TOPUP). Checks run in order:
     * amount, bank, mode, branch for Cash, then the fields the chosen mode needs, and the first
     * failure shows its toast.
     */
    private int response(String un, String amount, String acName, String bankName,String branchName, String chequeNo, String chequeDate,String transactionNo, String msg) {

        int iCheck = 0;

        if (amount.equals(emptyPlaceholder)) {
            Toast.makeText(getApplicationContext(), "Please Enter Amount", Toast.LENGTH_SHORT).show();
        } else if (spinnerItemDeposited.equals("Select Your Bank")) {
            Toast.makeText(getApplicationContext(), "Please Select Bank Name", Toast.LENGTH_SHORT).show();
        } else if (spinnerItemPMode.equals("Select TopUp Mode")) {
            Toast.makeText(getApplicationContext(), "Please Select TopUp Mode", Toast.LENGTH_SHORT).show();
        } else if (spinnerItemPMode.equals("Cash") && branchName.equals(emptyPlaceholder)) {
            Toast.makeText(getApplicationContext(), "Please Enter Branch Name", Toast.LENGTH_SHORT).show();
        } else {
            // Online Transaction needs account name, bank name and transaction number; Cheque
            // below needs account name, bank name, cheque number and cheque date.
            if (spinnerItemPMode.equals("Online Transaction")) {
                if (acName.equals(emptyPlaceholder)) {
                    Toast.makeText(getApplicationContext(), "Please Enter Account Name", Toast.LENGTH_SHORT).show();
                    return 0;
                }
                if (bankName.equals(emptyPlaceholder)) {
                    Toast.makeText(getApplicationContext(), "Please Enter Bank Name", Toast.LENGTH_SHORT).show();
                    return 0;
                }
                if (transactionNo.equals(emptyPlaceholder)) {
                    Toast.makeText(getApplicationContext(), "Please Enter Transaction Number", Toast.LENGTH_SHORT).show();
                    return 0;
                }
            }
            if (spinnerItemPMode.equals("Cheque")) {
                if (acName.equals(emptyPlaceholder)) {
                    Toast.makeText(getApplicationContext(), "Please Enter Account Name", Toast.LENGTH_SHORT).show();
                    return 0;
                }
                if (bankName.equals(emptyPlaceholder)) {
                    Toast.makeText(getApplicationContext(), "Please Enter Bank Name", Toast.LENGTH_SHORT).show();
                    return 0;
                }
                if (chequeNo.equals(emptyPlaceholder)) {
                    Toast.makeText(getApplicationContext(), "Please Enter Cheque Number", Toast.LENGTH_SHORT).show();
                    return 0;
                }
                if (chequeDate.equals(emptyPlaceholder)) {
                    Toast.makeText(getApplicationContext(), "Please Enter Cheque Date", Toast.LENGTH_SHORT).show();
                    return 0;
                }
            }

            // Reached once the mode checks pass; whether the amount is numeric is checked later,
            // inside callVolley.
            if (iCheck == 0)
                callVolley(TOPUP);
        }

        return 0;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
        // Both spinners share this listener and are told apart by view id.
        switch (adapterView.getId()) {
            case R.id.spinnerPMode:
                // Stores the selected text, which response checks and callVolley sends as a URL
                // segment.
                spinnerItemPMode = adapterView.getItemAtPosition(i).toString();
                if (i > 0)
                    Toast.makeText(this, spinnerItemPMode, Toast.LENGTH_SHORT).show();

                // Example: picking Cash hides all optional fields except branch name; Online
                // Transaction shows account name, bank name and transaction number.
                if (spinnerItemPMode == "Cheque" || spinnerItemPMode == "Select TopUp Mode") {
                    etAcName.setVisibility(View.VISIBLE);
                    etBranchName.setVisibility(View.VISIBLE);
                    etChequeNo.setVisibility(View.VISIBLE);
                    etChequeDate.setVisibility(View.VISIBLE);
                    etTransactionNo.setVisibility(View.GONE);
                    etBankName.setVisibility(View.VISIBLE);
                    etBranchName.setVisibility(View.GONE);
                }

                if (spinnerItemPMode == "Cash") {
                    etAcName.setVisibility(View.GONE);
                    etTransactionNo.setVisibility(View.GONE);
                    etChequeDate.setVisibility(View.GONE);
                    etChequeNo.setVisibility(View.GONE);
                    etBankName.setVisibility(View.GONE);
                    etBranchName.setVisibility(View.VISIBLE);
                }

                if (spinnerItemPMode == "Online Transaction") {
                    etChequeDate.setVisibility(View.GONE);
                    etChequeNo.setVisibility(View.GONE);
                    etBranchName.setVisibility(View.GONE);
                    etAcName.setVisibility(View.VISIBLE);
                    etBankName.setVisibility(View.VISIBLE);
                    etTransactionNo.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.spinnerDeposited:
                // Stores the chosen bank text, which goes into the top-up URL as is, encoded.
                spinnerItemDeposited = adapterView.getItemAtPosition(i).toString();
                if (i > 0)
                    Toast.makeText(this, spinnerItemDeposited, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Builds the URL for the given type, shows a progress dialog and queues a GET whose listener
     * sends the JSON to the matching parser. For TOPUP it reads the field values and spinner
     * selections that onClick and onItemSelected stored.
     */
    private void callVolley(final byte type) {
        String url_local = null;
        // Set once in each case, so the anonymous listener below can capture it.
        final String finalJsonString;

        // The native string is split again on every call.
        key = topUpNew().split(MainActivity.mark());

        switch (type) {
            case BANKDETAILS:
                // Bank list: base URL + key[0] + uid, with the array read under key[1].
                finalJsonString = key[1];
                url_local = MainActivity.url + key[0] + uid;
                break;
            case TOPUP:
                // Top-up: the array is read under key[3], and the URL starts with key[2].
                finalJsonString = key[3];
                boolean iCheck = false;

                // The amount must parse as an int. The '' placeholder, "12.5" or "2147483648"
                // throw and return, with a toast, before any dialog or request. "-5" parses but
                // fails the digit pattern, so it returns too.
                try {
                    int amountConvert = Integer.parseInt(amount);

                    // Both patterns accept only ASCII digits. Example: "500" passes them and the
                    // length test, then also needs Mobile.verifyInput(500) to be non-zero.
                    if (Mobile.verifyInput(amountConvert) != 0 && amount.matches("\\d+") && amount.matches("[0-9]+") && amount.length() > 0) {
                        iCheck = true;
                    } else {
                        iCheck = false;
                    }

                    if (!iCheck) {
                        Toast.makeText(getApplicationContext(), "Please Enter Valid Amount", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Log.i("QuaveVel", "checkxxxxxx  " + Mobile.verifyInput(amountConvert) + amount.matches("\\d+") + amount.matches("[0-9]+"));
                } catch (NumberFormatException e) {
                    Log.i("QuaveVel", e.toString());
                    Toast.makeText(getApplicationContext(), "Please Enter Valid Amount", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    // Each segment is encoded on its own, so a typed '/' goes out as %2F and the
                    // separators stay. URLEncoder writes spaces as '+', and the replace turns them
                    // into %20, e.g. "State Bank" -> "State%20Bank". A typed '+' is already %2B, so
                    // the replace leaves it alone.
                    url_local = key[2];
                    // Eleven segments go out in this order, ending with the message. An empty
                    // field goes as '' encoded to %27%27.
                    for (String segment : new String[]{un, amount, spinnerItemDeposited, spinnerItemPMode, acName, branchName, bankName, chequeNo, chequeDate, transactionNo}) {
                        url_local += URLEncoder.encode(segment, "UTF-8").replace("+", "%20") + "/";
                    }
                    url_local += URLEncoder.encode(msg, "UTF-8").replace("+", "%20");
                } catch (UnsupportedEncodingException e) {
                    Log.i("QuaveVel", e.toString());
                }

                // Example: base + key[2] + "u1/500/Bank%20A/Cash/%27%27/..." with the message last
                // and no trailing slash.
                url_local = MainActivity.url + url_local;
                break;
            // callVolley is only called with the two constants above; a null key makes either
            // parser skip the response.
            default:
                finalJsonString = null;
                break;
        }

        // Showing progress dialog before making http request
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please Wait...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.show();

        Log.i("QuaveVel", url_local);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url_local, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // type is the value captured from the enclosing call, so each response goes to the
                // parser for its own request.
                switch (type) {
                    case BANKDETAILS:
                        parseJsonBanks(response, finalJsonString);
                        break;
                    case TOPUP:
                        parseJsonTopUp(response, finalJsonString);
                        break;
                    default:
                        return;
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("QuaveVel", error.toString());
                // On failure the dialog is dismissed and the fields are kept, so the user can
                // resubmit.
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

    /**
     * Reads the value under jsonKey as text and parses it as an array, then parses each element as
     * an object and appends its accountdetails. The dialog is dismissed before parsing, so it
     * closes even when parsing fails. Banks added before a failure stay in the list, but the
     * spinner is not notified.
     */
    private void parseJsonBanks(JSONObject response, String jsonKey) {
        if (jsonKey != null) {
            try {
                dialog.dismiss();
                // Parsing json
                JSONArray jsa = new JSONArray(response.getString(jsonKey));
                for (int k = 0; k < jsa.length(); k++) {
                    JSONObject jsonObj = new JSONObject(jsa.getString(k));
                    String bank = jsonObj.getString("accountdetails");
                    alBankDetails.add(bank);
                }
                ((ArrayAdapter) spinnerDeposited.getAdapter()).notifyDataSetChanged();
            } catch (Exception e) {
                Log.i("QuaveVel", e.toString());
                Toast.makeText(getApplicationContext(), "INVALID RESPONSE", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds one block per array element, e.g. TransactionNumber T1 and RechargeMessage OK give
     * "Transaction Number : T1\nRecharge Message : OK" followed by a dotted line. An empty array
     * shows an empty result and still clears the fields.
     */
    private void parseJsonTopUp(JSONObject response, String jsonKey) {
        if (jsonKey != null) {
            try {
                dialog.dismiss();

                JSONArray jsa = new JSONArray(response.getString(jsonKey));
                String rs = "";
                for (int k = 0; k < jsa.length(); k++) {

                    JSONObject jsonObj = new JSONObject(jsa.getString(k));

                    String TransactionNumber = jsonObj.getString("TransactionNumber");
                    String RechargeMessage = jsonObj.getString("RechargeMessage");

                    String First = "Transaction Number : " + TransactionNumber + "\nRecharge Message : " + RechargeMessage + "\n....................................................\n\n";

                    rs += First;
                }

                tvResult.setVisibility(View.VISIBLE);
                tvResult.setText("" + rs);

                // Cleared only after a good parse; the spinner selections are kept.
                clearAllEt();

            } catch (Exception e) {
                Log.i("QuaveVel", e.toString());
                Toast.makeText(getApplicationContext(), "INVALID RESPONSE", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Clears only the visible texts; the stored values are read again on the next submit, and the
     * spinners keep their selections.
     */
    private void clearAllEt() {

        etAmount.setText("");
        etAcName.setText("");
        etBankName.setText("");
        etBranchName.setText("");
        etChequeNo.setText("");
        etChequeDate.setText("");
        etTransactionNo.setText("");
        etMsg.setText("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers when the activity is destroyed; the queue exists only
        // after a request was made.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
