/*
 * Shows ClassRefund items in a list. Each item gets one item_refund row with its body text and a
 * button that opens Refund with that item's ref as the "ref" extra.
 */
package com.quavevel;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomRefundAdapter extends ArrayAdapter<ClassRefund> {
    private ArrayList<ClassRefund> ob;
    Context c;

    public CustomRefundAdapter(Context context, int textViewResourceId, ArrayList<ClassRefund> objects) {
        super(context, textViewResourceId, objects);
        this.ob=objects;
        this.c=context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v=convertView;
        // A recycled row is reused as it is; only a missing row is inflated, without a parent.
        if (v==null){
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_refund, null);
        }
        final ClassRefund i=ob.get(position);
        if(i!=null) {
            TextView txtName = (TextView) v.findViewById(R.id.tvItemBody);
            txtName.setText(i.getBody());
        }
        Button btnRefund =(Button)v.findViewById(R.id.btnRefund);
        // The listener is replaced on every bind and looks up the item when clicked, so a recycled
        // row opens the item it currently shows.
        btnRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassRefund i=ob.get(position);
                Intent ib=new Intent(c,Refund.class);
                ib.putExtra("ref",i.getRef());
                c.startActivity(ib);
            }
        });
        return v;
    }
}
