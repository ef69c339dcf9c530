/*
 * Shows a paged list of past recharge transactions fetched from a server. onCreate reads the
 * stored login from the preferences file named by MainActivity's static keys, wires the buttons
 * and requests page 1 with the first spinner size. Next, Previous and the heading change
 * pageNumInt and call callVolley, which builds a GET URL from a native path piece, the encoded
 * credentials, the page and the size. parseJson then refills rowObArray and resets the list
 * adapter. The spinner only changes the size used by the next request.
 */
package com.quavevel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Last_Trans extends Activity implements AdapterView.OnItemSelectedListener,
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Result of splitting last_trans() by MainActivity.mark(): element 0 is appended to the base
	 * URL and element 1 names the response field that holds the row array.
	 */
	String[] key;
	SharedPreferences sp;
	String un, pw;
	Button logout, support, home, next, prev;
	TextView tv1, tv2, tvHeading, tv;
	private ProgressDialog dialog;
	RequestQueue requestQueue;
	private ArrayList<ClassRefund> rowObArray;
	private CustomRefundAdapter adapter;

	Spinner spinnerSize;
	/**
	 * Page sizes on offer; index 0 ("10") is the default used at start and when the heading is
	 * tapped.
	 */
	String[] spinnerValues = { "10", "20", "30", "40", "50" };
	ArrayAdapter<String> adSpinner;
	String spinnerItemPageSize;
	ListView list;
	/**
	 * Current 1-based page; pageNum is its string form and must be refreshed from it before each
	 * request.
	 */
	int pageNumInt = 1;
	String pageNum = String.valueOf(pageNumInt);

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);

		setContentView(R.layout.last_trans);

		// PREFS, UID, UPW and UNAME are static fields set by MainActivity.getJNI, so MainActivity
		// must have run earlier in the process or these keys are still null.
		sp = getSharedPreferences(MainActivity.PREFS, 0);

		un = sp.getString(MainActivity.UID, null);
		pw = sp.getString(MainActivity.UPW, null);
		String cust_name = sp.getString(MainActivity.UNAME, null);

		next = (Button) findViewById(R.id.btnNext);
		prev = (Button) findViewById(R.id.btnPrevious);
		home = (Button) findViewById(R.id.btnHome);
		support = (Button) findViewById(R.id.btnSupport);
		logout = (Button) findViewById(R.id.btnLogOut);
		tv1 = (TextView) findViewById(R.id.textUserName);
		tvHeading = (TextView) findViewById(R.id.tvHeading);
		list = (ListView) findViewById(R.id.list);

		next.setOnClickListener(this);
		prev.setOnClickListener(this);
		home.setOnClickListener(this);
		support.setOnClickListener(this);
		logout.setOnClickListener(this);
		tvHeading.setOnClickListener(this);

		rowObArray = new ArrayList<ClassRefund>();
		list.setOnItemClickListener(this);

		// The "" prefix turns a missing name into the text "null" rather than throwing.
		tv1.setText("" + cust_name);

		tv = (TextView) findViewById(R.id.first);
		tv2 = (TextView) findViewById(R.id.pageDetail);
		spinnerSize = (Spinner) findViewById(R.id.spinnerSize);
		spinnerSize.setOnItemSelectedListener(this);
		adSpinner = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, spinnerValues);
		spinnerSize.setAdapter(adSpinner);
		tv2.setText("Page no : " + pageNumInt);

		// Start on page 1 with size "10" and fetch at once if a connection is available.
		pageNumInt = 1;
		pageNum = String.valueOf(pageNumInt);
		spinnerItemPageSize = spinnerValues[0];
		if (checkConnection()) {
			callVolley(un, pw, pageNum, spinnerItemPageSize);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnHome:
			if (checkConnection()) {
				Intent ih = new Intent(this, Home.class);
				startActivity(ih);
			}
			break;

		case R.id.btnSupport:
			Intent is = new Intent(this, Support.class);
			startActivity(is);
			break;

		case R.id.btnLogOut:
			String logout = "";
			sp.edit().putString(MainActivity.CID, logout).apply();
			sp.edit().putString(MainActivity.UNAME, logout).apply();
			Intent il = new Intent(this, MainActivity.class);
			startActivity(il);
			finish();
			break;

		case R.id.tvHeading:
			// Heading tap resets to page 1 and the default size, and moves the spinner back to
			// index 0 so the shown size matches the one sent.
			pageNumInt = 1;
			pageNum = String.valueOf(pageNumInt);
			spinnerItemPageSize = spinnerValues[0];
			spinnerSize.setSelection(0);
			if (checkConnection()) {
				callVolley(un, pw, pageNum, spinnerItemPageSize);
			}
			break;

		case R.id.btnPrevious:
			// Step back, then undo the step if it went below 1. For example, on page 1 it drops to
			// 0, returns to 1, shows the toast and sends no request. Both branches end in break,
			// so control never falls into the Next case.
			pageNumInt = pageNumInt - 1;
			if (pageNumInt < 1) {
				pageNumInt = pageNumInt + 1;
				Toast.makeText(getApplicationContext(),
						" Already at First Page ", Toast.LENGTH_SHORT).show();
				break;
			} else {
				pageNum = String.valueOf(pageNumInt);
				if (checkConnection()) {
					callVolley(un, pw, pageNum, spinnerItemPageSize);
				}
				break;
			}
		case R.id.btnNext:
			// No upper limit is kept here; a page past the end just yields whatever rows the
			// server returns for it.
			pageNumInt = pageNumInt + 1;
			pageNum = String.valueOf(pageNumInt);
			if (checkConnection()) {
				callVolley(un, pw, pageNum, spinnerItemPageSize);
			}
			break;
		}
	}

	/**
	 * Row taps are received but do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Only stores the chosen size; no reload happens until a page button or the heading
		// triggers one. The toast is skipped for position 0, which is also the selection when the
		// adapter is first set.
		spinnerItemPageSize = parent.getItemAtPosition(position)
				.toString();
		if (position > 0) {
			Toast.makeText(this, spinnerItemPageSize, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Returns the connectivity state and shows "NO INTERNET" when it is false, so callers simply
	 * skip the request.
	 */
	private boolean checkConnection() {
		boolean isConnected = ConnectivityReceiver
				.isConnected(Last_Trans.this);

		if (!isConnected) {
			Toast.makeText(getApplicationContext(), "NO INTERNET",
					Toast.LENGTH_SHORT).show();
		}

		return isConnected;
	}

	private void callVolley(String un, String pw, final String pageNum,
			final String pageSize) {

		// Re-split on every call; key[0] and key[1] are read below.
		key = last_trans().split(MainActivity.mark());
		tv2.setText("Page no : " + pageNum + ", Page Size : " + pageSize);

		try {
			// URLEncoder encodes a space as "+", which is replaced because these values become
			// path segments. For example, "a b" becomes "a+b" and then "a%20b".
			un = URLEncoder.encode(un, "UTF-8").replace("+", "%20");
			pw = URLEncoder.encode(pw, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e1) {
			Log.i("QuaveVel", e1.toString());
		}

		final String finalJsonString = key[1];

		// key[0] sits directly before the user id with no added slash. For page 2 and size 20 the
		// URL ends with ".../<user>/<password>/2/20".
		String url_local = MainActivity.url + key[0] + un + "/" + pw + "/"
				+ pageNum + "/" + pageSize;

		// A new dialog is made for each request; either the error listener or parseJson dismisses
		// it.
		dialog = new ProgressDialog(this);
		dialog.setMessage("Please Wait...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
				url_local, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						parseJson(response, finalJsonString);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						Log.e("QuaveVel", e.toString());
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), "NETWORK ERROR", Toast.LENGTH_SHORT).show();
					}
				});

		// The queue is created on first use and reused afterward; onDestroy stops it.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		requestQueue.add(jsonObjReq);
	}

	/**
	 * The field named str holds the JSON array as a string, so it is read with getString and
	 * parsed again. Each element is likewise re-parsed from its string form.
	 */
	private void parseJson(JSONObject response, final String str) {
		if (str != null) {
			try {
				dialog.dismiss();
				// Cleared first so rows from the previous page are dropped. If parsing fails
				// partway, the rows added so far remain.
				rowObArray.clear();

				JSONArray jsa = new JSONArray(response.getString(str));

				String rs = "";
				for (int k = 0; k < jsa.length(); k++) {
					JSONObject jsonObj = new JSONObject(jsa.getString(k));

					String responseStatus = jsonObj
							.getString("ResponseStatus");
					String referenceNumber = jsonObj
							.getString("ReferenceNumber");
					String operatorDescritpion = jsonObj
							.getString("OperatorDescritpion");
					String mobileNumber = jsonObj.getString("MobileNumber");
					String amount = jsonObj.getString("Amount");
					String rechargeDateTime = jsonObj
							.getString("RechargeDateTime");
					String operatorTransactionId = jsonObj
							.getString("OperatorTransactionId");
					String rechargeMessage = jsonObj
							.getString("RechargeMessage");

					// Builds one eight-line text block per transaction, which is stored as the
					// row's display text.
					String First = "ReferenceNumber : " + referenceNumber
							+ "\n" + "Response Status : " + responseStatus
							+ "\n" + "OperatorDescritpion : "
							+ operatorDescritpion + "\n"
							+ "Mobile Number : " + mobileNumber + "\n"
							+ "Amount : " + amount + "\n"
							+ "RechargeDateTime : " + rechargeDateTime
							+ "\n" + "OperatorTransactionId : "
							+ operatorTransactionId + "\n"
							+ "RechargeMessage : " + rechargeMessage + "\n";

					rs += First;

					rowObArray.add(new ClassRefund(referenceNumber, First));
					// A new adapter is built and attached on every pass, so after the loop the
					// list shows all rows collected so far.
					adapter = new CustomRefundAdapter(Last_Trans.this,
							R.layout.item_refund, rowObArray);

					// Volley delivers responses on the main thread, so runOnUiThread runs this
					// notify straight away.
					runOnUiThread(new Runnable() {
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});

					list.setAdapter(adapter);
				}

			} catch (Exception e) {
				Log.i("QuaveVel", e.toString());
				Toast.makeText(getApplicationContext(), "INVALID RESPONSE", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Native method that supplies the URL path piece and the response field name, joined by the
	 * mark() separator.
	 */
	public native String last_trans();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue so pending requests are not processed after the screen is gone.
		if (requestQueue != null) {
			requestQueue.stop();
		}
	}
}
