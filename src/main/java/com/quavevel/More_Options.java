/*
 * Menu screen that reads the stored user name for the header and sends each tapped entry to
 * another activity, most of them only after checkConnection confirms a connection. Three
 * refund-related entries are hidden at creation, so only the refund list and change-password
 * entries are visible. Logout clears the stored CID and UNAME, returns to MainActivity and
 * finishes this screen.
 */
package com.quavevel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class More_Options extends Activity implements View.OnClickListener {

	Button home, logout;
	Button back, support;
	TextView tvName, tvAmount, tvNews, tvView;
	LinearLayout llLast_refunds, llChange_password, llRefundResponse;
	LinearLayout llRefundCash, llRefundedAmount;
	String un, pw;
	SharedPreferences sp=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_options);

		sp = getSharedPreferences(MainActivity.PREFS, MODE_PRIVATE);
		String cust_name=sp.getString(MainActivity.UNAME, null);
		un = sp.getString(MainActivity.UID, null);
		pw = sp.getString(MainActivity.UPW, null);

		home = (Button) findViewById(R.id.btnHome);
		support = (Button) findViewById(R.id.btnSupport);
		logout = (Button) findViewById(R.id.btnLogOut);
		back = (Button) findViewById(R.id.btnBack);
		tvView = (TextView) findViewById(R.id.textUserName);
		tvView.setText(""+cust_name);

		support.setOnClickListener(this);
		home.setOnClickListener(this);
		logout.setOnClickListener(this);
		back.setOnClickListener(this);

		llLast_refunds = (LinearLayout) findViewById(R.id.rlBtnRefund);
		llChange_password = (LinearLayout) findViewById(R.id.rlBtnChangePassword);
		llRefundResponse = (LinearLayout) findViewById(R.id.rlBtnRefundResponse);
		llRefundCash = (LinearLayout) findViewById(R.id.rlBtnRefundCash);
		llRefundedAmount = (LinearLayout) findViewById(R.id.rlBtnRefundedAmount);

		llLast_refunds.setOnClickListener(this);
		llChange_password.setOnClickListener(this);
		llRefundResponse.setOnClickListener(this);
		llRefundCash.setOnClickListener(this);
		llRefundedAmount.setOnClickListener(this);

		// Hidden with GONE, which also frees their space; their click handlers stay registered and
		// work if the entries become visible.
		llRefundResponse.setVisibility(View.GONE);
		llRefundCash.setVisibility(View.GONE);
		llRefundedAmount.setVisibility(View.GONE);

	}
	

	/**
	 * Returns the connectivity state and toasts NO INTERNET when offline, so callers only need to
	 * test the result.
	 */
	private boolean checkConnection()
    {
        boolean isConnected = ConnectivityReceiver.isConnected(this);
        if(!isConnected)
        {
            Toast.makeText(getApplicationContext(),"NO INTERNET", Toast.LENGTH_SHORT).show();
        }
        return isConnected;
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		// The home button opens Mobile, not Home, and only when connected.
		case R.id.btnHome:

			if(checkConnection())
			{
				Intent im = new Intent(More_Options.this,Mobile.class);
				startActivity(im);
			}

			break;
		case R.id.btnSupport:
				Intent is = new Intent(More_Options.this,Support.class);
				startActivity(is);
			break;
		case R.id.btnLogOut:

			// Same logout steps as Mobile: CID and UNAME are set to empty strings, MainActivity is
			// opened and this screen is finished.
			String logout = "";
			sp.edit().putString(MainActivity.CID, logout).apply();
			sp.edit().putString(MainActivity.UNAME, logout).apply();

			Intent i = new Intent(More_Options.this,MainActivity.class);
			startActivity(i);
			finish();
			break;

		case R.id.rlBtnMobile:

			if(checkConnection())
			{
				Intent im = new Intent(More_Options.this,Mobile.class);
				startActivity(im);
			}

			break;
		case R.id.rlBtnRefund:

			if(checkConnection())
			{
				Intent ir = new Intent(More_Options.this,Last_Refund.class);
				startActivity(ir);
			}

			break;
		case R.id.rlBtnChangePassword:

			if(checkConnection())
			{
				Intent ic = new Intent(More_Options.this,ChangePassword.class);
				startActivity(ic);
			}

			break;
		case R.id.rlBtnRefundResponse:
			if(checkConnection())
			{
				Intent ic = new Intent(More_Options.this,RefundResponse.class);
				startActivity(ic);
			}

			break;
		case R.id.rlBtnRefundCash:
			if(checkConnection())
			{
				Intent ic = new Intent(More_Options.this,RefundCash.class);
				startActivity(ic);
			}

			break;
		case R.id.rlBtnRefundedAmount:
			if(checkConnection())
			{
				Intent ic = new Intent(More_Options.this,RefundedAmount.class);
				startActivity(ic);
			}

			break;

		// Leaves through the normal back behavior instead of starting a new activity.
		case R.id.btnBack:
            onBackPressed();
			break;

		}
	}
}
