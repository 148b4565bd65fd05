/*
 * Loads a user's timeline one page per load. The loader advances its own page number after each
 * successful call, so repeated loads step through pages 1, 2, 3 and so on. setUserId restarts at
 * page 1, and setPage picks the page for the next load.
 */
package net.obsario.torastwitterreader.asyncloader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

import net.obsario.torastwitterreader.R;
import net.obsario.torastwitterreader.utils.TwitterUtils;

import twitter4j.Paging;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class GetUserTimelineAsyncLoader extends AsyncTaskLoader<List<Status>>{

    //読み込む数
    final int mLoadNum = this.getContext().getResources().getInteger(R.integer.TweetNumberToAsyncLoad);

    private String strUserId = null;
    private int iPageNum = 1;
    /**
     * This field is declared after mLoadNum, so the count is already read when this initializer
     * runs. In the reverse order, the Paging would get a count of 0.
     */
    private Paging page = new Paging(iPageNum,mLoadNum);

    private Twitter mTwitter = TwitterUtils.getTwitterInstance(getContext());

    public GetUserTimelineAsyncLoader(Context context) {
        super(context);
    }

    public void setUserId(String str) {
        strUserId = str;

        //読み込むユーザを変えるときは、ページ番号を1にもどす
        iPageNum = 1;
    }

    public void setPage(int page){
        //Pageにはどのページを取ってきてほしいか設定する
        iPageNum = page;
    }

    public int getPage(){
        // This reports the page last requested, not the next one. After two successful loads for a
        // new user, iPageNum is 3 and this returns 2.
        return page.getPage();
    }

    @Override
    public List<Status> loadInBackground(){
        List<Status> result = null;
        try{
            page.setPage(iPageNum);
            result = mTwitter.getUserTimeline(strUserId, page);
            // This is skipped when the call throws, so the same page is requested again on the
            // next load and result stays null.
            iPageNum++;

        }catch (TwitterException e){
            e.printStackTrace();
        }
        return result;

    }


    @Override
    protected void onStartLoading() {
        forceLoad();
    }



}
