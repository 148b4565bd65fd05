/*
 * Binds NGWord entries to reused checkbox rows and remembers which entries the user has ticked, so
 * a caller can ask by list position through isChecked once boxes have been toggled.
 */
package net.obsario.torastwitterreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import greendao.NGWord;

import java.util.HashSet;
import java.util.Set;

import net.obsario.torastwitterreader.R;

/**
 * List adapter that shows each NGWord as the label of a checkbox row. The checked state is kept
 * per entry here, since a row's view is reused for other entries as the list scrolls.
 */
public class NGWordAdapter extends ArrayAdapter<NGWord> {

    private LayoutInflater mInflater;
    /**
     * Entries ticked so far, looked up by the NGWord's own equals and hashCode; it starts empty,
     * so every row shows unchecked until tapped.
     */
    private Set<NGWord> mCheckedItems = new HashSet<NGWord>();

    public NGWordAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyViewHolder holder;

        // Inflates a row only when no recycled view is given and caches the checkbox in the view's
        // tag, so later binds skip the lookup.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_ngword, null);
            holder = new MyViewHolder();
            holder.chkBox = (CheckBox)convertView.findViewById(R.id.checkBox);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder)convertView.getTag();
        }

        final NGWord item = getItem(position);
        holder.chkBox.setText(item.getWord());
        // The listener is cleared first because a recycled checkbox still holds the listener for
        // the entry it showed before; setChecked would otherwise add or remove that old entry.
        holder.chkBox.setOnCheckedChangeListener(null);
        holder.chkBox.setChecked(mCheckedItems.contains(item));
        // Each bind installs a new listener tied to this position's item, so later taps update the
        // right entry.
        holder.chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCheckedItems.add(item);
                } else {
                    mCheckedItems.remove(item);
                }
            }
        });

        return convertView;
    }

    /**
     * Reads the same set the listeners fill; the position must be valid for getItem.
     */
    public boolean isChecked(int position) {
        return mCheckedItems.contains(getItem(position));
    }

    private static class MyViewHolder {
        CheckBox chkBox;
    }


}
