/*
 * Shows one user's tweet timeline as a paged list that grows as the user scrolls, with a button to
 * register that user as a favorite and a context menu on each tweet. startTimelineLoader restarts
 * loader 0 with a page number, and onLoadFinished appends the tweets, clears isAsyncTaskRunning
 * and copies the loader's page into mCurrentPage. The scroll listener starts the next fetch near
 * the list's end, and after a recreation it restarts the loader at mCurrentPage+1. The tweet list,
 * scroll offset and page survive recreation through the saved state bundle, and onPause copies the
 * first tweet's user details into a matching favorite row. Leaving the screen goes through an
 * interstitial ad, which finishes the activity when it is closed or cannot be shown.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import greendao.FavoriteId;
import greendao.FavoriteIdDao;
import greendao.IdDirectoryDao;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.nend.android.NendAdInterstitial;
import net.obsario.torastwitterreader.adapter.TweetListAdapter;
import net.obsario.torastwitterreader.asyncloader.GetUserTimelineAsyncLoader;
import net.obsario.torastwitterreader.dialog.AddIDToNGDialog;
import net.obsario.torastwitterreader.dialog.CopyTextInTweetDialog;
import net.obsario.torastwitterreader.dialog.MyProgressDialogFragment;
import net.obsario.torastwitterreader.dialog.RegisterFavoriteIdDialog;

import twitter4j.Status;

public class ShowTimelineActivity extends AppCompatActivity implements RegisterFavoriteIdDialog.OnOkBtnClickListener {
    /**
     * Set true whenever a fetch starts and false in onLoadFinished, so the scroll listener never
     * starts a second fetch while one is in flight.
     */
    private boolean isAsyncTaskRunning = false;
    private ListView mListView;
    private TweetListAdapter mTweetListAdapter;
    private MyProgressDialogFragment mProgressDialogFragment;
    /**
     * Last page number loaded, taken from the loader in onLoadFinished; it is saved and restored,
     * so a recreated screen asks for the page after it.
     */
    private int mCurrentPage;
    /**
     * Screen name whose timeline is shown; it is compared with stored favorites' screen names and
     * sent to the loader.
     */
    private String mUserId;
    /**
     * Set only by onRestoreInstanceState, this tells the scroll listener to restart the loader
     * with the next page instead of restarting the existing one.
     */
    private boolean mRestartAsyncTaskLoaderFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showtweets);
        // The interstitial is loaded here so that it can be ready when showMyNendFinishAd tries to
        // show it on leaving.
        NendAdInterstitial.loadAd(getApplicationContext(), "YOUR_NEND_API_KEY", 0);

        // On recreation these fields keep their defaults here, because onRestoreInstanceState sets
        // them after onCreate returns.
        if(savedInstanceState==null){
            mCurrentPage=1;
            mRestartAsyncTaskLoaderFlag =false;
        }

        mUserId=this.getIntent().getStringExtra(getString(R.string.kw_userid));
        // When the intent carries no extra, as when the screen is opened from a link, the id is
        // read from the data URI's query parameter under the same key name.
        if(mUserId==null){
            Uri uri = this.getIntent().getData();
            mUserId=uri.getQueryParameter(getString(R.string.kw_userid));
        }

        Toolbar mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        if(getSupportActionBar()!=null){
            getSupportActionBar().setTitle(mUserId);
            getSupportActionBar().setSubtitle(getString(R.string.timeline_subtitle));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final Button button = (Button)findViewById(R.id.btn_addFavorite);
        boolean result=false;
        // All favorites are scanned, and a row matches only on an exact, case-sensitive
        // String.equals of the screen name; a match hides the button for good.
        List<FavoriteId> list = getFavoriteIdDao(this).loadAll();
        for(FavoriteId id:list){
            if(mUserId.equals(id.getScreenname())==true){
                result=true;
            }
        }
        if(result==true){
            button.setEnabled(false);
            button.setVisibility(View.GONE);
        }else{
            button.setText(getString(R.string.timeline_btn_addFavorite));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Registration needs a loaded tweet, because the dialog takes a whole Status
                    // rather than just the id; with no rows it only shows the failure toast.
                    if(mListView==null){
                        showToast(getString(R.string.timeline_msg_register_failed));
                    }else if(mListView.getCount()==0){
                        showToast(getString(R.string.timeline_msg_register_failed));
                    }else{
                        if(mListView.getItemAtPosition(0)==null){
                            showToast(getString(R.string.timeline_msg_register_failed));
                        }
                        // The first row's Status goes to the dialog as a serialized argument, and
                        // the dialog reports back through onOkClickedInRegisterFavoriteId.
                        Status status=(Status)mListView.getItemAtPosition(0);

                        DialogFragment dialogFragment=new RegisterFavoriteIdDialog();
                        Bundle args = new Bundle();
                        args.putSerializable(getString(R.string.kw_status),status);
                        dialogFragment.setArguments(args);
                        dialogFragment.show(getSupportFragmentManager(),"registerfavoriteid");
                    }
                }
            });
        }

        //リストビューの初期化
        mTweetListAdapter=new TweetListAdapter(this);
        mTweetListAdapter.setTimelineFlag(true);
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setAdapter(mTweetListAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty list never starts a fetch here; the first page always comes from a
                // direct startTimelineLoader(1) call.
                if(totalItemCount==0)return;
                // Fetches ahead when the last visible row is within ten rows of the end: with 20
                // rows, first visible 5 and 6 visible, 20-10=10 is less than 11, so loading
                // starts.
                if (totalItemCount-10< firstVisibleItem + visibleItemCount) {
                    if (isAsyncTaskRunning == false) {
                        if(mRestartAsyncTaskLoaderFlag ==true){
                            startTimelineLoader(mCurrentPage+1);
                            mRestartAsyncTaskLoaderFlag =false;
                        }else{
                            // Otherwise the existing loader 0 is asked to load again with whatever
                            // page state it holds.
                            getSupportLoaderManager().getLoader(0).startLoading();
                        }
                        isAsyncTaskRunning = true;
                    }
                }

                // If the user reaches the very bottom while a fetch is still running, the progress
                // dialog is shown again.
                if((totalItemCount==firstVisibleItem + visibleItemCount)
                        && (isAsyncTaskRunning==true)
                        && (mProgressDialogFragment.getDialog()!=null)){
                    mProgressDialogFragment.getDialog().show();
                }
            }
        });

        //スワイプ時のリフレッシュ処理
        final SwipeRefreshLayout swipeRefresh=(SwipeRefreshLayout)findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe discards every row and reloads from page 1; the swipe spinner is stopped
                // at once, since the progress dialog shows the wait instead.
                mTweetListAdapter.clear();
                startTimelineLoader(1);
                if(swipeRefresh.isRefreshing()==true){
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        // The first page is loaded only on a fresh start. On recreation, the saved list is shown
        // instead, or onRestoreInstanceState loads it again if it was still loading.
        if(savedInstanceState==null){
            startTimelineLoader(1);
        }

        registerForContextMenu(mListView);
    }

    /**
     * restartLoader drops any existing loader 0, so the new user id and page in the bundle always
     * reach a fresh loader; the busy flag is set at once to block scroll-triggered fetches.
     */
    private void startTimelineLoader(int pageNum){
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.kw_userid),mUserId);
        bundle.putInt("pageNum",pageNum);
        getSupportLoaderManager().restartLoader(0,bundle,new LoaderManager.LoaderCallbacks<List<Status>>() {
            @Override
            public void onLoaderReset(Loader<List<Status>> loader) {
            }

            @Override
            public Loader<List<Status>> onCreateLoader(int id, Bundle bundle) {
                // The progress dialog is created only when a new loader is created, and
                // onLoadFinished dismisses it.
                mProgressDialogFragment =MyProgressDialogFragment.newInstance(getString(R.string.msg_progressdialog));
                mProgressDialogFragment.show(getSupportFragmentManager(),"progress");

                GetUserTimelineAsyncLoader loader=new GetUserTimelineAsyncLoader(getApplicationContext());
                if(bundle!=null){
                    loader.setUserId(bundle.getString(getString(R.string.kw_userid)));
                    loader.setPage(bundle.getInt("pageNum"));
                }
                return loader;
            }

            @Override
            public void onLoadFinished(Loader<List<Status>> loader, List<Status> result) {
                // A null result adds nothing, but the busy flag is still cleared so that scrolling
                // can try again.
                if(result!=null){
                    for(Status status:result){
                        mTweetListAdapter.add(status);
                    }
                }
                isAsyncTaskRunning=false;
                if(mProgressDialogFragment.getDialog()!=null){
                    mProgressDialogFragment.getDialog().dismiss();
                }

                GetUserTimelineAsyncLoader l=(GetUserTimelineAsyncLoader)loader;
                // mCurrentPage follows whatever page the loader ended on, which is what
                // onSaveInstanceState stores.
                mCurrentPage=l.getPage();
            }
        });
        isAsyncTaskRunning=true;
    }

    @Override
    protected void onPause(){
        //お気に入りユーザーの情報をデータベースに保存
        List<FavoriteId> list = getFavoriteIdDao(this).queryBuilder().where(FavoriteIdDao.Properties.Screenname.eq(mUserId)).list();
        // Only an existing favorite row with this screen name is updated, and the first such row
        // is used; nothing is inserted here.
        if((list.size()>0)&&(mListView!=null)){
            if(mListView.getCount()>0){
                FavoriteId id=list.get(0);
                Status status=(Status)mListView.getItemAtPosition(0);
                id.setName(status.getUser().getName());
                id.setImageurl(status.getUser().getBiggerProfileImageURL());

                // The stored time has second resolution and uses the device's default locale and
                // time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                String strCurrentTime = sdf.format(new Date());
                id.setDate(strCurrentTime);
                getFavoriteIdDao(this).update(id);
            }
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Rows are copied into an ArrayList, which is Serializable, along with the twitter4j
        // Status objects it holds.
        if(mTweetListAdapter!=null){
            List<Status> list = new ArrayList<Status>();
            for(int i=0;i<mTweetListAdapter.getCount();i++){
                list.add(mTweetListAdapter.getItem(i));
            }
            outState.putSerializable("list",(Serializable)list);
        }
        if(mListView!=null){
            int position=mListView.getFirstVisiblePosition();
            outState.putInt("position",position);
            // The first visible child's top can be negative when that row is partly scrolled off;
            // with no child, no "y" is stored and the restore reads 0.
            if(mListView.getChildAt(0)!=null){
                int y=mListView.getChildAt(0).getTop();
                outState.putInt("y",y);
            }
        }
        outState.putInt("currentpage",mCurrentPage);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        // A new adapter, filled only from the saved rows, replaces the one onCreate built.
        mTweetListAdapter=new TweetListAdapter(this);
        mTweetListAdapter.setTimelineFlag(true);

        List<Status> list = (List<Status>)savedInstanceState.getSerializable("list");
        for(int i=0;i<list.size();i++){
            mTweetListAdapter.add(list.get(i));
        }
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setAdapter(mTweetListAdapter);
        int position=savedInstanceState.getInt("position");
        int y=savedInstanceState.getInt("y");
        // setSelectionFromTop brings back both the first visible row and its pixel offset.
        mListView.setSelectionFromTop(position,y);

        mCurrentPage=savedInstanceState.getInt("currentpage");
        // The next scroll-triggered fetch will therefore restart the loader at mCurrentPage+1.
        mRestartAsyncTaskLoaderFlag =true;
        // The scroll listener waits for rows, so a first page that was still loading is loaded
        // again here, in place of the restored progress dialog.
        if(list.isEmpty()){
            MyProgressDialogFragment.dismiss(getSupportFragmentManager());
            startTimelineLoader(1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_showtimeline, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){
            // The Up arrow leaves through the ad just as Back does.
            case android.R.id.home:
                showMyNendFinishAd();
                break;

            case R.id.action_show_profile:
                Intent intent = new Intent(getApplicationContext(),ShowUserProfileActivity.class);
                intent.putExtra(getString(R.string.kw_userid),mUserId);
                startActivity(intent);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onBackPressed(){
        showMyNendFinishAd();
    }

    private void showMyNendFinishAd(){
        // Only a CLOSE click finishes the activity, and any other click type leaves it open.
        NendAdInterstitial.NendAdInterstitialShowResult result=NendAdInterstitial.showAd(this,new NendAdInterstitial.OnClickListener(){
            @Override
            public void onClick(NendAdInterstitial.NendAdInterstitialClickType clickType) {
                switch(clickType){
                    case CLOSE:
                        ShowTimelineActivity.this.finish();
                        break;
                }
            }
        });
        // For these three results no ad was shown, so the activity finishes directly; any other
        // result leaves finishing to the ad's close click.
        switch(result){
            case AD_LOAD_INCOMPLETE:
                finish();
                break;
            case AD_DOWNLOAD_INCOMPLETE:
                finish();
                break;
            case AD_FREQUENCY_NOT_RECHABLE:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo){
        super.onCreateContextMenu(menu,view,menuInfo);
        AdapterView.AdapterContextMenuInfo adapterinfo=(AdapterView.AdapterContextMenuInfo)menuInfo;
        // The menu position is a ListView position, and getItemAtPosition uses the same indexing,
        // header rows included.
        Status status=(Status)mListView.getItemAtPosition(adapterinfo.position);

        menu.setHeaderTitle(getString(R.string.search_contextmenu_title)+":"+status.getUser().getName()+"@"+status.getUser().getScreenName());
        // All three items share one group id, and onContextItemSelected matches both the group and
        // the item ids from the same integer resources.
        menu.add(getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_GROUP), getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_ADD_TO_NG),0,getString(R.string.search_contextmenu_item_addng));
        menu.add(getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_GROUP), getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_COPY_TEXT),0,getString(R.string.search_contextmenu_copy_text));
        menu.add(getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_GROUP), getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_OPEN_WEBBROWSER),0,getString(R.string.search_contextmenu_open_webbrowser));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item){
        // The base class result is ignored, so this group is always checked.
        super.onContextItemSelected(item);

        AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        Status status=(Status)mListView.getItemAtPosition(info.position);
        if(item.getGroupId()==getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_GROUP)){
            if(item.getItemId()==getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_ADD_TO_NG)){
                //NGユーザーに追加
                DialogFragment dialogFragment=new AddIDToNGDialog();
                Bundle args = new Bundle();
                args.putSerializable(getString(R.string.kw_status),status);
                dialogFragment.setArguments(args);
                dialogFragment.show(getSupportFragmentManager(),"addtong");
                return true;
            }else if(item.getItemId()==getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_COPY_TEXT)){
                DialogFragment dialogFragment=new CopyTextInTweetDialog();
                Bundle args = new Bundle();
                // The ListView holds views only for visible rows, so the position becomes a child
                // index: with 12 as the first visible position and no headers, position 15 maps to
                // child 3.
                int wantedPosition=info.position;
                int firstPosition=mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
                int wantedChild = wantedPosition - firstPosition;
                View view=mListView.getChildAt(wantedChild);
                // The copied text is read from the rendered row views rather than from the Status.
                args.putString(this.getString(R.string.kw_name),((TextView)view.findViewById(R.id.name)).getText().toString());
                args.putString(this.getString(R.string.kw_screenname),((TextView)view.findViewById(R.id.screen_name)).getText().toString());
                args.putString(this.getString(R.string.kw_text),((TextView)view.findViewById(R.id.text)).getText().toString());
                dialogFragment.setArguments(args);
                dialogFragment.show(getSupportFragmentManager(),"copytext");
                return true;
            }else if(item.getItemId()==getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_OPEN_WEBBROWSER)){
                // Builds the tweet's web page address from the screen name and numeric status id,
                // for any app that handles ACTION_VIEW.
                String url="https://twitter.com/"+status.getUser().getScreenName()+"/status/"+status.getId();
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }
        }
        // Returns false for other groups or items so that other handlers can take them.
        return false;
    }

    /**
     * The DAO comes from the session held by the application object, so the application must be a
     * MyApplication.
     */
    private static FavoriteIdDao getFavoriteIdDao(Context c){
        return ((MyApplication)c.getApplicationContext()).getDaoSession().getFavoriteIdDao();
    }

    private static IdDirectoryDao getIdDirectoryDao(Context c){
        return ((MyApplication)c.getApplicationContext()).getDaoSession().getIdDirectoryDao();
    }

    /**
     * Called by RegisterFavoriteIdDialog after OK; the button stays visible but shows the
     * registered text and can no longer be pressed.
     */
    @Override
    public void onOkClickedInRegisterFavoriteId() {
        ((Button)findViewById(R.id.btn_addFavorite)).setText(getString(R.string.timeline_btn_registered));
        ((Button)findViewById(R.id.btn_addFavorite)).setEnabled(false);
    }

    /**
     * Every message on this screen uses a long toast.
     */
    private void showToast(String text){
        Toast.makeText(this,text,Toast.LENGTH_LONG).show();
    }
}
