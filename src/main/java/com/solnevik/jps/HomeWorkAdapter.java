/*
 * Shows HomeWorkData rows in a list, each as a subject title above a WebView that renders the
 * homework HTML with a bundled stylesheet placed in front of it. Its Filter narrows the rows by
 * subject name. The displayed list is the one passed in, while a copy taken at construction is the
 * unfiltered source for every filter pass.
 */
package com.solnevik.jps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class HomeWorkAdapter extends BaseAdapter implements Filterable{
    Context ctx;
    LayoutInflater mInflater;
    List<HomeWorkData> list=new ArrayList<>();
    List<HomeWorkData>fulldatalist;
    /**
     * list keeps the caller's list object, so filtering changes it in place; fulldatalist is a
     * separate copy that later filtering leaves alone.
     */
    public HomeWorkAdapter(Context ctx, List<HomeWorkData> data) {
        this.ctx=ctx;
        this.list=data;
        fulldatalist= new ArrayList<>(list);
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call builds a fresh row view and re-reads the stylesheet resource.
        ViewHolder holder = new ViewHolder();
        mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.home_work_item, null);
        holder.subject_name = v.findViewById(R.id.subject_name);
        holder.webView=v.findViewById(R.id.web_home);
        holder.subject_name.setTag(Integer.valueOf(position));
        holder.webView.getSettings().setJavaScriptEnabled(true);
        StringBuffer sb=new StringBuffer();
        // The raw simple_css resource is read line by line into text that goes before the homework
        // HTML, so the WebView applies it to the content; an IOException leaves that text partial.
        InputStream ins = ctx.getResources().openRawResource(
                R.drawable.simple_css);

        BufferedReader r = new BufferedReader(new InputStreamReader(ins));
        if (ins != null) {
            String line;
            try {
                while ((line = r.readLine()) != null) {
                    sb.append(line + "\n");
                }
                ins.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        String css=sb.toString();
        // With a null base URL the WebView uses about:blank as the page's base.
        holder.webView.loadDataWithBaseURL(null,css+list.get(position).home_work, "text/html", "utf-8",null);
        holder.subject_name.setText(list.get(position).subject_name);
        v.setTag(holder);
        return v;
    }
    public class ViewHolder {
        public TextView subject_name;
        public WebView webView;
    }
    private Filter listFilter= new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            List<HomeWorkData>filterdata=new ArrayList<>();
            if(charSequence==null || charSequence.length()==0){
                filterdata.addAll(fulldatalist);
            }
            else{
                String filterpattern= charSequence.toString().toLowerCase().trim();
                for(HomeWorkData data:fulldatalist){
                    if(data.getSubject_name().toLowerCase().contains(filterpattern)){
                        filterdata.add(data);
                    }
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values=filterdata;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Replaces the contents of the shared list and redraws; fulldatalist is unchanged.
            list.clear();
            list.addAll((List) filterResults.values);
            notifyDataSetChanged();
        }
    };
    @Override
    public Filter getFilter() {
        return listFilter;
    }
    /**
     * Returns the unfiltered copy, not the filtered rows on screen.
     */
    public List<HomeWorkData> return_list(){
        return fulldatalist;
    }
}
