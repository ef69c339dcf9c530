/*
 * Shows fixed support contact text and offers Home and Logout buttons, with its own Support button
 * hidden. Home opens MainActivity only when connected, and Logout blanks the stored id and name
 * before returning to MainActivity.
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

public class Support extends AppCompatActivity {
    Button home, support , logout;
    TextView tvResultFirst, tvResultSecond;

    Context context=this;
    SharedPreferences sp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support);

        home = (Button)findViewById(R.id.btnHome);
        support = (Button)findViewById(R.id.btnSupport);
        tvResultFirst = (TextView)findViewById(R.id.tvResultFirst);
        tvResultSecond = (TextView)findViewById(R.id.tvResultSecond);
        logout = (Button) findViewById(R.id.btnLogOut);

        sp = getSharedPreferences(MainActivity.PREFS, MODE_PRIVATE);

        support.setVisibility(View.GONE);

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, checkConnection shows a toast and no screen opens.
                if(checkConnection()){
                    Intent i = new Intent(context,MainActivity.class);
                    startActivity(i);
                }
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the id and name entries are blanked. Then MainActivity opens and this
                // screen finishes, so Back does not return to it.
                sp.edit().putString(MainActivity.CID, "").apply();
                sp.edit().putString(MainActivity.UNAME, "").apply();

                startActivity(new Intent(context,MainActivity.class));
                finish();
            }
        });

        response();
    }


    /**
     * Fills both text views with fixed contact lines. Nothing here is fetched from the network.
     */
    private void response() {
        String First =  "www.topupdesk.example";
        String Second = "Mob. +91 5550-100-200\n\n"+
                        "Gtalk. helpdesk.chat@mail.example\n"+
                        "Email. sales@topupdesk.example\n       "
                        +"info@topupdesk.example\n\n";
        tvResultFirst.setText(First);
        tvResultSecond.setText(Second);
    }

    private boolean checkConnection() {
            // The connection state is checked each time Home is tapped.
            boolean isConnected = ConnectivityReceiver.isConnected(Support.this);
            if (!isConnected) {
                Toast.makeText(getApplicationContext(), "NO INTERNET", Toast.LENGTH_SHORT).show();
            }
        return isConnected;
        }
}
