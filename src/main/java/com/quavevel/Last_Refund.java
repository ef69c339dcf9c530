/*
 * Shows the stored user's refund records one page at a time. The page number and the page size (10
 * to 50 from a spinner) live in fields. onCreate, a tap on the heading, Previous and Next each
 * call callVolley, which splits a native string into a URL path part and a JSON key, shows a
 * progress dialog and queues a GET. parseJson turns each returned record into a text block and
 * stacks the blocks in one TextView. Choosing a spinner item only stores the size for the next
 * request.
 */
package com.quavevel;

import android.app.ProgressDialog;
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

public class Last_Refund extends AppCompatActivity implements AdapterView.OnItemSelectedListener,View.OnClickListener{
    TextView tv, tv1, tv2,tvHeading;
    /**
     * A 1-based page index that Previous keeps at 1 or above. pageNum is its string form, used in
     * the URL.
     */
    int pageNumInt = 1;
    ArrayAdapter<String> ad;
    String[] spinnerValues = {"10", "20", "30", "40", "50"};
    /**
     * Field initializers run in order, so this is "1" before onCreate.
     */
    String pageNum = String.valueOf(pageNumInt);
    Spinner spinnerSize;
    String spinnerItemPageSize,un,pw;
    ProgressDialog dialog;
    RequestQueue requestQueue;
    Button prev,next,home,logout,support,cancel,submit;
    SharedPreferences sp;
    String[] key;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.last_refund);
        sp = getSharedPreferences(MainActivity.PREFS, 0);
        un=sp.getString(MainActivity.UID,null);
        pw=sp.getString(MainActivity.UPW,null);
        String cust_name = sp.getString(MainActivity.UNAME, null);
        next=findViewById(R.id.btnNext);
        prev=findViewById(R.id.btnPrevious);
        home=findViewById(R.id.btnHome);
        support=findViewById(R.id.btnSupport);
        logout=findViewById(R.id.btnLogOut);
        tv1=findViewById(R.id.textUserName);
        tvHeading=findViewById(R.id.tvHeading);
        next.setOnClickListener(this);
        prev.setOnClickListener(this);
        home.setOnClickListener(this);
        support.setOnClickListener(this);
        logout.setOnClickListener(this);
        tvHeading.setOnClickListener(this);
        tv1.setText(""+cust_name);
        tv=findViewById(R.id.first);
        tv2=findViewById(R.id.pageDetail);
        spinnerSize = findViewById(R.id.spinnerSize);
        // Setting the adapter later fires onItemSelected for position 0, which stores "10" without
        // a toast.
        spinnerSize.setOnItemSelectedListener(this);
        ad = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, spinnerValues);
        spinnerSize.setAdapter(ad);
        // Shows only the page until callVolley replaces it with the page and size.
        tv2.setText("Page no : " + pageNumInt);
        pageNumInt = 1;
        pageNum = String.valueOf(pageNumInt);
        spinnerItemPageSize = "10";
        // The first page loads only when a connection exists. Otherwise the list stays empty until
        // the user taps the heading or Next.
        if (ConnectivityReceiver.isConnected(this)) {
            callVolley(un,pw,pageNum,spinnerItemPageSize);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnLogOut:
                String logout = "";
                // commit() writes synchronously. Only these two entries are blanked, and the other
                // stored values remain.
                sp.edit().putString(MainActivity.CID, logout).commit();
                sp.edit().putString(MainActivity.UNAME, logout).commit();
                Intent il = new Intent(this, MainActivity.class);
                startActivity(il);
                finish();
                break;

            case R.id.btnHome:
                if (ConnectivityReceiver.isConnected(this))
                {
                    Intent ih = new Intent(this, Home.class);
                    startActivity(ih);
                }
                break;

            case R.id.btnSupport:
                Intent is = new Intent(this, Support.class);
                startActivity(is);
                break;

            // Resets to page 1 with size "10" and moves the spinner back to its first item before
            // reloading.
            case R.id.tvHeading:
                pageNumInt = 1;
                pageNum = String.valueOf(pageNumInt);
                spinnerItemPageSize = "10";
                spinnerSize.setSelection(0);
                if (ConnectivityReceiver.isConnected(this)) {
                    callVolley(un,pw,pageNum,spinnerItemPageSize);
                }
                break;

            case R.id.btnPrevious:
                // Decrements first and undoes it when the result is below 1. From page 1 the value
                // goes to 0, back to 1, a toast shows, and nothing is requested.
                --pageNumInt;
                if (pageNumInt < 1) {
                    ++pageNumInt;
                    Toast.makeText(getApplicationContext(), " Already at First Page ", Toast.LENGTH_SHORT).show();
                } else {
                    pageNum = String.valueOf(pageNumInt);
                    if (ConnectivityReceiver.isConnected(this)) {
                        callVolley(un, pw, pageNum, spinnerItemPageSize);
                    }
                }
                break;

            case R.id.btnNext:
                // No upper bound is checked; a page past the end is requested like any other.
                ++pageNumInt;
                pageNum = String.valueOf(pageNumInt);
                if (ConnectivityReceiver.isConnected(this))
                {
                    callVolley(un,pw,pageNum,spinnerItemPageSize);
                }
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only stores the size. The list reloads with it on the next heading, Previous or Next
        // tap. The toast is skipped for the first item, which is also selected automatically at
        // startup.
        spinnerItemPageSize = parent.getItemAtPosition(position).toString();
        if (position>0) {
            Toast.makeText(this, spinnerItemPageSize, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    /**
     * The parameters shadow the fields, so encoding reassigns only the locals. Each call therefore
     * encodes the raw values read from preferences.
     */
    private void callVolley(String un,String pw,String pageNum, String pageSize) {
        String  url_local;
        key=last_refund().split(MainActivity.mark());
        // Set before the request, so the label shows the requested page even when the request
        // fails.
        tv2.setText("Page no : " + pageNum + ", " + "Page Size : " + pageSize);
        try
        {
            un = URLEncoder.encode(un, "UTF-8").replace("+", "%20");
            pw = URLEncoder.encode(pw, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            Log.i("QuaveVel",e.toString());
        }
        String jsonString=key[1];
        // key[0] is joined directly to the user id, with no slash added here. For page 2 at size
        // 20 the URL ends in user + "/" + password + "/2/20".
        url_local = MainActivity.url+key[0] + un + "/" + pw + "/" + pageNum + "/" + pageSize;
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please Wait...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url_local, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)
            {
                parseJson(response,jsonString);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("QuaveVel", error.toString());
                dialog.dismiss();
                // On a network error the previous page's text is cleared along with closing the
                // dialog.
                tv.setText("");
                Toast.makeText(getApplicationContext(), "NETWORK ERROR", Toast.LENGTH_SHORT).show();
            }
        });
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(jsonObjReq);
    }

    /**
     * Clears the view, then parses each element of the array text under jsonKey. After each
     * element it re-sets the view to the blocks built so far. An empty array leaves the view
     * blank, and a null jsonKey leaves both the dialog and the text untouched.
     */
    private void parseJson(JSONObject response, String jsonKey) {
        String responseStatus,referenceNumber,operatorDescritpion,mobileNumber,amount,rechargeDateTime;
        if (jsonKey!=null) {
            try {
                dialog.dismiss();
                JSONArray jsa = new JSONArray(response.getString(jsonKey));
                String rs="";
                tv.setText("");
                for (int k = 0; k < jsa.length(); k++)
                {
                    JSONObject jsonObj = new JSONObject(jsa.getString(k));
                    // getString throws if any of the six fields is missing. The catch then blanks
                    // the whole view, including records already shown for this page.
                    responseStatus = jsonObj.getString("ResponseStatus");
                    referenceNumber = jsonObj.getString("ReferenceNumber");
                    operatorDescritpion = jsonObj.getString("OperatorDescritpion");
                    mobileNumber = jsonObj.getString("MobileNumber");
                    amount = jsonObj.getString("Amount");
                    rechargeDateTime = jsonObj.getString("RechargeDateTime");
                    String First="ReferenceNumber : " + referenceNumber + "\n" + "Response Status : " + responseStatus + "\n" + "OperatorDescritpion : " + operatorDescritpion + "\n"
                            + "Mobile Number : " + mobileNumber + "\n" + "Amount : " + amount + "\n" + "RechargeDateTime : " + rechargeDateTime + "\n"
                            + "\n....................................................\n\n";
                    rs=rs+First;
                    tv.setText("" + rs);
                }
            } catch (Exception e) {
                Log.i("QuaveVel", e.toString());
                tv.setText("");
                Toast.makeText(getApplicationContext(), "INVALID RESPONSE", Toast.LENGTH_SHORT).show();
            }
        }

    }
    /**
     * Called on every request, and its result is split with MainActivity.mark() into the path part
     * and the JSON key.
     */
    public native String last_refund();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue, created lazily in callVolley, when the screen is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
