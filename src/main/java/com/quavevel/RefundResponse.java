/*
 * Shows a paged history of refund records for the signed-in user, fetched from a remote service.
 * Credentials come from the preferences file named by MainActivity.PREFS. callVolley builds a GET
 * URL from MainActivity.url, the first segment of the native refundResponse() string, the
 * URL-encoded credentials, the page number and the page size. parseJson then renders the records
 * found under a field named by the second segment. Previous and Next change pageNumInt and fetch
 * again, and the spinner only records a new page size for the next fetch. Tapping the heading
 * resets to page 1 with size 10 and fetches.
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

public class RefundResponse extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener,
AdapterView.OnItemClickListener {
    TextView tv,tv1,tv2,tvHeading;
    Button submit,cancel,home,support,logout,refund,prev,next;
    SharedPreferences sp;
    String un,pw;
    Spinner spinnerSize;

    /**
     * pageNumInt is the page most recently requested and pageNum is its string form. pageNum must
     * be updated with it before every fetch, because callVolley is passed the string.
     */
    int  pageNumInt = 1;
    String pageNum = String.valueOf(pageNumInt);
    /**
     * Page size as sent in the URL, taken from the spinner selection.
     */
    String spinnerItemPageSize;

    ArrayAdapter<String> adSpinner;

    ProgressDialog dialog;
    RequestQueue requestQueue;


    /**
     * callVolley splits this on MainActivity.mark(): segment 0 is the URL path prefix and segment
     * 1 names the response field that holds the record array.
     */
    public native String refundResponse();



    String[] key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refund_response);

        sp = getSharedPreferences(MainActivity.PREFS, Context.MODE_PRIVATE);
        un = sp.getString(MainActivity.UID, null);
        pw = sp.getString(MainActivity.UPW, null);
        String cust_name = sp.getString(MainActivity.UNAME, null);

        next =(Button)findViewById(R.id.btnNext);
        prev =(Button)findViewById(R.id.btnPrevious);
        home=(Button)findViewById(R.id.btnHome);
        support=(Button)findViewById(R.id.btnSupport);
        logout=(Button)findViewById(R.id.btnLogOut);
        tv1=(TextView)findViewById(R.id.textUserName);
        tvHeading=(TextView)findViewById(R.id.tvHeading);

        next.setOnClickListener(this);
        prev.setOnClickListener(this);
        home.setOnClickListener(this);
        support.setOnClickListener(this);
        logout.setOnClickListener(this);
        tvHeading.setOnClickListener(this);




        tv1.setText(""+cust_name);

        tv=(TextView)findViewById(R.id.first);
        tv2=(TextView)findViewById(R.id.pageDetail);

        /** Spinner Number For Selection Start **/
        spinnerSize=(Spinner)findViewById(R.id.spinnerSize);
        spinnerSize.setOnItemSelectedListener(this);

        // Backed by spinnerValues, where position 0 is "10", the default size set below.
        adSpinner=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,spinnerValues);

        spinnerSize.setAdapter(adSpinner);
        /** Spinner Number For Selection End **/



        tv2.setText("Page no : "+pageNumInt);

        pageNumInt=1;
        pageNum=String.valueOf(pageNumInt);
        // Set here so the first request has a size even before any spinner callback runs.
        spinnerItemPageSize="10";


        if (ConnectivityReceiver.isConnected(RefundResponse.this)) { //user internet connectivity check
            callVolley(un, pw,pageNum,spinnerItemPageSize);
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.btnHome: {

                if (ConnectivityReceiver.isConnected(RefundResponse.this)) { //user internet connectivity check

                    Intent ih = new Intent(RefundResponse.this, Home.class);
                    startActivity(ih);
                }
                break;
            }
            case R.id.btnSupport: {

                Intent is = new Intent(RefundResponse.this, Support.class);
                startActivity(is);
                break;
            }


            case R.id.btnLogOut: {

                String logout = "";
                //clear the saved customer id and name
                sp.edit().putString(MainActivity.CID, logout).apply();
                sp.edit().putString(MainActivity.UNAME, logout).apply();


                Intent il = new Intent(RefundResponse.this, MainActivity.class);
                startActivity(il);
                finish();
                break;
            }
            case R.id.tvHeading: {


                // Resets the page and size and moves the spinner back to "10", so the spinner
                // matches what is sent.
                pageNumInt=1;
                pageNum=String.valueOf(pageNumInt);
                spinnerItemPageSize="10";
                spinnerSize.setSelection(0);

                if (ConnectivityReceiver.isConnected(RefundResponse.this)) { //user internet connectivity check
                    callVolley(un, pw,pageNum,spinnerItemPageSize);
                }
                break;
            }

            case R.id.btnPrevious: {

                // Decrements first and undoes it if the result drops below 1. From page 1 it
                // becomes 0, goes back to 1, and no request is sent; from page 3 it becomes 2 and
                // page 2 is fetched.
                pageNumInt--;


                if(pageNumInt<1)
                {
                    pageNumInt++;
                    Toast.makeText(getApplicationContext(), " Already at First Page ", Toast.LENGTH_SHORT).show();

                }
                else
                {
                    pageNum=String.valueOf(pageNumInt);

                    if (ConnectivityReceiver.isConnected(RefundResponse.this)) { //user internet connectivity check
                        callVolley(un, pw,pageNum,spinnerItemPageSize);
                    }

                }

                break;
            }

            case R.id.btnNext: {

                // No page count is known here. A reply with an empty array shows an empty record
                // list.
                pageNumInt++;
                pageNum=String.valueOf(pageNumInt);

                if (ConnectivityReceiver.isConnected(RefundResponse.this)) { //user internet connectivity check
                    callVolley(un, pw,pageNum,spinnerItemPageSize);
                }
                break;
            }

        }

    }


    //spinner number selection
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


        // Only records the size; no request is sent until a page button or the heading starts one.
        spinnerItemPageSize=parent.getItemAtPosition(position).toString();




        // No toast for position 0, the default size.
        if(position>0)
        Toast.makeText(this,spinnerItemPageSize,Toast.LENGTH_SHORT).show();


    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    private void callVolley(String un, String pw, String pageNum, String pageSize) {
        key = refundResponse().split(MainActivity.mark());

        // The label is set before the request, so it shows the requested page even if the request
        // fails.
        tv2.setText("Page no : "+pageNum+", Page Size : "+pageSize);

        String jsonString = key[1];
        // Unencoded form kept as the fallback in case encoding throws below.
        String url_local = key[0]+un+"/"+pw+"/"+pageNum+"/"+pageSize;

        try {
            // Spaces become %20 instead of '+' because the credentials are path segments. Page 2
            // with size 20 gives key[0] + user + "/" + password + "/2/20".
            url_local = key[0] + URLEncoder.encode(un, "UTF-8").replace("+", "%20") + "/" + URLEncoder.encode(pw, "UTF-8").replace("+", "%20") + "/" + pageNum + "/" + pageSize;

        } catch (UnsupportedEncodingException e1) {
            Log.i("QuaveVel", e1.toString());
        }

        // The base URL is added last, so it applies to both the encoded and the fallback form.
        url_local =MainActivity.url + url_local;


        // A new dialog is created for each fetch and the field then points to it. The callbacks
        // dismiss whichever one the field holds.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please Wait...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.show();



        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.GET, url_local, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // jsonString is assigned once, so it is effectively final and can be
                        // captured directly.
                        parseJson(response, jsonString);


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("QuaveVel", error.toString());
                dialog.dismiss();
                // Clears the previous page so old records do not appear under the new page label.
                tv.setText("");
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
     * Each array element is a JSON object string with six fields, rendered as labelled lines
     * followed by a dotted separator. The text is replaced rather than appended, so only the
     * current page is shown. An empty array leaves the view empty, and a missing field or
     * malformed JSON clears the view and shows a toast.
     */
    private void parseJson(JSONObject response,String jsonKey) {


        if(jsonKey != null ) {
            try {
                dialog.dismiss();
                JSONArray jsa = new JSONArray(response.getString(jsonKey));
                String rs="";


                for (int k = 0; k <jsa.length() ; k++) {
                    JSONObject jsonObj = new JSONObject(jsa.getString(k));

                    String referenceUserId	= jsonObj.getString("ReferenceUserId");
                    String amount	= jsonObj.getString("Amount");
                    String openingBalance	= jsonObj.getString("OpeningBalance");
                    String closingBalance	= jsonObj.getString("ClosingBalance");
                    String status	= jsonObj.getString("Status");
                    String dateTime	= jsonObj.getString("RCDateTime");





                    String First	="Reference User Id : "+	referenceUserId+"\nOpening Balance : "+openingBalance+"\nAmount : "+amount+"\nClosing Balance : "+closingBalance+"\nStatus : "+status+"\nDate Time : "+dateTime+"\n................................................\n\n";

                    rs=rs+First;

                }

                tv.setText(""+rs);
            }
            catch (Exception e)
            {

                Log.i("QuaveVel", e.toString());
                tv.setText("");
                Toast.makeText(getApplicationContext(), "INVALID RESPONSE", Toast.LENGTH_SHORT).show();

            }
        }
    }




    String [] spinnerValues= {		"10",
            "20",
            "30",
            "40",
            "50"

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatch threads; the queue exists only if a fetch was made.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
