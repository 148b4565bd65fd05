/*
 * Loads a single tweet, either by its id or as the newest tweet on a user's timeline. The tweet id
 * takes precedence when both are set. With neither set, or after a TwitterException or
 * NumberFormatException, the loader returns null.
 */
package net.obsario.torastwitterreader.asyncloader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

import net.obsario.torastwitterreader.utils.TwitterUtils;

import twitter4j.Paging;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class GetTweetAsyncLoader extends AsyncTaskLoader<Status>{

    private Twitter mTwitter = TwitterUtils.getTwitterInstance(getContext());

    private String strTweetId = null;
    private String strUserId = null;

    public GetTweetAsyncLoader(Context context) {
        super(context);
    }

    public void setTweetId(String str) {
        strTweetId = str;
    }
    public void setUserId(String str) {
        strUserId = str;
    }

    @Override
    public Status loadInBackground() {
        Status status = null;
        try{
            if(strTweetId != null) {
                status = mTwitter.showStatus(Long.parseLong(strTweetId));
            }else if(strUserId != null){
                //ユーザの最新ツイートを1件取得する
                Paging page = new Paging(1,1);
                List<Status> statuses = mTwitter.getUserTimeline(strUserId, page);
                // An empty or null timeline leaves status null.
                if(statuses != null && !statuses.isEmpty()){
                    status = statuses.get(0);
                }
            }
        }catch (TwitterException e){
            e.printStackTrace();
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return status;


    }


    @Override
    protected void onStartLoading() {
        forceLoad();
    }



}
