/*
 * Login screen, and the place where shared keys and the server address are set up for the rest of
 * the app. onCreate loads strings from the native library through getJNI into static preference
 * key names, stores three native host parts in preferences and joins them in hold() into the
 * static url. It then skips to Home when a customer id and name are already stored. Submit
 * validates the fields and calls callVolley, which sends a GET with the typed credentials.
 * parseJson saves the returned customer fields and the typed login under those keys and opens
 * Home. Last_Trans reads url, mark() and these key names, so this activity must have run first.
 */
package com.quavevel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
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

public class MainActivity extends Activity implements View.OnClickListener {
    private int DIALOG_RETRY;
    /**
     * Empty until hold() builds it in onCreate; other activities read it statically.
     */
    static String url = "";
    final static String ENCODING = "UTF-8";

    /**
     * Preference file name and key names filled by getJNI from prefs(); they stay null until that
     * runs.
     */
    static String PREFS, CID, UNAME, USTATUS, UAMOUNT, UID, UPW;

    /**
     * Split of balance(): [0] is the login path piece and [1] names the response field holding the
     * result array.
     */
    String key[];
    String keyP[];

    static final String TAG = "QuaveVel";
    Button btnRegister, support, home, logout, cancel, login;
    TextView tvLogin;
    EditText edtUserid, edtPassword;
    ProgressDialog dialog;
    RequestQueue requestQueue;
    /**
     * The only request type; the default branches in callVolley do nothing.
     */
    private final byte SUBMIT = 0;
    private final String BASE64_PUBLIC_KEY ="";

    SharedPreferences sp = null;
    SharedPreferences.Editor editor;

    public native String balance();
    public native String prefs();

    // shared Preferences key are hold here
    static String STRONG = "strong";
    static String BAD = "bad";
    static String BEAST = "beast";

    /**
     * Reads the three host parts back from preferences. onCreate must have stored them first, or
     * string concatenation inserts "null" for each missing part.
     */
    private void hold() {
        String strong = sp.getString(STRONG, null);
        String bad = sp.getString(BAD, null);
        String beast = sp.getString(BEAST, null);
        url = "http://" + strong + bad + beast;
    }

    public native float verifyInput(int date, int day);

    public static native String mark();

    public native String strong();

    public native String bad();

    public native String beast();

    static {
        // Runs when the class is loaded, so every native method below has its library before
        // onCreate calls it.
        System.loadLibrary("native-lib");
    }

