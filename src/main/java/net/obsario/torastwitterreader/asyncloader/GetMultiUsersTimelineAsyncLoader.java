/*
 * Runs a Twitter search for a word and returns one page of results per load. The last Query and
 * QueryResult stay on the loader between loads. The first load builds a query for recent tweets,
 * and each later load follows the previous result's next page. setSearchWord must be called first,
 * or the load returns null.
 */
package net.obsario.torastwitterreader.asyncloader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import net.obsario.torastwitterreader.R;
import net.obsario.torastwitterreader.utils.TwitterUtils;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class GetMultiUsersTimelineAsyncLoader extends AsyncTaskLoader<QueryResult>{
    //読み込む数
    final int mLoadNum = this.getContext().getResources().getInteger(R.integer.TweetNumberToAsyncLoad);

    private String strSearchWord = null;
    private Query mQuery = null;
    private QueryResult mResult = null;

    private Twitter mTwitter = TwitterUtils.getTwitterInstance(getContext());

    public GetMultiUsersTimelineAsyncLoader(Context context) {
        super(context);
    }

    public void setSearchWord(String str) {
        strSearchWord = str;
    }

    //次のクエリを取得するメソッド
    //さっき読み込んだ結果に対して次へがあれば、次へを返す
    public Query getNextQuery(){
        // mResult is set only by loadInBackground, so this returns null before the first load.
        if(mResult != null){
            return mResult.nextQuery();
        }else{
            return null;
        }
    }

    public void setQuery(Query query){
        mQuery = query;
    }

    @Override
    public QueryResult loadInBackground(){

        QueryResult result = null;
        if(strSearchWord != null) {
            String strNewQuery = strSearchWord;
            try {
                //初回・再読み込み時
                //   前回のクエリを所持していない＆前回の検索結果を所持していない
                //前回のクエリを使用して、続きを検索する。
                //  前回のクエリと前回の検索結果を所持している場合
                //さらに前のQueryを検索する
                //  前回のクエリ無し ＆ 前回の検索結果あり。
                if (mQuery == null && mResult == null) {
                    //初回・再読み込み Queryを新しく作り直す
                    mQuery = new Query(strNewQuery);
                    mQuery.setResultType(Query.RECENT);
                    mQuery.setCount(mLoadNum);
                } else if (mQuery != null && mResult != null) {
                    //さらにその次のページを検索する
                    mQuery = mResult.nextQuery();
                    // The null held in result is returned here. The finally block assigns result
                    // afterwards, but that does not change a return value already evaluated.
                    if (mQuery == null) {
                        //次に取ってくるクエリがない場合は終了
                        return result;
                    }
                } else if (mQuery == null || mResult == null) {
                    // A query set through setQuery before any result exists skips this branch and
                    // is searched as given.
                    if (mQuery == null && mResult != null) {
                        //リザルトから新しくクエリをつくる
                        mQuery = mResult.nextQuery();
                        if (mQuery == null) {
                            //次に取ってくるクエリがない場合は終了
                            return result;
                        }
                    }
                }

                mResult = mTwitter.search(mQuery);

            } catch (TwitterException e) {
                e.printStackTrace();
            } finally {
                // This runs on both success and failure, so a failed search returns the previous
                // page's result again, or null if there is none.
                result = mResult;
            }
        }

        return result;
    }


    @Override
    protected void onStartLoading(){
        forceLoad();
    }

}
