/*
 * Shows a tweet search as a paged, pull-to-refresh list and lets the user bookmark the search word
 * as a favorite. onCreate takes the word from an intent extra, or else from the launching URI, and
 * then calls startSearchLoader(null). Its callbacks append each page to the adapter and keep the
 * loader's next query. The scroll listener asks for more pages near the bottom, guarded by
 * isAsyncTaskRunning and isSearchFinished. On recreation, onSaveInstanceState and
 * onRestoreInstanceState carry the tweets, scroll offset, next query and finished flag. Back and
 * up both go through an interstitial ad before the activity finishes.
 */
package net.obsario.torastwitterreader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import greendao.FavoriteWord;
import greendao.FavoriteWordDao;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.nend.android.NendAdInterstitial;
import net.obsario.torastwitterreader.adapter.TweetListAdapter;
import net.obsario.torastwitterreader.asyncloader.GetSearchResultAsyncLoader;
import net.obsario.torastwitterreader.dialog.AddIDToNGDialog;
import net.obsario.torastwitterreader.dialog.CopyTextInTweetDialog;
import net.obsario.torastwitterreader.dialog.MyProgressDialogFragment;
import net.obsario.torastwitterreader.utils.MyPreferenceManager;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;


public class ShowSearchResultActivity extends AppCompatActivity {

