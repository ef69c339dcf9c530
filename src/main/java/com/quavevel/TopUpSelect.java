/*
 * Shows a top-up menu that greets the customer by the stored name and sends each button to its
 * screen: home, support, new top-up or top-up history. Home and both top-up screens open only
 * while checkConnection reports a connection. Logout blanks the stored customer id and name and
 * returns to MainActivity.
 */
package com.quavevel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class TopUpSelect extends AppCompatActivity implements View.OnClickListener {
    //Decleration
    SharedPreferences sp;
    TextView tv, tv1;
    Button home,support,logout,viewTopup,newTopup;
    String pw;
    String un;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_up_action);

        sp = getSharedPreferences(MainActivity.PREFS, Context.MODE_PRIVATE);
        un = sp.getString(MainActivity.UID, null);
        pw = sp.getString(MainActivity.UPW, null);
        String cust_name= sp.getString(MainActivity.UNAME, null);

        home= (Button)findViewById(R.id.btnHome);
        support= (Button)findViewById(R.id.btnSupport);
        logout= (Button)findViewById(R.id.btnLogOut);
        viewTopup= (Button)findViewById(R.id.btnViewTopUp);
        newTopup= (Button)findViewById(R.id.btnTopUp);
        tv1= (TextView)findViewById(R.id.textUserName);

        home.setOnClickListener(this);
        support.setOnClickListener(this);
        logout.setOnClickListener(this);
        viewTopup.setOnClickListener(this);
        newTopup.setOnClickListener(this);



        // A missing stored name is shown as the text "null".
        tv1.setText(""+cust_name);
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.btnHome:
                if(checkConnection()) {
                    i = new Intent(this, Home.class);
                    startActivity(i);
                }
                break;
            case R.id.btnSupport:
                i = new Intent(this, Support.class);
                startActivity(i);
                break;
            case R.id.btnLogOut:
                String logout = "";
                // commit writes synchronously here. Like TopUpNew's logout, it blanks only CID and
                // UNAME.
                sp.edit().putString(MainActivity.CID, logout).commit();
                sp.edit().putString(MainActivity.UNAME, logout).commit();
                i = new Intent(this, MainActivity.class);
                startActivity(i);
                // finish removes this menu, so Back from the login screen does not return to it.
                finish();
                break;
            case R.id.btnTopUp:
                if(checkConnection()) {
                i = new Intent(this, TopUpNew.class);
                    startActivity(i);
                }
                break;
            case R.id.btnViewTopUp:
                if(checkConnection()) {
                i = new Intent(this, TopUpView.class);
                    startActivity(i);
                }
                break;
        }
    }
    /**
     * Returns ConnectivityReceiver's answer, and toasts NO INTERNET when it is false.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected(this);
        if (!isConnected) {
            Toast.makeText(getApplicationContext(), "NO INTERNET", Toast.LENGTH_SHORT).show();
        }
        return isConnected;
    }
}