    private void getJNI() {

        // keyP must have at least seven parts after splitting, or the index reads below throw
        // ArrayIndexOutOfBoundsException.
        key = balance().split(mark());
        keyP = prefs().split(mark());

        PREFS = keyP[0];
        CID = keyP[1];
        UNAME = keyP[2];
        USTATUS = keyP[3];
        UAMOUNT = keyP[4];
        UID = keyP[5];
        UPW = keyP[6];
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Must run before getSharedPreferences, because PREFS is only set here.
        getJNI();

        sp = getSharedPreferences(PREFS, 0);

        editor = sp.edit();

        // The stored-login check reads the CID and UNAME keys, despite the local names un and pw.
        String un = sp.getString(CID, null);
        String pw = sp.getString(UNAME, null);

        // Written on every launch and read straight back by hold().
        editor.putString(STRONG, strong()).apply();
        editor.putString(BAD, bad()).apply();
        editor.putString(BEAST, beast()).apply();

        hold();

        // Skips login only when both values exist and are non-empty. Logout in Last_Trans writes
        // "" to both, so the login form is shown again.
        if ((un != null && pw != null) && (!un.equals("") && !pw.equals(""))) {
            Intent I = new Intent(this, Home.class);
            startActivity(I);
            finish();
        }

        edtPassword = (EditText) findViewById(R.id.password);
        tvLogin = (TextView) findViewById(R.id.textUserName);
        edtUserid = (EditText) findViewById(R.id.id);
        support = (Button) findViewById(R.id.btnSupport);
        logout = (Button) findViewById(R.id.btnLogOut);
        cancel = (Button) findViewById(R.id.cancel);
        login = (Button) findViewById(R.id.submit);
        home = (Button) findViewById(R.id.btnHome);
        btnRegister = (Button) findViewById(R.id.btnRegister);

        support.setOnClickListener(this);
        cancel.setOnClickListener(this);
        login.setOnClickListener(this);
        home.setOnClickListener(this);
        btnRegister.setOnClickListener(this);

        // The login screen has no session yet, so the Home and Log Out buttons are hidden.
        logout.setVisibility(View.GONE);
        home.setVisibility(View.GONE);

        tvLogin.setText("Recharge Work");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.submit:
                // The && short-circuits, so field errors are only shown when a connection is
                // present.
                if (ConnectivityReceiver.isConnected(this) && checkValidity()) {
                    callVolley(SUBMIT);
                }
                break;

            case R.id.cancel:
                edtUserid.setText("");
                edtPassword.setText("");
                ConnectivityReceiver.isConnected(this);
                break;

            case R.id.btnRegister:
                Intent ir = new Intent(this, Register_.class);
                this.startActivity(ir);
                break;

            case R.id.btnSupport:
                Intent is = new Intent(this, Support.class);
                this.startActivity(is);
                break;
        }
    }

    private void callVolley(final byte type) {

        String url_local = null;
        String jsonString = null;
        // The inputs are trimmed before encoding; spaces inside them become %20 as in Last_Trans.
        String un = edtUserid.getText().toString().trim();
        String pw = edtPassword.getText().toString().trim();

        try {
            un = URLEncoder.encode(un, ENCODING).replace("+", "%20");
            pw = URLEncoder.encode(pw, ENCODING).replace("+", "%20");
        } catch (UnsupportedEncodingException e1) {
            Log.i(TAG, e1.toString());
        }

        // For any type other than SUBMIT, url_local and jsonString stay null.
        switch (type) {

            case SUBMIT:
                jsonString = key[1];
                // Unlike Last_Trans, a slash is added after key[0]: url + key[0] +
                // "/user/password".
                url_local = url + key[0] + "/" + un + "/" + pw;
                break;

            default:
                break;
        }

        dialog = new ProgressDialog(this);
        dialog.setMessage("Please Wait...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.show();

        // Copied into a final local so the anonymous listener can capture it.
        final String finalJsonString = jsonString;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url_local, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                switch (type) {

                    case SUBMIT:
                        parseJson(response, finalJsonString);
                        break;

                    default:

                        break;
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
     * Uses only the first array element and needs all four fields non-empty. A null str, an
     * exception or any empty field falls through to the "incorrect" toast at the end.
     */
    private void parseJson(JSONObject response, final String str) {
        if (str != null) {
            try {
                dialog.dismiss();

                JSONArray jsa = new JSONArray(response.getString(str));
                JSONObject jsonObj = new JSONObject(jsa.getString(0));

                String cust_id = jsonObj.getString("RegistredAPIID");
                String cust_name = jsonObj.getString("ResponseName");
                String cust_status = jsonObj.getString("ResponseStatus");
                String cust_amount = jsonObj.getString("ReaminingAmount");

                if (!cust_id.equals("") && !cust_name.equals("")
                        && !cust_status.equals("")
                        && !cust_amount.equals("")) {

                    // The trimmed but unencoded input is saved under UID and UPW; Last_Trans reads
                    // and encodes it again for its own requests.
                    String user_id = edtUserid.getText().toString().trim();
                    String user_password = edtPassword.getText().toString().trim();

                    sp.edit().putString(CID, cust_id).apply();
                    sp.edit().putString(UNAME, cust_name).apply();
                    sp.edit().putString(USTATUS, cust_status).apply();
                    sp.edit().putString(UAMOUNT, cust_amount).apply();
                    sp.edit().putString(UID, user_id).apply();
                    sp.edit().putString(UPW, user_password).apply();

                    edtUserid.setText("");
                    edtPassword.setText("");
                    // finish() is not called here, so going back from Home returns to this form
                    // with its fields cleared.
                    Intent I = new Intent(this, Home.class);
                    startActivity(I);
                    return;
                }

            } catch (Exception e) {
                dialog.dismiss();
                e.printStackTrace();
            }
        }
        dialog.dismiss();
        Toast toast = Toast.makeText(
                getApplicationContext(),
                "TRY AGAIN ! USER ID OR PASSWORD IS INCORRECT.",
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Sets an error on the first empty field only, checking the user id before the password, and
     * returns true only when both have text.
     */
    boolean checkValidity() {
        boolean done = false;

        String un = edtUserid.getText().toString();
        String pw = edtPassword.getText().toString();

        if (un.equals("")) {
            edtUserid.setError("Please Enter User Id");

        } else if (pw.equals("")) {

            edtPassword.setError("Please Enter Password");

        } else {

            done = true;
        }
        return done;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue so no pending login response is handled after the activity is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