    /**
     * The word being searched. It comes from the intent extra or the URI, with "#" added for
     * hashtags, and serves as the toolbar title, the favorites lookup key and the loader argument.
     */
    private String mSearchWord;
    /**
     * Read from preferences in onCreate and passed unchanged to every loader through the bundle.
     */
    private int mSettingNumber;
    /**
     * Created anew in each onCreateLoader and dismissed in onLoadFinished. The scroll listener
     * shows it again while a load is pending.
     */
    private DialogFragment mProgressDialogFragment;
    private ListView mListView;
    /**
     * Set once a load returns null, meaning no more results. It stops the scroll listener from
     * asking for pages until a swipe refresh clears it.
     */
    private boolean isSearchFinished;
    /**
     * The query for the next page, taken from the loader after each load. It is saved with the
     * instance state so paging can resume after recreation.
     */
    private Query mSearchQuery;
    private TweetListAdapter mTweetListAdapter;
    /**
     * True from the moment a load is requested until onLoadFinished, so scroll events fired during
     * a load do not request the same page again.
     */
    private boolean isAsyncTaskRunning = false;
    /**
     * Set after a restore. The first near-end scroll then restarts the loader with mSearchQuery
     * instead of calling startLoading, and the flag is cleared.
     */
    private boolean mRestartAsyncTaskLoaderFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_showtweets);

        // 画面遷移広告の読み込み
        NendAdInterstitial.loadAd(getApplicationContext(),"YOUR_NEND_API_KEY",0);

        // These fields are only reset on a fresh launch. On recreation, onRestoreInstanceState
        // sets them after onCreate has run.
        if (savedInstanceState == null) {
            mSearchQuery = null;
            mRestartAsyncTaskLoaderFlag = false;
        }

        // intentからSearchWordを取得
        mSearchWord = getIntent().getStringExtra(getString(R.string.kw_searchword));
        // intentインスタンスのgetStringExtrac()がnullの場合は、intentをURI解析ってみる。
        if (mSearchWord == null) {
            // intentをURI解析して、その結果を変数uriに代入
            Uri uri = getIntent().getData();
            // uriからsearchwordとtypeを取得
            String strSearchWord = uri.getQueryParameter(getString(R.string.kw_searchword));
            // For example, a URI carrying searchword=foo and type=hashtag yields the search word
            // "#foo". Any other type, or none, leaves the word unchanged.
            String strType = uri.getQueryParameter("type");
            // type=hashtagならば、検索ワードの先頭に#マークを付ける。
            if (strType != null && strType.equals("hashtag")) {
                strSearchWord = "#" + strSearchWord;
            }
            // mSearchWordにuriから取得してきたSearchWordを代入
            mSearchWord = strSearchWord;
        }

        // SharedPreferenceから設定情報を取得
        mSettingNumber = MyPreferenceManager.getSettingNumber(getApplicationContext());

        // Starts false, so the scroll listener may page until a load reports the end.
        isSearchFinished = false;

        // ツールバーの設定
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            // The word is shown inside double quotes, e.g. a search for android is titled
            // "android" with the quote marks.
            getSupportActionBar().setTitle("\"" + mSearchWord + "\"");
            getSupportActionBar().setSubtitle(getString(R.string.search_subtitle));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        // お気に入りボタンの設定
        boolean existsFavorite = false;
        final Button btnAddFavorite = (Button) findViewById(R.id.btn_addFavorite);
        // Every favorite row is loaded and compared with the exact word. A match hides the button,
        // so the same word cannot be offered for adding twice from here.
        List<FavoriteWord> list = getFavoriteWordDao(this).loadAll();
        for (FavoriteWord favoriteWord : list) {
            if (mSearchWord.equals(favoriteWord.getWord()) ) {
                existsFavorite = true;
            }
        }
        if (existsFavorite) {
            btnAddFavorite.setEnabled(false);
            btnAddFavorite.setVisibility(View.GONE);
        } else {
            btnAddFavorite.setText(getString(R.string.search_addFavorite));
            // A click stores the word with the current time, using insertOrReplace so an existing
            // row is overwritten. It then relabels and disables the button so it cannot be pressed
            // again.
            btnAddFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FavoriteWord favoriteWord = new FavoriteWord();
                    favoriteWord.setWord(mSearchWord);

                    // The same "yyyy/MM/dd HH:mm:ss" format that onPause writes when it refreshes
                    // the date.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    String strCurrentTime = sdf.format(new Date());
                    favoriteWord.setDate(strCurrentTime);

                    getFavoriteWordDao(getApplicationContext()).insertOrReplace(favoriteWord);
                    showToast(getString(R.string.search_msgregistered));
                    Button btn = (Button) v;
                    btn.setText(getString(R.string.search_btnregistered));
                    v.setEnabled(false);
                }
            });
        }


        // TweetListAdapterの設定
        mTweetListAdapter = new TweetListAdapter(ShowSearchResultActivity.this);
        mTweetListAdapter.setSearchResultFlag(true);

        // ListViewの設定
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setAdapter(mTweetListAdapter);
        // The listener drives paging: each scroll event near the end of the list may request the
        // next page.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 最後までスクロールしたかどうか判断する。

                // 検索終了か
                if (!isSearchFinished && totalItemCount != 0) {
                    // 残り10件未満までスクロールしたら、追加読み込みを行う
                    // isAsyncTaskRunningがtrueの場合は読み込み中なので、多重に呼ばれないようにする
                    if (totalItemCount - 10 < firstVisibleItem + visibleItemCount && !isAsyncTaskRunning) {

                        // Right after a restore no loader callbacks are set up for this instance,
                        // so the loader is restarted with the saved next query rather than reused.
                        if (mRestartAsyncTaskLoaderFlag) {
                            startSearchLoader(mSearchQuery);
                            mRestartAsyncTaskLoaderFlag = false;
                        } else {
                            // ListViewの末端に近づいたタイミングで、次のアイテムを読み込む
                            getSupportLoaderManager().getLoader(0).startLoading();
                        }
                        // Marked here as well, so the next scroll events during this load skip the
                        // request branch.
                        isAsyncTaskRunning = true;
                    }

                    // 最後までスクロールした時に読み込み中ならば、プログレスダイアログを再表示する。
                    if (totalItemCount == firstVisibleItem + visibleItemCount && isAsyncTaskRunning && mProgressDialogFragment.getDialog() != null) {
                        mProgressDialogFragment.getDialog().show();
                    }
                }

            }
        });


        // SwipeRefresh Listnerの設定
        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        // A refresh empties the list, clears the finished flag and restarts from the first page
        // with a null query. The spinner is hidden right away, because the progress dialog shows
        // the load instead.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // 表示を一旦クリアして、最初から検索し直す
                mTweetListAdapter.clear();
                isSearchFinished = false;
                startSearchLoader(null);

                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });


        // 検索開始
        if (savedInstanceState == null) {
            startSearchLoader(null);
        }


        // ContextMenuの設定を登録する
        registerForContextMenu(mListView);

    }


    /**************************************************
     * AsyncTaskLoader系 等
     **************************************************/

    /**
     * LoaderManagerを使って検索を行う
     *
     * @param query 続きの検索に使うクエリ(nullの場合は最初から検索する)
     */
    private void startSearchLoader(Query query) {
        // 次の検索に必要な情報を用意
        Bundle bundle = new Bundle();
        // The bundle carries the word, the setting number and the query. A null query means the
        // search starts from the first page.
        bundle.putString(getString(R.string.kw_searchword), mSearchWord);
        bundle.putInt(getString(R.string.kw_settingnumber), mSettingNumber);
        bundle.putSerializable("query", query);

        // LoaderCallbacksの設定
        getSupportLoaderManager().restartLoader(0, bundle, new LoaderManager.LoaderCallbacks<QueryResult>() {

            @Override
            public Loader<QueryResult> onCreateLoader(int id, Bundle bundle) {

                // A new progress dialog, tagged "progress", appears each time a loader is created.
                mProgressDialogFragment = MyProgressDialogFragment.newInstance(getString(R.string.msg_progressdialog));
                mProgressDialogFragment.show(getSupportFragmentManager(), "progress");

                GetSearchResultAsyncLoader loader = new GetSearchResultAsyncLoader(getApplicationContext());
                if (bundle != null) {
                    // 初回の検索で必要な情報
                    loader.setSearchWord(bundle.getString(getString(R.string.kw_searchword)));
                    loader.setSettingNumber(bundle.getInt(getString(R.string.kw_settingnumber)));

                    // 2回目以降の検索で必要な情報・端末画面回転でActivity破棄されたあとのUI再構築の情報
                    Query query = (Query) bundle.getSerializable("query");
                    // With no query the loader keeps its default and fetches the first page;
                    // otherwise it continues from the given page.
                    if (query != null) {
                        loader.setQuery(query);
                    }
                }
                return loader;
            }

            @Override
            public void onLoadFinished(Loader<QueryResult> loader, QueryResult data) {

                // A null result is taken as the end of the results: the user is told, and paging
                // stops until a refresh.
                if (data == null) {
                    showToast(getString(R.string.search_msg_searchfinished));
                    isSearchFinished = true;
                }

                // Tweets are appended in the order the result lists them, after those already
                // shown.
                if (data != null) {

                    List<Status> list = data.getTweets();

                    // 表示
                    for (Status status : list) {
                        mTweetListAdapter.add(status);
                    }
                }

                // Cleared before the dialog is closed, so the next near-end scroll may ask for the
                // following page.
                isAsyncTaskRunning = false;
                // ダイアログが表示されていれば閉じる
                if (mProgressDialogFragment.getDialog() != null) mProgressDialogFragment.getDialog().dismiss();

                GetSearchResultAsyncLoader asyncLoader = (GetSearchResultAsyncLoader) loader;
                // Kept so that onSaveInstanceState can store it and a restored activity can resume
                // paging from it.
                mSearchQuery = asyncLoader.getNextQuery();

            }

            @Override
            public void onLoaderReset(Loader<QueryResult> loader) {

            }
        });

        // Set as soon as the request is made, so scroll events before the first result do not
        // start a second load.
        isAsyncTaskRunning = true;
    }


    @Override
    protected void onPause() {

        // お気に入りワードの日付データを更新する
        List<FavoriteWord> list = getFavoriteWordDao(this).queryBuilder().where(FavoriteWordDao.Properties.Word.eq(mSearchWord)).list();
        // 且つ表示ツイートが0個でないことが条件
        if (list.size() > 0 && mListView != null && mListView.getCount() > 0) {
            FavoriteWord favoriteWord = list.get(0);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String strCurrentTime = sdf.format(new Date());
            favoriteWord.setDate(strCurrentTime);

            // データの更新　→ ここから
            getFavoriteWordDao(this).update(favoriteWord);
            // データの更新　→ ここまで
        }

        // The superclass is called after the database update rather than before it.
        super.onPause();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // TweetListAdapterインスタンスが消えてたらnull例外出るので、TweetListAdapterインスタンスの存在有無を確認してから以下の処理を行う
        if (mTweetListAdapter != null) {
            // TweetListAdapterインスタンスは直接的には退避できないので、ArrayListに変換して退避する
            List<Status> list = new ArrayList<Status>();
            for (int i = 0; i < mTweetListAdapter.getCount(); i++) {
                list.add(mTweetListAdapter.getItem(i));
            }
            outState.putSerializable("list", (Serializable) list);
        }

        // 先頭の子Viewが存在しない場合があるので、その確認も行う
        if (mListView != null && mListView.getChildAt(0) != null) {
            int position = mListView.getFirstVisiblePosition();
            // View.getTop() メソッドは、指定されたViewが置かれている相対的な高さ位置を表す数値をピクセル単位にして返却する。
            int y = mListView.getChildAt(0).getTop();
            outState.putInt("position", position);
            outState.putInt("y", y);
        }
        // The next query and the finished flag are saved even when the list is empty.
        outState.putSerializable("query", mSearchQuery);
        outState.putBoolean("searchfinished", isSearchFinished);

    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // TweetListAdapterを再構築
        mTweetListAdapter = new TweetListAdapter(ShowSearchResultActivity.this);
        mTweetListAdapter.setSearchResultFlag(true);

        List<Status> list = (List<Status>) savedInstanceState.getSerializable("list");
        for (int i=0; i<list.size(); i++) {
            mTweetListAdapter.add(list.get(i));
        }

        // 再構築したAdapterをListViewに設定
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setAdapter(mTweetListAdapter);

        // 保存してたListViewの位置に移動
        int position = savedInstanceState.getInt("position");
        int y = savedInstanceState.getInt("y");
        // Scrolls back so the saved row sits at the saved offset from the top of the list.
        mListView.setSelectionFromTop(position, y);

        mSearchQuery = (Query) savedInstanceState.getSerializable("query");
        // The next near-end scroll restarts the loader with the restored query, because the old
        // loader's callbacks belonged to the destroyed activity.
        mRestartAsyncTaskLoaderFlag = true;
        isSearchFinished = savedInstanceState.getBoolean("searchfinished");
        // The scroll listener waits for rows, so a first page that was still loading is loaded
        // again here, in place of the restored progress dialog.
        if (list.isEmpty() && !isSearchFinished) {
            // Any progress dialog restored with the fragments is removed before the first page is
            // requested again.
            MyProgressDialogFragment.dismiss(getSupportFragmentManager());
            startSearchLoader(null);
        }

    }


    /**************************************************
     * ContextMenu系
     **************************************************/
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // AdapterView.AdapterContextMenuInfo にCastしてあげる
        AdapterView.AdapterContextMenuInfo adapterinfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // どこの位置(ポジション)が押されたかは、以下のコードで取得できる。
        Status status = (Status) mListView.getItemAtPosition(adapterinfo.position);


        // ContextMenuのタイトルを設定する
        menu.setHeaderTitle(getString(R.string.search_contextmenu_title) + ":" + status.getUser().getName() + "@" + status.getUser().getScreenName());
        // ContextMenuの項目を設定する
        menu.add(
                getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_GROUP),
                getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_ADD_TO_NG),
                0,
                getString(R.string.search_contextmenu_item_addng));

        menu.add(
                getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_GROUP),
                getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_COPY_TEXT),
                0,
                getString(R.string.search_contextmenu_copy_text));

        menu.add(
                getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_GROUP),
                getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_OPEN_WEBBROWSER),
                0,
                getString(R.string.search_contextmenu_open_webbrowser));

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The superclass result is ignored; this method decides the return value itself.
        super.onContextItemSelected(item);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Status status = (Status) mListView.getItemAtPosition(info.position);

        // 選択された場合のContextMenuのアクション処理
        if (item.getGroupId() == getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_GROUP)) {

            if (item.getItemId() == getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_ADD_TO_NG)) {

                // ダイアログフラグメントクラスを準備
                DialogFragment dialogFragment = new AddIDToNGDialog();
                // ここでBundleを用意して詰め込む
                Bundle bundle = new Bundle();
                bundle.putSerializable(getString(R.string.kw_status), status);
                dialogFragment.setArguments(bundle);
                // ダイアログフラグメントにbundleで値引数として渡す
                dialogFragment.show(getSupportFragmentManager(), "addtong");
                return true;

            } else if (item.getItemId() == getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_COPY_TEXT)) {

                DialogFragment dialogFragment = new CopyTextInTweetDialog();
                Bundle bundle = new Bundle();

                // Turns the adapter position into a child index among the visible rows. For
                // example, position 15 with first visible 12 and no headers gives child 3.
                int wantedPosition = info.position;
                int firstPosition = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
                int wantedChild = wantedPosition - firstPosition;
                View view = mListView.getChildAt(wantedChild);

                // Name, screen name and text are read from the row's displayed TextViews, so the
                // dialog gets the text exactly as shown.
                TextView viewName = (TextView) view.findViewById(R.id.name);
                String strName = viewName.getText().toString();

                TextView viewScreenName = (TextView) view.findViewById(R.id.screen_name);
                String strScreenName = viewScreenName.getText().toString();

                TextView textView = (TextView) view.findViewById(R.id.text);
                String strText = textView.getText().toString();

                bundle.putString(getString(R.string.kw_name), strName);
                bundle.putString(getString(R.string.kw_screenname), strScreenName);
                bundle.putString(getString(R.string.kw_text), strText);
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getSupportFragmentManager(), "copytext");
                return true;

            } else if (item.getItemId() == getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_OPEN_WEBBROWSER)) {
                // A web address for the tweet is built from the author's screen name and the
                // status id, then opened with ACTION_VIEW by whatever app handles it.
                String url = "https://twitter.com/" + status.getUser().getScreenName() + "/status/" + status.getId();
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }
        }
        // Returns false for items this menu did not create.
        return false;
    }


    /**************************************************
     ツールバーメニュー
     **************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow takes the same ad-then-finish path as back; every other item is left to the
        // superclass.
        boolean isHandled = true;
        int id = item.getItemId();
        switch (id) {

            case android.R.id.home:
                showMyNendFinishAd();
                break;

            default:
                isHandled = super.onOptionsItemSelected(item);
                break;

        }

        return isHandled;
    }


    /**************************************************
     * 以下ボタンイベント系
     **************************************************/

    @Override
    public void onBackPressed() {
        // Back does not call the superclass; the activity only finishes through
        // showMyNendFinishAd.
        showMyNendFinishAd();
    }

    // 使う場所が広告再生時の onBackPress() or ツールバーの「戻るマーク押下時」なので共通メソッドにしてみる
    private void showMyNendFinishAd() {
        // If the ad is shown, the activity finishes only when the listener reports CLOSE; other
        // click types leave it open.
        NendAdInterstitial.NendAdInterstitialShowResult showResult = NendAdInterstitial.showAd(
                this,
                new NendAdInterstitial.OnClickListener(){
                    @Override
                    public void onClick(NendAdInterstitial.NendAdInterstitialClickType clickType){
                        switch (clickType){
                            case CLOSE:
                                finish();
                                break;
                            default:
                                break;
                        }
                    }
                });

        // The three failure results finish at once; without this, back or up would do nothing when
        // no ad can be shown. Any other result leaves finishing to the listener.
        switch(showResult){
            // 広告の表示準備が整っておらず表示に失敗した
            case AD_LOAD_INCOMPLETE:
                finish();
                break;
            // 広告のダウンロードが未だ完了しておらず表示に失敗した
            case AD_DOWNLOAD_INCOMPLETE:
                finish();
                break;
            // 連続再生不可の広告を連続して再生しようとして表示に失敗した
            case AD_FREQUENCY_NOT_RECHABLE:
                finish();
                break;
            // 広告が表示された場合は、表示された広告に合わせて自動的にOnClickListenerが実行されるため、
            // ここでは下記のようにbreakで処理を終了
            default:
                break;
        }
    }


    /**************************************************
     greenDAOヘルパーメソッド群
     **************************************************/

    private static FavoriteWordDao getFavoriteWordDao(Context c) {
        // The DAO comes from the session held by the application object, so the application
        // context must be a MyApplication.
        return ((MyApplication) c.getApplicationContext()).getDaoSession().getFavoriteWordDao();
    }


    /**************************************************
     * その他
     **************************************************/

    private void showToast(String msg) {
        // Used for the favorite-added and end-of-results messages, shown with the long duration.
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

}
