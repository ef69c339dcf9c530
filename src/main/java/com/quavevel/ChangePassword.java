/*
 * Lets a signed-in user change the password. onCreate reads the stored user id, password and CID
 * from MainActivity's shared preferences and wires the buttons. Submit checks the typed fields
 * against each other and the stored password, callVolley sends a GET whose path carries the
 * URL-encoded values, and parseJson reads the server's reply. The stored password is overwritten
 * in preferences only when the reply reports success.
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

public class ChangePassword extends AppCompatActivity {
    Context context=this;
    EditText etOldPass,etNewPass,etConfPass;
    Button submit,cancel,home,support,logout;
    /**
     * un, pw and cid are read once in onCreate; oldPw, newPw and confirmPw are refreshed from the
     * fields on each submit and reused by callVolley and parseJson.
     */
    String newPw,oldPw,pw,confirmPw,un,cid;
    ProgressDialog dialog;
    RequestQueue requestQueue;
    SharedPreferences sp=null;
    TextView tv,tv1,tv2;
    String rs;
    /**
     * key holds the split native string: index 0 is the path prefix and index 1 is the JSON key of
     * the reply array.
     */
    String[] key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password);
        submit=(Button)findViewById(R.id.button6);
        cancel=(Button)findViewById(R.id.button7);
        etOldPass=(EditText)findViewById(R.id.etOldPass);
        etNewPass=(EditText)findViewById(R.id.etNewPass);
        etConfPass=(EditText)findViewById(R.id.etConfPass);
        home=(Button)findViewById(R.id.btnHome);
        support=(Button)findViewById(R.id.btnSupport);
        logout=(Button)findViewById(R.id.btnLogOut);
        sp = getSharedPreferences(MainActivity.PREFS, MODE_PRIVATE);
        un=sp.getString(MainActivity.UID,null);
        pw=sp.getString(MainActivity.UPW,null);
        cid=sp.getString(MainActivity.CID,null);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation happens only with an active connection; otherwise isConnected shows
                // its "No Internet" Snackbar and nothing else happens.
                if(ConnectivityReceiver.isConnected(ChangePassword.this)) {
                    Intent i=new Intent(context,Home.class);
                    startActivity(i);
                }
            }
        });
        support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i =new Intent(context,Support.class);
                startActivity(i);
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String logout="";
                // Logging out blanks CID and UNAME only; UID and UPW stay stored while
                // MainActivity is started and this screen finishes.
                sp.edit().putString(MainActivity.CID, logout).apply();
                sp.edit().putString(MainActivity.UNAME, logout).apply();
                Intent i = new Intent(context, MainActivity.class);
                startActivity(i);
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etOldPass.setText("");
                etNewPass.setText("");
                etConfPass.setText("");
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ConnectivityReceiver.isConnected(ChangePassword.this)) {
                    oldPw = etOldPass.getText().toString();
                    newPw = etNewPass.getText().toString();
                    confirmPw = etConfPass.getText().toString();
                    // All three rules must hold before a request is sent. On failure each broken
                    // rule shows its own toast, so a wrong old password with new "abc" and confirm
                    // "abd" shows three toasts.
                    if (oldPw.equals(pw) && newPw.equals(confirmPw) && newPw.length()>=6) {
                       callVolley();
                    }
                    else{
                        if (!oldPw.equals(pw)) {
                            Toast.makeText(getApplicationContext(), "OLD PASSWORD DOES NOT MATCH", Toast.LENGTH_SHORT).show();
                        }
                        if (newPw.length() < 6) {
                            Toast.makeText(getApplicationContext(), "Minimum 6 characters required", Toast.LENGTH_SHORT).show();
                        }
                        if (!confirmPw.equals(newPw)) {
                            Toast.makeText(getApplicationContext(), "CONFIRM PASSWORD DOES NOT MATCH TO NEW PASSWORD", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }
    private void callVolley() {
        // The native string must split into at least two parts on MainActivity.mark(), or reading
        // key[1] throws.
        key=changePassword().split(MainActivity.mark());
        final String jsonString = key[1];
        // This unencoded path stays in use only if UTF-8 encoding throws.
        String url_local = key[0] +""+un+"/"+oldPw+"/"+cid+"/"+newPw;
        try {
            url_local = key[0] + URLEncoder.encode(un, "UTF-8") + "/" + URLEncoder.encode(oldPw, "UTF-8") + "/"
                    + URLEncoder.encode(cid, "UTF-8") + "/" + URLEncoder.encode(newPw, "UTF-8");
            // URLEncoder turns spaces into '+', which a path segment does not read as a space; a
            // literal '+' is already %2B, so only spaces change. For example, "a b+c" becomes
            // "a+b%2Bc" and then "a%20b%2Bc".
            url_local = url_local.replace("+", "%20");
        } catch (UnsupportedEncodingException e1) {
            Log.i("QuaveVel",e1.toString());
        }
        url_local = MainActivity.url + url_local;
        /* Progress Dialog */
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please Wait...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url_local, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseJson(response, jsonString);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("QuaveVel", error.toString());
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "NETWORK ERROR", Toast.LENGTH_SHORT).show();
            }
        });
        // The queue is built once, on the application context, and reused by later submits;
        // onDestroy stops it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this.getApplicationContext());
        }
        requestQueue.add(jsonObjReq);
    }
    private void parseJson(JSONObject response, String jsonKey) {
        try {
            // With a null key the reply is ignored and the progress dialog stays on screen.
            if (jsonKey != null) {
                dialog.dismiss();
                // The value under jsonKey is itself JSON array text, and each element is parsed
                // again as an object.
                JSONArray jsa = new JSONArray(response.getString(jsonKey));
                String responseStatus,rs="";
                for (int k = 0; k < jsa.length(); k++) {
                    JSONObject jsonObj = new JSONObject(jsa.getString(k));
                    responseStatus = jsonObj.getString("ResponseMessage");
                    Toast.makeText(getApplicationContext(),responseStatus,Toast.LENGTH_SHORT).show();
                    // Only this exact message counts as success. The new password is written with
                    // commit, so it is stored before finish() closes the screen. Every message,
                    // successful or not, is still shown as a toast.
                    if(responseStatus.equals("Password Successfully Uploaded")){
                        sp.edit().putString(MainActivity.UPW, newPw).commit();
                        finish();
                    }
                }
                tv.setText("" + rs);
            }
        } catch (Exception e) {
            Log.i("QuaveVel", e.toString());
        }
    }
    public native String changePassword();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
