/*
 * Feeds a ListView from a list of ComplaintsData, one row per entry, with the row's position used
 * as its id.
 */
package com.solnevik.jps;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * List adapter for complaints; the number is shown as HTML, so its underline shows.
 */
public class ComplaintsAdapter extends BaseAdapter {
    Context ctx;
    LayoutInflater mInflater;
    List<ComplaintsData> list;

    public ComplaintsAdapter(Context ctx, List<ComplaintsData> list) {
        this.ctx = ctx;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new complaint_item row with a null parent, so the row is not
        // attached to the list here.
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.complaint_item, null);
        ((TextView) v.findViewById(R.id.comp_no)).setText(Html.fromHtml(list.get(position).comp_no));
        ((TextView) v.findViewById(R.id.complaint)).setText(list.get(position).complaint);
        ((TextView) v.findViewById(R.id.reply)).setText(list.get(position).reply);
        return v;
    }
}
