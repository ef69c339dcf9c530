/*
 * Shows a paged list of refund records fetched from a server for the logged-in user. onCreate
 * reads the stored login and password and loads page 1 with page size 10. The Previous, Next and
 * heading taps change the page state held in pageNumInt, pageNum and spinnerItemPageSize, then
 * call callVolley again. callVolley builds a GET URL from the native refundAmount() string and
 * queues it on a Volley queue created on first use. parseJson then turns the named JSON array in
 * the reply into one text block in tv. Each load is skipped, with no message, when
 * ConnectivityReceiver reports no connection.
 */
package com.quavevel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

public class RefundedAmount extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener ,AdapterView.OnItemClickListener {

    Button support, logout,home, next, prev;
    Button submit,cancel,refund;
    Spinner spinnerSize;
    TextView tvHeading,tv2;
    TextView tv1 , tv;
    /**
     * Current page, starting at 1. The Previous handler keeps it at 1 or more, and pageNum holds
     * the same value as a string for the URL.
     */
    int pageNumInt = 1;
    /**
     * Parts split from the native string on each load. Index 0 is the URL path prefix and index 1
     * is the name of the response field that holds the records.
     */
    String []key;
    String un,pw;
    ProgressDialog dialog;
    RequestQueue requestQueue;
    String spinnerItemPageSize;
    SharedPreferences sp;
    /**
     * Page sizes offered in the spinner. Index 0 ("10") is also the size used at start and after a
     * heading tap.
     */
    String[] spinnerValues = new String[]{"10","20","30","40","50"};
    ArrayAdapter<String> adSpinner;
    String pageNum = String.valueOf(pageNumInt);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refund_amount);

        // The stored login and password are placed in every request URL. Both stay null if nothing
        // was stored under those keys.
        sp = getSharedPreferences(MainActivity.PREFS, MODE_PRIVATE);
        un = sp.getString(MainActivity.UID, null);
        pw = sp.getString(MainActivity.UPW, null);

        String cust_name = sp.getString(MainActivity.UNAME, null);

        next = (Button) findViewById(R.id.btnNext);
        prev = (Button) findViewById(R.id.btnPrevious);
        home = (Button) findViewById(R.id.btnHome);
        support = (Button) findViewById(R.id.btnSupport);
        logout = (Button) findViewById(R.id.btnLogOut);
        tv1 = (TextView) findViewById(R.id.textUserName);
        tvHeading = (TextView) findViewById(R.id.tvHeading);

        next.setOnClickListener(this);
        prev.setOnClickListener(this);
        home.setOnClickListener(this);
        support.setOnClickListener(this);
        logout.setOnClickListener(this);
        tvHeading.setOnClickListener(this);

        tv1.setText(cust_name+"");
        tv = (TextView) findViewById(R.id.first);
        tv2 = (TextView) findViewById(R.id.pageDetail);
        spinnerSize = (Spinner) findViewById(R.id.spinnerSize);


        spinnerSize.setOnItemSelectedListener(this);

        adSpinner = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, spinnerValues);

        spinnerSize.setAdapter(adSpinner);

        // This label reads "Page no : 1" only until callVolley overwrites it with both the page
        // and the size.
        tv2.setText("Page no : "+pageNumInt);

        pageNumInt = 1;

        pageNum = String.valueOf(pageNumInt);
        spinnerItemPageSize = "10";

        // Without a connection, nothing is loaded and tv stays empty.
        if (ConnectivityReceiver.isConnected(this))
            callVolley(un,pw,pageNum,spinnerItemPageSize);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            // Home opens only when connected. Otherwise the tap does nothing.
            case R.id.btnHome:
                if (ConnectivityReceiver.isConnected(RefundedAmount.this)) {
                    Intent ih = new Intent(this, Home.class);
                    startActivity(ih);
                }
                break;
            case R.id.btnSupport:
                Intent is = new Intent(this, Support.class);
                startActivity(is);
                break;

            // Only the id and name entries are blanked. The stored login and password keys are
            // left as they are. Finishing this activity keeps it off the back stack behind
            // MainActivity.
            case R.id.btnLogOut:
                String logout = "";
                sp.edit().putString(MainActivity.CID, logout).apply();
                sp.edit().putString(MainActivity.UNAME, logout).apply();

                Intent il = new Intent(this, MainActivity.class);
                startActivity(il);
                finish();
                break;

            // A heading tap works as a reset: page 1, size 10, the spinner moved back to its first
            // item, then a reload.
            case R.id.tvHeading:
                pageNumInt=1;
                pageNum=String.valueOf(pageNumInt);
                spinnerItemPageSize="10";
                spinnerSize.setSelection(0);
                if (ConnectivityReceiver.isConnected(this))
                    callVolley(un,pw,pageNum,spinnerItemPageSize);
                break;

            // The page is decremented first and restored if it drops below 1. For example, page 1
            // becomes 0, goes back to 1, and shows the toast with no request. Page 3 becomes 2 and
            // reloads.
            case R.id.btnPrevious:
                pageNumInt--;
                if (pageNumInt<1){
                    pageNumInt++;
                    Toast.makeText(getApplicationContext()," Already at First Page ",Toast.LENGTH_SHORT).show();
                }else {
                    pageNum=String.valueOf(pageNumInt);
                    if (ConnectivityReceiver.isConnected(RefundedAmount.this))
                        callVolley(un,pw,pageNum,spinnerItemPageSize);
                }
                break;

            // Unlike Previous, nothing caps the page number here, so each tap requests the next
            // page.
            case R.id.btnNext:
                pageNumInt++;
                pageNum=String.valueOf(pageNumInt);

                    if (ConnectivityReceiver.isConnected(RefundedAmount.this))
                        callVolley(un,pw,pageNum,spinnerItemPageSize);
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // This only stores the chosen size. It takes effect on the next load from Previous, Next
        // or onCreate; the heading tap resets it to "10".
        spinnerItemPageSize = parent.getItemAtPosition(position).toString();
        // Position 0 shows no toast, so the spinner's initial selection of "10" stays silent.
        if (position>0) {
            Toast.makeText(RefundedAmount.this, spinnerItemPageSize, Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void callVolley(String un, String pw, String pageNum, String pageSize) {
        // The native string is split on MainActivity.mark() and needs at least two parts, or
        // key[1] throws.
        key = refundAmount().split(MainActivity.mark());
        tv2.setText("Page no : "+pageNum+", Page Size : "+pageSize);

        // This plain URL is a fallback that stays in use only if UTF-8 encoding throws.
        String jsonString = key[1];
        String url_local = key[0] + un + "/" + pw + "/" + pageNum + "/" + pageSize;

        try {
            // URLEncoder turns spaces into "+", which is then replaced with "%20" for path
            // segments. For example, "ab c" becomes "ab+c" and then "ab%20c". A literal "+" is
            // first encoded as "%2B", so the replace leaves it alone. Page and size are digits and
            // are not encoded.
            url_local = key[0] + URLEncoder.encode(un, "UTF-8").replace("+", "%20") + "/" + URLEncoder.encode(pw, "UTF-8").replace("+", "%20") + "/" + pageNum + "/" + pageSize;
        } catch (UnsupportedEncodingException e1) {
            Log.i("QuaveVel", e1.toString());
        }

        url_local= MainActivity.url + url_local;

        // Each call creates a new dialog. It is closed by parseJson or by the error listener, and
        // the user can cancel it with Back.
        dialog = new ProgressDialog(RefundedAmount.this);
        dialog.setMessage("Please Wait...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.show();

        JsonObjectRequest jsonObjReq =
                new JsonObjectRequest(Request.Method.GET, url_local, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // jsonString is key[1], the field name whose value holds the records.
                        parseJson(response,jsonString);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {

                        Log.e("QuaveVel", e.toString());
                        dialog.dismiss();
                        // Clearing tv keeps the previous page's records from showing after a
                        // failed load.
                        tv.setText("");
                        Toast.makeText(getApplicationContext(), "NETWORK ERROR", Toast.LENGTH_SHORT).show();
                    }
                });

        // One queue is created lazily and reused for every later page request.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        requestQueue.add(jsonObjReq);

    }

    // builds one text block from all refund records in the response
    private void parseJson(JSONObject response, String str) {
        // The dialog is dismissed before parsing, so it closes even when the reply turns out to be
        // invalid.
        if (str!=null){
            try {
                dialog.dismiss();

                // getString returns the field as text whether it holds an array or a string
                // containing one, and new JSONArray parses either form. A missing field throws and
                // ends in the catch below.
                JSONArray jsa = new JSONArray(response.getString(str));
                String rs = "";
                for (int k = 0; k < jsa.length(); k++) {
                    JSONObject jsonObj = new JSONObject(jsa.getString(k));
                    // Every key here must exist in every record. One missing key throws, and the
                    // whole page is replaced by an empty view and an INVALID RESPONSE toast.
                    String referenceNumber = jsonObj.getString("ReferenceNumber");
                    String responseStatus = jsonObj.getString("ResponseStatus");
                    String TransferStatus = jsonObj.getString("TransferStatus");
                    String UserTrackId = jsonObj.getString("UserTrackId");
                    String operatorDescritpion = jsonObj.getString("OperatorDescritpion");
                    String mobileNumber = jsonObj.getString("MobileNumber");
                    String amount = jsonObj.getString("Amount");
                    String OpeningBalance = jsonObj.getString("OpeningBalance");
                    String ClosingBalance = jsonObj.getString("ClosingBalance");
                    String ChargeAmount = jsonObj.getString("ChargeAmount");
                    String rechargeDateTime = jsonObj.getString("RechargeDateTime");

                    String First =   "ReferenceNumber : "+referenceNumber + "\n"+
                            "Response Status : "+responseStatus + "\n" +
                            "Transfer Status : "+TransferStatus + "\n" +
                            "User Track Id : "+UserTrackId + "\n" +
                            "OperatorDescritpion : "+operatorDescritpion + "\n" +
                            "Mobile Number : "+mobileNumber + "\n" +
                            "Amount : "+amount + "\n" +
                            "Opening Balance : "+OpeningBalance + "\n"+
                            "ClosingBalance : "+ClosingBalance + "\n" +
                            "Charge Amount : "+ChargeAmount + "\n" +
                            "RechargeDateTime : "+rechargeDateTime + "\n" +
                            ".............................................." + "\n" + "\n";
                    rs += First;
                }

                // An empty array leaves rs as "", which clears the view.
                tv.setText(""+rs);

            } catch (Exception e) {
                Log.i("QuaveVel",e.toString());
                tv.setText("");
                Toast.makeText(getApplicationContext(), "INVALID RESPONSE", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Native method whose result holds the URL prefix and the field name, separated by
     * MainActivity.mark().
     */
    public native String refundAmount();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so queued page requests are not processed
        // after the screen is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
