/*
 * Shared header fragment that wires the home, support and logout buttons found in its inflated
 * layout. Home opens only when connected, and support always opens. Logout blanks the customer id
 * and user name, then wipes all shared preferences, opens MainActivity and finishes the host
 * activity.
 */
package com.quavevel;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public  class FragmentActionBar extends Fragment implements View.OnClickListener
{
    Button home,logout,submit,support;
    SharedPreferences sp=null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view= inflater.inflate(R.layout.fragment_action_bar, container, false);
        getButtons(view);

        return view;
    }
    private void getButtons(View v)
    {
        // Preferences are taken from the host activity, which is available here because
        // onCreateView runs after the fragment is attached.
        sp = getActivity().getSharedPreferences(MainActivity.PREFS, Context.MODE_PRIVATE);

        home=(Button) v.findViewById(R.id.btnHome);
        support=(Button) v.findViewById(R.id.btnSupport);
        logout=(Button) v.findViewById(R.id.btnLogOut);
        logout.setOnClickListener(this);
        support.setOnClickListener(this);
        home.setOnClickListener(this);
    }
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnHome:
                // The connectivity check uses the host activity as its context; without a
                // connection the tap is ignored silently.
                if(ConnectivityReceiver.isConnected(getActivity())) {
                    Intent im = new Intent(getActivity(), Home.class);
                    startActivity(im);
                }
                break;
            case R.id.btnSupport:

                    Intent is = new Intent(getActivity(), Support.class);
                    startActivity(is);

                break;
            case R.id.btnLogOut:
                String logout="";
                sp.edit().putString(MainActivity.CID,logout).apply();
                sp.edit().putString(MainActivity.UNAME, logout).apply();

                // clear() removes every key, including the user id and password that Dth reads, so
                // the two blanking writes above are superseded. All three edits apply
                // asynchronously in the order they were issued.
                sp.edit().clear().apply();
                Log.i("QuaveVel","prefs cleared");

                Intent i1=new Intent(getActivity(),MainActivity.class);
                startActivity(i1);
                // The host activity is finished so that back from the login screen does not return
                // to it.
                getActivity().finish();
                break;
        }
    }
}
