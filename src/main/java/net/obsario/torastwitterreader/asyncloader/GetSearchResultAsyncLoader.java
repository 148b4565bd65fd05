/*
 * Builds a Twitter search query from a search word and an optional saved search setting in the
 * local database, then returns one page of results per load. The query text is built only on the
 * first load, when no query and no result are held. On that load the setting chosen by
 * setSettingNumber decides several things: how words are joined, exact match, OR search, excluded
 * NG words, language, retweets, link, image and video filters, tone operators and result type.
 * Later loads follow the previous result's next page, and a query given through setQuery before
 * any result is searched as is. Query and result persist on the loader between loads.
 */
package net.obsario.torastwitterreader.asyncloader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import greendao.NGWord;
import greendao.NGWordDao;
import greendao.SearchSetting;
import greendao.SearchSettingDao;

import java.util.List;

import net.obsario.torastwitterreader.MyApplication;
import net.obsario.torastwitterreader.R;
import net.obsario.torastwitterreader.utils.TwitterUtils;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class GetSearchResultAsyncLoader extends AsyncTaskLoader<QueryResult>{

    //読み込む数
    final int mLoadNum = this.getContext().getResources().getInteger(R.integer.TweetNumberToAsyncLoad);

    private String strSearchWord = null;
    private Query mQuery = null;
    private QueryResult mResult = null;

    private Twitter mTwitter = TwitterUtils.getTwitterInstance(getContext());

    /**
     * 0 means no saved setting. Any other value is looked up as a SearchSetting id.
     */
    private int mSettingNumber = 0;

    public GetSearchResultAsyncLoader(Context context) {
        super(context);
    }

    public void setSearchWord(String str) {
        strSearchWord = str;
    }
    public void setSettingNumber(int number){mSettingNumber = number;}

    //次のクエリを取得するメソッド
    //さっき読み込んだ結果に対して次へがあれば、次へを返す
    public Query getNextQuery(){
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
                //
                //さらに前のQueryを検索する
                //  前回のクエリ無し ＆ 前回の検索結果あり。
                if (mQuery == null && mResult == null) {
                    SearchSetting ss;
                    //Setting番号 0以外の時は、その番号の設定を取ってくる
                    if (mSettingNumber == 0){
                        ss = null;
                    }else{
                        // An id with no matching row leaves ss null, so the setting options below
                        // are skipped as if no setting were chosen.
                        List<SearchSetting> settingList = getSearchSettingDao(this.getContext()).queryBuilder()
                                .where(SearchSettingDao.Properties.Id.eq(mSettingNumber)).list();
                        ss = (settingList.size() > 0)? settingList.get(0) : null;
                    }

                    if(ss != null) {
                        //いらない空白を除き、単語を空白1つでつなぐ
                        String[] splits = strNewQuery.trim().split("[\\s]+");
                        String joinWord = "";
                        for(int i=0; i < splits.length; i++){
                            joinWord += splits[i] + " ";
                        }
                        joinWord = joinWord.trim();

                        //完全一致オプション
                        if(ss.getExactmatch()){
                            joinWord = "\"" + joinWord + "\"";
                            // Each word is quoted separately, so cat dog becomes "cat" "dog".
                            joinWord = joinWord.replace(" ","\" \"");
                        }

                        //OR検索オプション
                        if(ss.getOrsearch()){
                            //空白をすべてORにおきかえる
                            joinWord = joinWord.replaceAll(" ", " OR ");
                        }
                        strNewQuery = joinWord;
                    }
                    //NGワードを引っ付ける
                    if(mSettingNumber != 0){
                        //共通(0)とこの設定のNGワードを除く
                        String strNG = "";
                        // Takes NG words shared by all settings (SettingID 0) plus this setting's
                        // own, each added as a quoted exclusion, e.g. -"spam", except a "from:"
                        // entry, which is added as the operator, e.g. -from:alice.
                        List<NGWord> ngList = getNGWordDao(this.getContext()).queryBuilder().whereOr(NGWordDao.Properties.SettingID.eq(0),
                                NGWordDao.Properties.SettingID.eq(mSettingNumber)).list();
                        for(NGWord row:ngList) {
                            strNG += row.getWord().startsWith("from:") ? " -" + row.getWord() : " -\"" + row.getWord() + "\"";
                        }
                        strNewQuery += strNG;
                    }

                    //RT除外オプションをつける
                    // search?q=yourQuery+%20+exclude%3Aretweets
                    String query_exclude = " exclude:retweets";
                    if(ss != null) {

                        // Any language other than the language_nothing resource string is added as
                        // a lang: operator.
                        if (!ss.getLanguage().equals(this.getContext().getString(R.string.language_nothing))) {
                            strNewQuery += " lang:" + ss.getLanguage();
                        }
                        if (ss.getExcluderetweets()) {
                            strNewQuery += query_exclude;
                        }
                        //リンク
                        if (ss.getTweetcontaininglinks().equals(this.getContext().getString(R.string.withlinks_only))) {
                            strNewQuery += " filter:links";
                        } else if (ss.getTweetcontaininglinks().equals(this.getContext().getString(R.string.withlinks_exclude))) {
                            strNewQuery += " -filter:links";
                        }
                        //画像
                        if (ss.getTweetcontainingpictures().equals(this.getContext().getString(R.string.withpictures_only))) {
                            strNewQuery += " filter:images";
                        } else if (ss.getTweetcontainingpictures().equals(this.getContext().getString(R.string.withpictures_exclude))) {
                            strNewQuery += " -filter:images";
                        }
                        //動画
                        if (ss.getTweetcontainingvideos().equals(this.getContext().getString(R.string.withvideos_only))) {
                            strNewQuery += " filter:videos";
                        } else if (ss.getTweetcontainingvideos().equals(this.getContext().getString(R.string.withvideos_exclude))) {
                            strNewQuery += " -filter:videos";
                        }
                        //つぶやきの種類
                        if (ss.getTweettypepositive()) {
                            strNewQuery += " :)";
                        }
                        if (ss.getTweettypenegative()) {
                            strNewQuery += " :(";
                        }
                        if (ss.getTweettypequestion()) {
                            strNewQuery += " ?";
                        }
                    } else {
                        // Without a setting, retweets are always excluded.
                        strNewQuery += query_exclude;
                    }


                    //初回・再読み込み Queryを新しく作り直す
                    mQuery = new Query(strNewQuery);
                    //設定の検索結果の種類を反映する
                    if(ss != null) {
                        // A stored result type that matches none of the three resource strings
                        // leaves the result type unset here.
                        if (ss.getResulttype().equals(this.getContext().getString(R.string.resulttype_recent))) {
                            mQuery.setResultType(Query.RECENT);
                        } else if (ss.getResulttype().equals(this.getContext().getString(R.string.resulttype_popular))) {
                            mQuery.setResultType(Query.POPULAR);
                        } else if (ss.getResulttype().equals(this.getContext().getString(R.string.resulttype_mixed))) {
                            mQuery.setResultType(Query.MIXED);
                        }
                    }else{
                        mQuery.setResultType(Query.RECENT);
                    }

                    mQuery.setCount(mLoadNum);
                } else if (mQuery != null && mResult != null) {
                    //さらにその次のページを検索する
                    mQuery = mResult.nextQuery();
                    // When there is no next page, the null in result is returned, and the finally
                    // block does not change it.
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
                // result again, or null if there is none.
                result = mResult;
            }
        }

        return result;
    }


    @Override
    protected void onStartLoading() {
        forceLoad();
    }


    /////////////////ローカルDB取得
    private static NGWordDao getNGWordDao(Context context){
        // The cast needs the application object to be a MyApplication, and a ClassCastException
        // follows otherwise. Both helpers get their DAO from its session.
        MyApplication app = (MyApplication) context.getApplicationContext();
        return app.getDaoSession().getNGWordDao();
    }
    private static SearchSettingDao getSearchSettingDao(Context context){
        MyApplication app = (MyApplication) context.getApplicationContext();
        return app.getDaoSession().getSearchSettingDao();
    }


}
