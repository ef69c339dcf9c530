/*
 * Shows the recharge result text passed in the "rs" intent extra, along with the stored user name,
 * and offers four navigation buttons. Home and support open new screens on top of this one.
 * Recharge again goes back to the previous screen. Logout blanks the stored customer id and user
 * name, opens MainActivity and finishes this screen.
 */
package com.quavevel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class DisplayRecharge extends Activity implements View.OnClickListener {
    Button home, logout, submit, cancel,support,btnRechargeAgain;
    TextView tv,tvRechargeDetails;
    SharedPreferences sp=null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_recharge);	
		logout=(Button) findViewById(R.id.btnLogOut);
		home=(Button) findViewById(R.id.btnHome);
		support=(Button)findViewById(R.id.btnSupport);
		btnRechargeAgain = (Button) findViewById(R.id.btnRechargeAgain);
		tv=(TextView) findViewById(R.id.textUserName);
		tvRechargeDetails=(TextView)findViewById(R.id.tvRechargeDetails);
		logout.setOnClickListener(this);
		home.setOnClickListener(this);
		support.setOnClickListener(this);
		btnRechargeAgain.setOnClickListener(this);

		sp = this.getSharedPreferences(MainActivity.PREFS, Context.MODE_PRIVATE);
		String cust_name=sp.getString(MainActivity.UNAME, null);
		// The "" + concatenation turns a missing name (null from getString's default) into the
		// text "null" rather than an empty label.
		tv.setText(""+cust_name);

		Intent i=getIntent();
		// This requires the starting intent to carry extras; Dth's recharge parser always supplies
		// the "rs" string before starting this screen.
		String rs = i.getExtras().getString("rs");

		tvRechargeDetails.setText(rs);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {   
		case R.id.btnHome:
			Intent ih=new Intent(DisplayRecharge.this,Home.class);
			startActivity(ih);
			break;
		case R.id.btnSupport: 
			Intent is=new Intent(DisplayRecharge.this,Support.class);
			startActivity(is);
			break;
		case R.id.btnRechargeAgain: 
			// Going back finishes this screen and returns to the form that launched it; Dth clears
			// its amount fields in onResume, so the user re-enters them.
			super.onBackPressed();
			break;
		case R.id.btnLogOut:
			String logout="";
			// Each key gets its own editor and synchronous commit; the user id and password keys
			// are left as they are.
			sp.edit().putString(MainActivity.CID,logout).commit();
			sp.edit().putString(MainActivity.UNAME,logout).commit();
			Intent il=new Intent(DisplayRecharge.this,MainActivity.class);
			startActivity(il);
			finish();
			break;
		}
	}
}
