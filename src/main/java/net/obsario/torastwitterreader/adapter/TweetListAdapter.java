package net.obsario.torastwitterreader.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.obsario.torastwitterreader.R;
import net.obsario.torastwitterreader.ShowConversationActivity;
import net.obsario.torastwitterreader.ShowTweetMediaActivity;
import net.obsario.torastwitterreader.utils.MyPreferenceManager;
import net.obsario.torastwitterreader.utils.URLExpander;

import twitter4j.MediaEntity;

public class TweetListAdapter extends ArrayAdapter<twitter4j.Status>{

    private LayoutInflater mInflater;
    /**
     * When false, getView turns the screen-name label into a link to the posting user's timeline.
     */
    private boolean isTimeline = false;
    /**
     * When true, the quote inside a retweeted tweet is left out; a quote on the outer status is
     * still appended.
     */
    private boolean isSearchResult = false;
    /**
     * When true, the conversation button is hidden on every row, replies included.
     */
    private boolean isConversation = false;
    private boolean isSingleTweet = false;

    public TweetListAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setTimelineFlag(boolean value) {
        isTimeline = value;
    }

    public void setSearchResultFlag(boolean value) {
        isSearchResult = value;
    }

    public void setConversationFlag(boolean value) {
        isConversation = value;
    }

