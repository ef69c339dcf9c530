/*
 * Shows the signed-in user's top-up records one page at a time, fetched as JSON over HTTP.
 * onCreate reads the stored ids and name from shared preferences, wires the buttons and the
 * page-size spinner, and loads page 1 with size 10. Next, Previous and the heading change the
 * shared pageNumInt, pageNum and spinnerItemPageSize state and then call callVolley. callVolley
 * builds the URL from the native topUpView() string, shows a progress dialog and queues a GET
 * request. Its success callback hands the response to parseJson, which dismisses the dialog and
 * writes the formatted records into the main text view.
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

public class TopUpView extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    TextView tv, tv1, tvHeading;
    TextView tv2;
    ProgressDialog dialog;
    RequestQueue requestQueue;
    Button next, prev, home, support, logout;

    Spinner spinnerSize;
    Button submit, cancel;

    String spinnerItemPageSize;

    ArrayAdapter<String> ad;
    /**
     * Index 0 holds "10", the default page size, so selecting position 0 restores that default.
     */
    String[] spinnerValues = {"10", "20", "30", "40", "50"};


    String[] key;
    String pw, uid, un;
    int pageNumInt = 1;
    /**
     * pageNum is the string form of pageNumInt used in the URL, so it is reassigned after every
     * change to pageNumInt.
     */
    String pageNum = String.valueOf(pageNumInt);

    SharedPreferences sp;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topup_view);

        sp = this.getSharedPreferences(MainActivity.PREFS, Context.MODE_PRIVATE);
        // un takes the value stored under UID and uid the value under CID; only uid goes into the
        // request URL.
        un = sp.getString(MainActivity.UID, null);
        pw = sp.getString(MainActivity.UPW, null);
        uid = sp.getString(MainActivity.CID, null);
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

        tv1.setText("" + cust_name);
        tv = (TextView) findViewById(R.id.first);

        tv2 = (TextView) findViewById(R.id.pageDetail);
        spinnerSize = (Spinner) findViewById(R.id.spinnerSize);
        spinnerSize.setOnItemSelectedListener(this);
        ad = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, spinnerValues);
        spinnerSize.setAdapter(ad);

        tv2.setText("Page no : " + pageNumInt);
        pageNumInt = 1;
        pageNum = String.valueOf(pageNumInt);
        // The default size is set here directly because picking an item in the spinner only
        // updates the size and does not refetch.
        spinnerItemPageSize = "10";

        // The first page is requested only when connected; otherwise the list stays empty until a
        // later action fetches it.
        if (ConnectivityReceiver.isConnected(TopUpView.this)) {
            callVolley(un, pw, pageNum, spinnerItemPageSize);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnHome:
                if (ConnectivityReceiver.isConnected(TopUpView.this)) {
                    Intent ih = new Intent(TopUpView.this, Home.class);
                    startActivity(ih);
                }
                break;
            case R.id.btnSupport:
                Intent is = new Intent(TopUpView.this, Support.class);
                startActivity(is);
                break;

            case R.id.btnLogOut:
                String logout = "";
                // Only CID and UNAME are blanked; the UID and UPW entries remain in preferences.
                sp.edit().putString(MainActivity.CID, logout).apply();
                sp.edit().putString(MainActivity.UNAME, logout).apply();

                Intent il = new Intent(TopUpView.this, MainActivity.class);
                startActivity(il);
                // finish() removes this screen, so Back from the login screen does not return to
                // it.
                finish();

                break;
            case R.id.tvHeading:
                // Tapping the heading resets to page 1 with size 10, and the spinner shows 10 again.
                pageNumInt = 1;
                pageNum = String.valueOf(pageNumInt);
                spinnerItemPageSize = "10";
                spinnerSize.setSelection(0);
                if (ConnectivityReceiver.isConnected(TopUpView.this)) {
                    callVolley(un, pw, pageNum, spinnerItemPageSize);
                }
                break;

            case R.id.btnPrevious:

                // Example: on page 1 the value drops to 0, fails the check and is restored to 1
                // with a toast and no request; on page 3 it becomes 2 and page 2 is fetched.
                pageNumInt = pageNumInt - 1;
                if (pageNumInt < 1) {
                    pageNumInt = pageNumInt + 1;
                    Toast.makeText(this.getApplicationContext(), " Already at First Page ", Toast.LENGTH_SHORT).show();
                } else {
                    pageNum = String.valueOf(pageNumInt);
                    if (ConnectivityReceiver.isConnected(TopUpView.this)) {
                        callVolley(un, pw, pageNum, spinnerItemPageSize);
                    }
                }
                break;
            case R.id.btnNext:
                // The page number has no upper limit here, so the server's reply decides what a
                // page past the end shows.
                pageNumInt += 1;
                pageNum = String.valueOf(pageNumInt);
                if (ConnectivityReceiver.isConnected(TopUpView.this)) {
                    callVolley(un, pw, pageNum, spinnerItemPageSize);
                }
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        // The new size is only stored and is used by the next Next, Previous or heading fetch; the
        // current page is not reloaded.
        spinnerItemPageSize = adapterView.getItemAtPosition(i).toString();
        // The toast appears only for sizes other than the first, so choosing "10" shows nothing.
        if (i > 0) {
            Toast.makeText(this, spinnerItemPageSize, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    private void callVolley(String un, String pw, String pageNum, String pageSize) {

        // The native string holds two parts joined by MainActivity.mark(): key[0] is the path
        // prefix and key[1] is the name of the response field that holds the records.
        key = topUpView().split(MainActivity.mark());
        // The label is updated before the request is sent, so it shows the requested page even if
        // the request fails.
        tv2.setText("Page no : " + pageNum + ", Page Size : " + pageSize);
        String finalJsonString = key[1]; // key of the JSON array in the response
        // Example: with pageNum "2" and pageSize "20" the path becomes key[0] + uid + "/2/20", and
        // the server base URL is added in front below.
        String url_local = key[0] + uid + "/" + pageNum + "/" + pageSize;
        try {
            // The id is percent-encoded as one segment, and URLEncoder writes spaces as "+",
            // which become "%20". If encoding throws, the unencoded path is used.
            url_local = key[0] + URLEncoder.encode(uid, "UTF-8").replace("+", "%20") + "/" + pageNum + "/" + pageSize;
        } catch (UnsupportedEncodingException e) {
            Log.i("QuaveVel", e.toString());
        }
        url_local = MainActivity.url + url_local;
        // A new dialog is created on every call; the request queue is created once.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please Wait...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.show();
        Log.i("QuaveVel", url_local);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url_local, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Volley runs this callback on the main thread, so parseJson can update
                        // views directly.
                        parseJson(response, finalJsonString);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("QuaveVel", error.toString());
                // On a network error the dialog is closed and the list is cleared, but the page
                // number already shown in the label is kept.
                dialog.dismiss();
                tv.setText("");
                Toast.makeText(getApplicationContext(), "NETWORK ERROR", Toast.LENGTH_SHORT).show();

            }
        });
        // The queue is created lazily on the first request and reused for every later page, then
        // stopped in onDestroy.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(jsonObjReq);
    }

    /**
     * Any missing field or parse error stops the whole page and clears the list. An empty array
     * clears the list.
     */
    private void parseJson(JSONObject response, String jsonKey)

    {

        // rs starts empty and collects one text block per record in array order.
        String pid, pdisnam, pamount, pdepostd, pmode, pfrmac, pimgnam, paysts, pdate, popbal, pclbal, rs = "";
        String First = "";

        if (jsonKey != null) {

            try {

                // The dialog is dismissed before parsing so it also closes when parsing throws.
                dialog.dismiss();
                // The records are read as a string and parsed again, so a field holding either a
                // JSON array or JSON text in array form both work here.
                JSONArray jsa = new JSONArray(response.getString(jsonKey));

                for (int k = 0; k < jsa.length(); k++) {
                    // Each element is also read as a string and parsed into its own object, so
                    // every element must be an object or a JSON object string.
                    JSONObject jsonObj = new JSONObject(jsa.getString(k));
                    pid = jsonObj.getString("pid");
                    pdisnam = jsonObj.getString("pdisnam");
                    pamount = jsonObj.getString("pamount");
                    pdepostd = jsonObj.getString("pdepostd");
                    pmode = jsonObj.getString("pmode");
                    pfrmac = jsonObj.getString("pfrmac");
                    pimgnam = jsonObj.getString("pimgnam");
                    paysts = jsonObj.getString("paysts");
                    pdate = jsonObj.getString("pdate");
                    popbal = jsonObj.getString("popbal");
                    pclbal = jsonObj.getString("pclbal");

                    // Each block lists the record's fields on separate lines and ends with a
                    // dotted separator and a blank line between records.
                    First = "Id : " + pid + "\n" + "Name : " + pdisnam + "\n" + "Openig Bal : " + popbal + "\n" + "Payment Amount : " + pamount + "\n" + "Pay Mode : " + pmode + "\n" + " Deposited : " + pdepostd + "Closing Bal : " + pclbal + "\n" + "Date : " + pdate + "\n" + "Status : " + paysts + "\n" + "...................................................." + "\n" + "\n";
                    rs = rs + First;
                }

                // The whole text is replaced at once, so the view never shows part of a page.
                tv.setText("" + rs);


            } catch (Exception e) {
                // Any exception while parsing, including a missing response field, lands here and
                // clears the list.
                Log.i("QuaveVel", e.toString());
                tv.setText("");
                Toast.makeText(getApplicationContext(), "INVALID RESPONSE", Toast.LENGTH_SHORT).show();

            }
        }
    }


    /**
     * Implemented in native code; it returns the combined prefix and key string that callVolley
     * splits on every call.
     */
    public native String topUpView();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Stopping the queue ends its dispatching, so requests still waiting are not handled
            // after the activity is gone.
            requestQueue.stop();
        }
    }
}
