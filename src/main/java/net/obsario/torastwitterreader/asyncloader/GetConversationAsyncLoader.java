/*
 * Loads a tweet and then the chain of tweets it replies to, one showStatus call per tweet. The
 * caller must set the id with setTweetId before the loader starts, and each start forces a fresh
 * load.
 */
package net.obsario.torastwitterreader.asyncloader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

import net.obsario.torastwitterreader.utils.TwitterUtils;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class GetConversationAsyncLoader extends AsyncTaskLoader<List<Status>>{

    private Twitter mTwitter = TwitterUtils.getTwitterInstance(getContext());

    private String strTweetId = null;

    public GetConversationAsyncLoader(Context context) {
        super(context);
    }

    public void setTweetId(String str) {
        strTweetId = str;
    }

    @Override
    public List<Status> loadInBackground() {
        final List<Status> result = new ArrayList<>();
        try{
            // strTweetId must hold a decimal id, because Long.parseLong throws
            // NumberFormatException otherwise and only TwitterException is caught here.
            Status status = mTwitter.showStatus(Long.parseLong(strTweetId));
            result.add(status);
            //リプライ元をたどっていく
            for(Long reStatusId = status.getInReplyToStatusId() ; reStatusId != -1L; reStatusId = status.getInReplyToStatusId()){
                status = mTwitter.showStatus(reStatusId);
                result.add(status);
            }

        }catch (TwitterException e){
            // A failure partway through returns the tweets fetched so far, which may be none.
            e.printStackTrace();
        }
        return result;

    }


    @Override
    protected void onStartLoading() {
        forceLoad();
    }



}
