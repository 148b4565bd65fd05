/*
 * Renders each map as a profile row, either an account with name, @screen name, date and icon, or
 * a directory with a fixed label and an archive icon. Map keys and the two type values are looked
 * up from string resources on every bind, so whatever fills the list must use those same strings.
 * For account rows the icon depends on the image option stored in preferences.
 */
package net.obsario.torastwitterreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Map;

import net.obsario.torastwitterreader.R;
import net.obsario.torastwitterreader.utils.MyPreferenceManager;

/**
 * Each item is a map from resource-defined keys to display strings, including a data-type entry
 * that picks the row layout.
 */
public class ProfileAdapter extends ArrayAdapter<Map<String, String>> {

    private LayoutInflater mInflater;

    public ProfileAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder;

        if(convertView == null) {
            // Inflating against the parent without attaching lets the row take its layout params
            // from the list while the adapter still returns it.
            convertView = mInflater.inflate(R.layout.list_item_twitterid, parent, false);
            holder = new MyViewHolder();
            holder.name = (TextView)convertView.findViewById(R.id.twitterid_name);
            holder.screenName = (TextView)convertView.findViewById(R.id.twitterid_screen_name);
            holder.lastAccessTime = (TextView)convertView.findViewById(R.id.lastaccesstime);
            holder.icon = (ImageView)convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        }
        else {
            holder = (MyViewHolder)convertView.getTag();
        }

        Map<String, String> item = getItem(position);

        // The data-type value is dereferenced directly, so every map is expected to carry that
        // entry.
        if (item.get(getContext().getString(R.string.kw_datatype)).equals(getContext().getString(R.string.kw_datatype_id))) {
            holder.name.setText(item.get(getContext().getString(R.string.kw_name)));
            // The stored screen name has no "@"; a value of "abc" shows as "@abc".
            holder.screenName.setText("@" + item.get(getContext().getString(R.string.kw_screenname)));
            holder.lastAccessTime.setText(item.get(getContext().getString(R.string.kw_date)));
            // Options 1 and 2 load the account's image from its stored URL, options 3 and 4 show
            // the bundled default icon, and any other option value loads nothing here.
            if (MyPreferenceManager.getImageOption(getContext()) == getContext().getResources().getInteger(R.integer.OPTION_SHOW_IMAGE_OPTION1) ||
                    MyPreferenceManager.getImageOption(getContext()) == getContext().getResources().getInteger(R.integer.OPTION_SHOW_IMAGE_OPTION2)) {
                Glide.with(getContext())
                        .load(item.get(getContext().getString(R.string.kw_imageurl)))
                        .into(holder.icon);
            }
            if (MyPreferenceManager.getImageOption(getContext()) == getContext().getResources().getInteger(R.integer.OPTION_SHOW_IMAGE_OPTION3) ||
                    MyPreferenceManager.getImageOption(getContext()) == getContext().getResources().getInteger(R.integer.OPTION_SHOW_IMAGE_OPTION4)) {
                Glide.with(getContext())
                        .load(R.drawable.default_icon)
                        .into(holder.icon);
            }
        }
        else if (item.get(getContext().getString(R.string.kw_datatype)).equals(getContext().getString(R.string.kw_datatype_directory))) {
            holder.name.setText(item.get(getContext().getString(R.string.kw_name)));
            holder.screenName.setText(getContext().getString(R.string.profile_label_directory));
            holder.lastAccessTime.setText(item.get(getContext().getString(R.string.kw_date)));
            Glide.with(getContext())
                    .load(R.drawable.ic_archive)
                    .into(holder.icon);
        }

        return convertView;
    }

    private static class MyViewHolder {
        TextView name;
        TextView screenName;
        TextView lastAccessTime;
        ImageView icon;
    }

}
