/*
 * Shows each saved search word as a row with the word and its date. Row views are recycled, and a
 * holder kept in each view's tag caches its two TextViews so findViewById is not repeated.
 */
package net.obsario.torastwitterreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Map;

import net.obsario.torastwitterreader.R;

/**
 * Lists saved search words as string maps keyed by the kw_searchword and kw_date strings.
 */
public class SearchWordAdapter extends ArrayAdapter<Map<String, String>> {

    private LayoutInflater mInflater;

    public SearchWordAdapter(Context context) {
        // The simple_list_item_1 layout handed to super is not used for rows, because getView
        // inflates list_item_searchword itself.
        super(context, android.R.layout.simple_list_item_1);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder;

        // A null convertView means there is no row to recycle, so one is inflated and its holder
        // is stored in the tag. Otherwise the cached holder is read back.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_searchword, parent, false);
            holder = new MyViewHolder();
            holder.word = (TextView)convertView.findViewById(R.id.searchword_word);
            holder.date = (TextView)convertView.findViewById(R.id.searchword_date);
            convertView.setTag(holder);
        }
        else {
            holder = (MyViewHolder)convertView.getTag();
        }

        Map<String, String> item = getItem(position);
        // Map keys are looked up by the text of the string resources, so items must be built with
        // the same kw_searchword and kw_date values; a missing key leaves that TextView empty.
        holder.word.setText(item.get(getContext().getString(R.string.kw_searchword)));
        holder.date.setText(item.get(getContext().getString(R.string.kw_date)));

        return convertView;
    }

    private static class MyViewHolder {
        TextView word;
        TextView date;
    }

}
