/*
 * Collects a new retailer's details and checks them in a fixed order. After an OK in a confirm
 * dialog, it sends them as path segments of a GET request. The URL prefix and the JSON field name
 * both come from the native register() string, which is split once when the activity instance is
 * created. When the reply's message is "1", the returned account id, name, status and amount, plus
 * the entered username and password, are written to shared preferences under MainActivity's keys,
 * and Home is opened. A "0" message only shows a toast. Home and Logout are hidden, while Support,
 * Back and Clear act locally.
 */
package com.quavevel;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class Register_ extends AppCompatActivity implements View.OnClickListener {
    private String IPaddress;
    private ProgressDialog dialog;
    RequestQueue requestQueue;

    /**
     * This is split when the object is constructed, before onCreate. key[0] is the path placed
     * after MainActivity.url, and key[1] names the response field holding the result array.
     */
    String[] key = register().split(MainActivity.mark());
    SharedPreferences sp = null;

    CheckBox tnc;
    EditText etName, etEmail, etState, etPin, etPhone, etUserName, etPass, etConfirmPass;
    RadioGroup rg;
    RadioButton rb;
    int pos, pos1;
    String item, u_id, u_name, password, proid, gender;
    Button submit, btnBack, clear;
    Button support,logout, home;

    /**
     * The only request type. callVolley and its listener switch on it, so a new type needs cases
     * in both places.
     */
    private final byte SUBMIT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);

        support = (Button) findViewById(R.id.btnSupport);
        logout = (Button) findViewById(R.id.btnLogOut);
        home = (Button) findViewById(R.id.btnHome);

        support.setOnClickListener(this);

        // Home and Logout stay hidden on this screen and get no listeners.
        home.setVisibility(View.GONE);
        logout.setVisibility(View.GONE);

        submit = (Button) findViewById(R.id.btnSubmit);
        btnBack = (Button) findViewById(R.id.btnBack);
        clear = (Button) findViewById(R.id.btnClear);

        etName = (EditText) findViewById(R.id.etName);
        rg = (RadioGroup) findViewById(R.id.rgGender);
        etPin = (EditText) findViewById(R.id.etPin);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etState = (EditText) findViewById(R.id.etState);
        etPass = (EditText) findViewById(R.id.etPass);
        etUserName = (EditText) findViewById(R.id.etUserName);
        etConfirmPass = (EditText) findViewById(R.id.etConfirmPass);
        tnc = (CheckBox) findViewById(R.id.cbTnc);

        submit.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        clear.setOnClickListener(this);
        // The state field uses this activity as its click listener, but onClick has no case for
        // its id, so a tap on it triggers nothing there.
        etState.setOnClickListener(this);

        sp = getSharedPreferences(MainActivity.PREFS, MODE_PRIVATE);
    }

    public static native String register();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // Both conditions must hold. When offline, the tap does nothing and shows no
                // message.
                if(ConnectivityReceiver.isConnected(Register_.this))
                    if (validateFields()){

                        AlertDialog.Builder builder = new AlertDialog.Builder(Register_.this);
                        builder.setTitle("Confirm");
                        builder.setMessage("Press OK to confirm");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The request is sent only after the user confirms with OK. Cancel
                                // just closes the dialog.
                                callVolley(SUBMIT);
                                dialog. dismiss();
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog. dismiss();
                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();


                    }
                break;

            case R.id.btnSupport:
                Intent is = new Intent(this, Support.class);
                startActivity(is);
                break;

            case R.id.btnBack:
                onBackPressed();
            break;

            case R.id.btnClear:
                clearFields();
                break;
        }

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean validateFields() {
        // Checks run in order, and only the first failing one sets an error and returns false. For
        // example, with a name filled in and phone "12345", the phone gets "Invalid Contact no"
        // and the email is not checked, even if it is empty.
        boolean f= false;

        CharSequence target = etEmail.getText().toString();
        String name  = etName.getText().toString().trim();
        String username  = etUserName.getText().toString().trim();
        String phone  = etPhone.getText().toString().trim();
        String email  = etEmail.getText().toString().trim();
        String state  = etState.getText().toString().trim();
        String pin  = etPin.getText().toString().trim();
        String pw = etPass.getText().toString().trim();
        String cpw = etConfirmPass.getText().toString().trim();
        Drawable dError = getResources().getDrawable(R.drawable.error);
        // setError with a drawable needs the bounds set first, so the icon is sized to its
        // intrinsic width and height.
        dError.setBounds(0, 0, dError.getIntrinsicWidth(), dError.getIntrinsicHeight());


         if (name.equals("")) {
            etName.setError("Please provide Retailer Name", dError);
        }
        else if (phone.equals("")) {
            etPhone.setError("Please provide Contact no", dError);
        }
        else if (phone.length()<10) {
             etPhone.setError("Invalid Contact no", dError);
         }
        else if (email.equals("")) {
            etEmail.setError("Please provide Email", dError);
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(target).matches()) {
            etEmail.setError("Invalid Email", dError);
        }
        else if (state.equals("")) {
            etState.setError("Please provide State", dError);
        }
        else if (pin.equals("")) {
            etPin.setError("Please provide Pin(Zip)", dError);
        }
        else if (username.equals("")) {
            etUserName.setError("Please provide Username", dError);
        }
        else if (username.length()<6) {
            etUserName.setError("Please enter at-least 6 letters", dError);
        }
        else if (pw.equals("")) {
                 etPass.setError("Please enter Password", dError);
            }
        else if (pw.length()<6) {
            etPass.setError("Please enter at-least 6 letters", dError);
        }
        else if (cpw.equals("")) {
                 etConfirmPass.setError("Please confirm Password", dError);
            }
        else if (!(cpw.equals(pw))) {
                 etConfirmPass.setError("Password didn't match confirm Password", dError);
            }
        else if (!tnc.isChecked()) {
                 Toast.makeText(getApplicationContext(), "Please Accept Terms And Conditions to proceed further", Toast.LENGTH_SHORT).show();
            }
        else {
            f=true;
        }
        return f;
    }

    void callVolley(final byte type) {
        String name, state, contact1, pin, pw;
        // Fields are re-read at send time, so they reflect any edits made while the confirm dialog
        // was open.
        contact1 = etPhone.getText().toString().trim();
        pin = etPin.getText().toString().trim();
        name = etName.getText().toString().trim();
        String username = etUserName.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        pw = etPass.getText().toString().trim();
        state = etState.getText().toString().trim();

        int selectedId = rg.getCheckedRadioButtonId();
        RadioButton rb = (RadioButton) findViewById(selectedId);
        // Gender is the label text of the checked radio button. The text is looked up by the
        // checked id, and the validation does not check the group.
        gender = rb.getText().toString();

        try {
            // Spaces become "%20" instead of "+". The phone, pin and gender values are not encoded
            // here.
            name = URLEncoder.encode(name, "UTF-8").replace("+", "%20");
            username= URLEncoder.encode(username, "UTF-8").replace("+", "%20");
            email= URLEncoder.encode(email, "UTF-8").replace("+", "%20");
            state = URLEncoder.encode(state, "UTF-8").replace("+", "%20");
            pw = URLEncoder.encode(pw, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            Log.i("QuaveVel", e.toString());
        }

        // A fixed final path segment of two single quotes goes after the password.
        String url_tail = "''";
        String url_local = null, jsonString = null;

        switch (type) {
            case SUBMIT:
                jsonString = key[1];
                // The segment order is name, gender, phone, email, state, pin, username, password,
                // then the fixed tail.
                url_local = MainActivity.url + key[0] + name + "/" + gender + "/" + contact1 + "/" + email + "/" + state + "/" + pin + "/" + username + "/" + pw + "/" + url_tail;
                break;
        }

        dialog = new ProgressDialog(Register_.this);
        dialog.setMessage("Please Wait...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.show();

        // A final copy is needed because the anonymous listener below captures it.
        final String finalJsonString = jsonString;

        JsonObjectRequest jsonObjReq =
                new JsonObjectRequest(Request.Method.GET, url_local, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        switch (type) {
                            case SUBMIT:
                                parseJson(response, finalJsonString);
                                break;
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure closes the dialog and keeps all entered fields, so the
                        // user can submit again.
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), "NETWORK ERROR", Toast.LENGTH_SHORT).show();
                    }
                });

        // One queue is created lazily and reused for later submissions.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(jsonObjReq);

    }

    private void parseJson(JSONObject response, String str) {
        if (str!=null){
            try {
                dialog.dismiss();
                // Only the first element of the result array is read. An empty array throws and
                // ends in the catch below.
                JSONArray jsa = new JSONArray(response.getString(str));

                JSONObject jsonObj = new JSONObject(jsa.getString(0));

                String cust_id = jsonObj.getString("RegistredAPIID");
                String cust_name = jsonObj.getString("ResponseName");
                String cust_status = jsonObj.getString("ResponseStatus");
                String cust_amount = jsonObj.getString("ReaminingAmount");
                String cust_msg = jsonObj.getString("Message");

                // Message "0" means duplicate details and "1" means success. Any other value only
                // closes the dialog, with no toast.
                if(cust_msg.equals("0")){
                    Toast.makeText(getApplicationContext(),"Email id, Phone no, Username already exists",Toast.LENGTH_LONG).show();
                }
               else if (cust_msg.equals("1")) {

                    // These are read untrimmed, unlike the values sent in the request.
                    String user_id = etUserName.getText().toString();
                    String user_password = etPass.getText().toString();

                    // Each key gets its own edit and apply. Home and the other screens read these
                    // keys back later.
                    sp.edit().putString(MainActivity.CID, cust_id).apply();
                    sp.edit().putString(MainActivity.UNAME, cust_name).apply();
                    sp.edit().putString(MainActivity.USTATUS, cust_status).apply();
                    sp.edit().putString(MainActivity.UAMOUNT, cust_amount).apply();
                    sp.edit().putString(MainActivity.UID, user_id).apply();
                    sp.edit().putString(MainActivity.UPW, user_password).apply();

                    // Fields are cleared before Home opens. This activity is not finished, so it
                    // stays on the back stack.
                    clearFields();
                    Intent i = new Intent(Register_.this, Home.class);
                    startActivity(i);
                }

            } catch (Exception e) {
                // Any parse failure, such as a missing key, closes the dialog and shows INVALID
                // RESPONSE.
                dialog.dismiss();
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "INVALID RESPONSE", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only the text fields are emptied. The gender choice and the terms checkbox keep their state.
     */
    void clearFields() {
        etName.setText("");
        etPass.setText("");
        etEmail.setText("");
        etPhone.setText("");
        etPin.setText("");
        etUserName.setText("");
        etState.setText("");
        etConfirmPass.setText("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts processing of any request still queued when the screen is
        // destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