    public void setSingleTweetFlag(boolean value) { isSingleTweet = value; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyViewHolder holder;

        if(convertView == null) {
            // Inflates only for a new row and caches every child view in the tag, so recycled rows
            // reuse the lookups.
            convertView = mInflater.inflate(R.layout.list_item_tweet, null);
            holder = new MyViewHolder();
            holder.tv_name = (TextView)convertView.findViewById(R.id.name);
            holder.tv_screenname = (TextView)convertView.findViewById(R.id.screen_name);
            holder.iv_icon = (ImageView)convertView.findViewById(R.id.icon);
            holder.tv_text = (TextView)convertView.findViewById(R.id.text);
            holder.tv_date = (TextView)convertView.findViewById(R.id.date);
            holder.imageButton = (ImageButton)convertView.findViewById(R.id.button_imageintweet);
            holder.conversationButton = (Button)convertView.findViewById(R.id.button_conversation);
            convertView.setTag(holder);
        }
        else {
            holder = (MyViewHolder)convertView.getTag();
        }

        final twitter4j.Status item = getItem(position);

        // A recycled row may come with its icon hidden; the options below hide it again.
        holder.iv_icon.setEnabled(true);
        holder.iv_icon.setVisibility(View.VISIBLE);

        // A plain tweet shows its own author. Option 1 loads the larger profile image, option 2
        // the mini one, and options 3 and 4 hide the icon entirely.
        if(!item.isRetweet()) {
            if (MyPreferenceManager.getImageOption(getContext()) == getContext().getResources().getInteger(R.integer.OPTION_SHOW_IMAGE_OPTION1)) {
                Glide.with(getContext())
                        .load(item.getUser().getBiggerProfileImageURL())
                        .into(holder.iv_icon);
            }
            else if (MyPreferenceManager.getImageOption(getContext()) == getContext().getResources().getInteger(R.integer.OPTION_SHOW_IMAGE_OPTION2)) {
                Glide.with(getContext())
                        .load(item.getUser().getMiniProfileImageURL())
                        .into(holder.iv_icon);
            }
            else if (MyPreferenceManager.getImageOption(getContext()) == getContext().getResources().getInteger(R.integer.OPTION_SHOW_IMAGE_OPTION3) ||
                    MyPreferenceManager.getImageOption(getContext()) == getContext().getResources().getInteger(R.integer.OPTION_SHOW_IMAGE_OPTION4)) {
                holder.iv_icon.setEnabled(false);
                holder.iv_icon.setVisibility(View.GONE);
            }
            holder.tv_name.setText(item.getUser().getName());
            holder.tv_screenname.setText("@" + item.getUser().getScreenName());
            holder.tv_text.setText(URLExpander.getReplacedText(item) + "\n");
        } else {
            if (MyPreferenceManager.getImageOption(getContext()) == getContext().getResources().getInteger(R.integer.OPTION_SHOW_IMAGE_OPTION1)) {
                Glide.with(getContext())
                        .load(item.getRetweetedStatus().getUser().getBiggerProfileImageURL())
                        .into(holder.iv_icon);
            }
            else if (MyPreferenceManager.getImageOption(getContext()) == getContext().getResources().getInteger(R.integer.OPTION_SHOW_IMAGE_OPTION2)) {
                Glide.with(getContext())
                        .load(item.getRetweetedStatus().getUser().getMiniProfileImageURL())
                        .into(holder.iv_icon);
            }
            else if (MyPreferenceManager.getImageOption(getContext()) == getContext().getResources().getInteger(R.integer.OPTION_SHOW_IMAGE_OPTION3) ||
                    MyPreferenceManager.getImageOption(getContext()) == getContext().getResources().getInteger(R.integer.OPTION_SHOW_IMAGE_OPTION4)) {
                holder.iv_icon.setEnabled(false);
                holder.iv_icon.setVisibility(View.GONE);
            }
            holder.tv_name.setText(item.getRetweetedStatus().getUser().getName());
            holder.tv_screenname.setText("   Retweeted by @" + item.getUser().getScreenName());
            // A retweet by bob of alice shows alice's name, the label "   Retweeted by @bob" and
            // text starting "RT@alice" on its own line, followed by alice's text.
            holder.tv_text.setText("RT@" + item.getRetweetedStatus().getUser().getScreenName() + "\n" + URLExpander.getReplacedText(item.getRetweetedStatus()) + "\n");
            // The inner quote is written as "QT@screenname name" followed by the quoted text, each
            // block followed by a newline.
            if (!isSearchResult && item.getRetweetedStatus().getQuotedStatus() != null) {
                holder.tv_text.setText(holder.tv_text.getText().toString() +
                        "\n\nQT@" + item.getRetweetedStatus().getQuotedStatus().getUser().getScreenName() + " " + item.getRetweetedStatus().getQuotedStatus().getUser().getName() + "\n" +
                        URLExpander.getReplacedText(item.getRetweetedStatus().getQuotedStatus()) + "\n");
            }
        }

        // All text pieces are joined through toString before any Linkify call, since rebuilding
        // the text as a plain string would drop link spans already added.
        if (item.getQuotedStatus() != null) {
            holder.tv_text.setText(holder.tv_text.getText().toString() +
                    "\n\nQT@" + item.getQuotedStatus().getUser().getScreenName() + " " + item.getQuotedStatus().getUser().getName() + "\n" +
                    URLExpander.getReplacedText(item.getQuotedStatus()) + "\n");
        }

        //URL for twitter
        Pattern pattern_web_twitter = Pattern.compile("(https?)(:\\/\\/(twitter\\.com\\/)[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)");
        Linkify.TransformFilter filter_web_twitter = new Linkify.TransformFilter() {
            @Override
            public String transformUrl(final Matcher match, String url) {
                return "toras://url.reader.twitter/?url=" + Uri.encode(url);
            }
        };
        Linkify.addLinks(holder.tv_text, pattern_web_twitter, "", null, filter_web_twitter);
        //URL
        Pattern pattern_web = Pattern.compile("(https?)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)");
        // Links every http or https URL unchanged, so it opens as a normal web link; this pattern
        // also matches twitter.com links.
        Linkify.TransformFilter filter_web = new Linkify.TransformFilter() {
            @Override
            public String transformUrl(final Matcher match, String url) {
                return url;
            }
        };
        Linkify.addLinks(holder.tv_text, pattern_web, "", null, filter_web);

        //ID
        Pattern pattern_id = Pattern.compile("@([A-Za-z0-9_-]+)");
        Linkify.TransformFilter filter_id = new Linkify.TransformFilter() {
            @Override
            public String transformUrl(final Matcher match, String url) {
                url = url.substring(1, url.length());
                return "toras://timeline.reader.twitter/?userid=" + url;
            }
        };
        Linkify.addLinks(holder.tv_text, pattern_id, "", null, filter_id);
        //hashtag
        Pattern pattern_hashtag = Pattern.compile("#((?!\\s|　|\\n|#|\\\").)*");
        // A hashtag runs from "#" up to the first whitespace, full-width space, newline, "#" or
        // double quote, so "#android rocks" links only "#android" and searches for "android".
        Linkify.TransformFilter filter_hashtag = new Linkify.TransformFilter() {
            @Override
            public String transformUrl(final Matcher match, String url) {
                // Drops the leading "#". The remaining word goes into the query encoded.
                url = url.substring(1, url.length());
                return "toras://searchresult.reader.twitter/?type=hashtag&searchword=" + Uri.encode(url);
            }
        };
        Linkify.addLinks(holder.tv_text, pattern_hashtag, "", null, filter_hashtag);

        // A new formatter is built on each bind and uses the device's default time zone, giving
        // year/month/day with a 24-hour time to the second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String strLastAccessTime = sdf.format(item.getCreatedAt());
        holder.tv_date.setText(strLastAccessTime);

        // The filter ignores the matched text and always uses the status's own user. For a retweet
        // that user is the retweeter, so "Retweeted by @bob" links to bob's timeline.
        if (!isTimeline) {
            Pattern pattern_ShowTimeline = Pattern.compile("@([A-Za-z0-9_-]+)");
            final String strScreenName = item.getUser().getScreenName();
            Linkify.TransformFilter filter_ShowTimeline = new Linkify.TransformFilter() {
                @Override
                public String transformUrl(final Matcher match, String url) {
                    return "toras://timeline.reader.twitter/?userid=" + strScreenName;
                }
            };
            Linkify.addLinks(holder.tv_screenname, pattern_ShowTimeline, null, null, filter_ShowTimeline);
        }

        // Captured as finals so the touch listeners below can pass them to the activities they
        // start.
        final String strId = item.getUser().getScreenName();
        final String strTweetId = String.valueOf(item.getId());

        // Only one image is shown, and later loops overwrite earlier ones: the last entity wins
        // within each list, a quoted tweet's media beats the tweet's own, and media in a retweet's
        // inner quote beats both. An empty string means there is no media.
        String mediaURL = "";
        for (MediaEntity mediaEntity: item.getMediaEntities()) {
            mediaURL = mediaEntity.getMediaURL();
        }

        if (item.getQuotedStatus() != null) {
            for (MediaEntity mediaEntity: item.getQuotedStatus().getMediaEntities()) {
                mediaURL = mediaEntity.getMediaURL();
            }
        }

        if (item.isRetweet() && item.getRetweetedStatus().getQuotedStatus() != null) {
            for (MediaEntity mediaEntity : item.getRetweetedStatus().getQuotedStatus().getMediaEntities()) {
                mediaURL = mediaEntity.getMediaURL();
            }
        }

        // Option 4 hides the media button even when the tweet has media; every other option shows
        // it only if a media URL was found.
        if (MyPreferenceManager.getImageOption(getContext()) == getContext().getResources().getInteger(R.integer.OPTION_SHOW_IMAGE_OPTION4)) {
            holder.imageButton.setEnabled(false);
            holder.imageButton.setVisibility(View.GONE);
        }
        else {

            if (mediaURL.length() > 0) {
                holder.imageButton.setEnabled(true);
                holder.imageButton.setVisibility(View.VISIBLE);
                // A fresh listener per bind captures this row's status and ids, replacing the one
                // left by the row's previous use.
                holder.imageButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            // Returning true on press keeps the gesture for this view, so the
                            // release event arrives here and can start the activity.
                            case MotionEvent.ACTION_DOWN:
                                v.setBackgroundColor(getContext().getResources().getColor(R.color.blue_700));
                                return true;
                            case MotionEvent.ACTION_UP:
                                v.setBackgroundColor(getContext().getResources().getColor(R.color.default_background));
                                // The media screen receives the screen name, the tweet id and the
                                // whole status object as extras.
                                Intent i = new Intent(getContext(), ShowTweetMediaActivity.class);
                                i.putExtra(getContext().getString(R.string.kw_userid), strId);
                                i.putExtra(getContext().getString(R.string.kw_tweetid), strTweetId);
                                i.putExtra(getContext().getString(R.string.kw_tweetstatus), item);
                                getContext().startActivity(i);
                                return true;
                            // Other actions, such as movement or cancel, restore the normal
                            // background and leave the event unconsumed.
                            default:
                                v.setBackgroundColor(getContext().getResources().getColor(R.color.default_background));
                                break;
                        }
                        return false;
                    }
                });
                // Glide shows a copy at a tenth of the size first, then replaces it with the full
                // image once that has loaded.
                Glide.with(getContext())
                        .load(mediaURL)
                        .thumbnail(0.1f)
                        .into(holder.imageButton);
            }
            else {
                holder.imageButton.setEnabled(false);
                holder.imageButton.setVisibility(View.GONE);
            }
        }

        if (!isConversation) {
            // twitter4j reports -1 when a tweet is not a reply, so only replies get a conversation
            // button.
            if (item.getInReplyToStatusId() != -1) {
                holder.conversationButton.setEnabled(true);
                holder.conversationButton.setVisibility(View.VISIBLE);
                holder.conversationButton.setText(getContext().getString(R.string.tweetadapter_conversation));
                holder.conversationButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                v.setBackgroundColor(getContext().getResources().getColor(R.color.blue_700));
                                return true;
                            case MotionEvent.ACTION_UP:
                                v.setBackgroundColor(getContext().getResources().getColor(R.color.default_background));
                                // The conversation screen receives only the screen name and tweet
                                // id, not the status object.
                                Intent i = new Intent(getContext(), ShowConversationActivity.class);
                                i.putExtra(getContext().getString(R.string.kw_userid), strId);
                                i.putExtra(getContext().getString(R.string.kw_tweetid), strTweetId);
                                getContext().startActivity(i);
                                return true;
                            default:
                                v.setBackgroundColor(getContext().getResources().getColor(R.color.default_background));
                                break;
                        }
                        return false;
                    }
                });
            }
            else {
                holder.conversationButton.setEnabled(false);
                // INVISIBLE keeps the button's space in the row, whereas the media button uses
                // GONE and takes no space when hidden.
                holder.conversationButton.setVisibility(View.INVISIBLE);
            }
        }
        else {
            holder.conversationButton.setEnabled(false);
            holder.conversationButton.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Caches the child views of a tweet row; a row keeps its holder for as long as the view is
     * recycled.
     */
    private static class MyViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_screenname;
        TextView tv_date;
        TextView tv_text;
        ImageButton imageButton;
        Button conversationButton;
    }

}
