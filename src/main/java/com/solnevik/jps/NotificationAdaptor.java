/*
 * Feeds NotificationsData items to a list view and filters them by title. The constructor keeps
 * the caller's list object as the displayed list and copies it into fulldatalist as the complete
 * set. The filter builds its matches from that copy, then publishResults clears the displayed
 * list, refills it and notifies the view. Because the displayed list is the caller's own object,
 * filtering also changes the caller's list contents.
 */
package com.solnevik.jps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdaptor extends BaseAdapter implements Filterable {
    /**
     * This empty list is replaced by the constructor argument before any other use.
     */
    List<NotificationsData> list= new ArrayList<NotificationsData>();
    List<NotificationsData> fulldatalist;
    Context ctx;
    LayoutInflater mInflater;


    public NotificationAdaptor(Context context, List<NotificationsData> list) {
        this.ctx=context;
        this.list=list;

        // Shallow snapshot taken once, so items added to the caller's list afterwards are never
        // seen by the filter.
        this.fulldatalist = new ArrayList<NotificationsData>(list); // Do copy of your list;


    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Each call inflates a fresh notification_item row and fills its title, text and date from the
     * item at position; convertView is not consulted.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        final View result;

        final NotificationAdaptor.ViewHolder holder= new NotificationAdaptor.ViewHolder();
        mInflater = (LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE);
        result = mInflater.inflate(R.layout.notification_item,null);
        holder.notification_text = result.findViewById(R.id.notification_text);
        holder.notification_title = result.findViewById(R.id.notification_title);
        holder.notification_date = result.findViewById(R.id.notification_date);


        holder.notification_text.setText(list.get(position).notification_description);
        holder.notification_title.setText(list.get(position).notification_title);
        holder.notification_date.setText(list.get(position).notification_date);





        result.setTag(holder);


        return result;
    }

    @Override
    public Filter getFilter() {
        return listFilter;
    }

    /**
     * Returns the full snapshot from construction, not the currently filtered list.
     */
    public List<NotificationsData> return_list(){


        return fulldatalist;

    }

    private Filter listFilter = new Filter() {


        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<NotificationsData> filteredlist = new ArrayList<NotificationsData>();

            if (constraint == null || constraint.length() == 0) {

                filteredlist.addAll(fulldatalist);
            } else {
                String filterPattern = constraint.toString().toLowerCase().trim();


                for (NotificationsData item : fulldatalist) {
                    if (item.getNotification_title().toLowerCase().contains(filterPattern)) {
                        filteredlist.add(item);
                    }
                }
            }

            FilterResults results = new FilterResults();

            results.values = filteredlist;


            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Clearing and refilling the same list object keeps getCount and getView reading the
            // new matches.
            list.clear();

            list.addAll((List) results.values);



            notifyDataSetChanged();
        }
    };


    /**
     * Only stored as the row's tag in getView.
     */
    public class ViewHolder {
        public TextView notification_title;
        public TextView notification_text;
        public TextView notification_date;


    }
}
