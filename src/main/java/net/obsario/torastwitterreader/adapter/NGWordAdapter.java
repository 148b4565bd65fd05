package net.obsario.torastwitterreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import greendao.NGWord;

import net.obsario.torastwitterreader.R;

/**
 * List adapter that shows each NGWord as the label of a checkbox row. Only the text is set here,
 * so the checked state is whatever the reused row last had.
 */
public class NGWordAdapter extends ArrayAdapter<NGWord> {

    private LayoutInflater mInflater;

    public NGWordAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyViewHolder holder;

        if (convertView == null) {
            // Inflated with a null parent, so layout params from the row's root element are not
            // applied.
            convertView = mInflater.inflate(R.layout.list_item_ngword, null);
            holder = new MyViewHolder();
            holder.chkBox = (CheckBox)convertView.findViewById(R.id.checkBox);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder)convertView.getTag();
        }

        // A null item or a null word from getItem is not guarded and would fail or show empty
        // text.
        NGWord item = (NGWord)getItem(position);
        holder.chkBox.setText(item.getWord());

        return convertView;
    }

    private static class MyViewHolder {
        CheckBox chkBox;
    }


}
