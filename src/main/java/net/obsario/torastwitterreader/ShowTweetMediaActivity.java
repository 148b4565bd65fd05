package net.obsario.torastwitterreader;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.obsario.torastwitterreader.asyncloader.GetTweetAsyncLoader;
import net.obsario.torastwitterreader.asyncloader.SaveImageAsyncLoader;
import net.obsario.torastwitterreader.dialog.MyProgressDialogFragment;

import twitter4j.MediaEntity;
import twitter4j.Status;

/**
 * Shows every photo of a tweet, its quoted tweet and a retweet's quoted tweet. It uses the Status
 * passed in the intent, or fetches the tweet by id when that Status is missing or carries no
 * media. A long press on a photo saves it as JPEG.
 */
public class ShowTweetMediaActivity extends AppCompatActivity {

    private MyProgressDialogFragment mProgressDialogFragment;

    /**
     * Null when the intent carries no Status. The tweet is then fetched by mTweetId.
     */
    private Status mTweetStatus;

    /**
     * Used as the title and passed to the image saver. After a fetch it holds the author's screen
     * name.
     */
    private String mUserID;

    private String mTweetId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showtweetmedia);

        // No state is saved: after a restart the intent is read again and the photos are shown
        // anew.
        mUserID = getIntent().getStringExtra(getString(R.string.kw_userid));
        mTweetId = getIntent().getStringExtra(getString(R.string.kw_tweetid));
        // A missing extra gives null, which leads to the fetch by id below.
        mTweetStatus = (Status) getIntent().getSerializableExtra(getString(R.string.kw_tweetstatus));

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            if ( mUserID != null )
                getSupportActionBar().setTitle(mUserID);
            getSupportActionBar().setSubtitle(getString(R.string.showmedia_subtitle));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Counts media entities over the same three sources setImagesFromURL reads.
        int imageCount = 0;
        if (mTweetStatus != null) {
            imageCount = mTweetStatus.getMediaEntities().length;
            if( mTweetStatus.getQuotedStatus() != null )
                imageCount += mTweetStatus.getQuotedStatus().getMediaEntities().length;
            // getRetweetedStatus is read only after isRetweet confirms a retweet.
            if( mTweetStatus.isRetweet() && mTweetStatus.getRetweetedStatus().getQuotedStatus() != null)
                imageCount += mTweetStatus.getRetweetedStatus().getQuotedStatus().getMediaEntities().length;
        }
        // Zero media, including a null Status, falls back to loading the tweet by id.
        if (imageCount > 0) {
            setImagesFromURL(mTweetStatus);
        } else {

            // Loader id 0 is the tweet fetch and id 1 the image save, so neither replaces the
            // other.
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.kw_tweetid), mTweetId);

            // After a restart initLoader reconnects to the running loader, which delivers its
            // result again.
            getSupportLoaderManager().initLoader(0, bundle, new LoaderManager.LoaderCallbacks<Status>() {
                @Override
                public Loader<Status> onCreateLoader(int id, Bundle bundle) {
                    // Runs only when a loader is created, not when initLoader reconnects to a
                    // running one.
                    showMyProgress();

                    GetTweetAsyncLoader loader = new GetTweetAsyncLoader(getApplicationContext());
                    if (bundle != null)
                        loader.setTweetId(bundle.getString(getString(R.string.kw_tweetid)));
                    return loader;
                }

                @Override
                public void onLoadFinished(Loader<Status> loader, Status result) {
                    // A null result leaves the container empty. The dialog is still dismissed
                    // below.
                    if (result != null) {
                        setImagesFromURL(result);

                        // The title switches to the screen name of the fetched tweet's author.
                        mUserID = result.getUser().getScreenName();
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setTitle(mUserID);
                        }
                    }
                    MyProgressDialogFragment.dismiss(getSupportFragmentManager());
                }

                @Override
                public void onLoaderReset(Loader<Status> loader) {

                }
            });
        }
    }

    /**
     * Adds one ImageView per photo of the three sources counted in onCreate. A long press saves
     * that photo as "<tweet id>_<index>.jpg".
     */
    private void setImagesFromURL( Status status ) {

        List<String> urlList = new ArrayList<String>();

        // This order sets each photo's index: own photos, then the quoted tweet's, then the
        // retweet's quoted tweet's.
        for ( MediaEntity entity : status.getMediaEntities()) {
            urlList.add(entity.getMediaURL());
        }
        if (status.getQuotedStatus() != null) {
            for (MediaEntity entity : status.getQuotedStatus().getMediaEntities()) {
                urlList.add(entity.getMediaURL());
            }
        }
        if (status.isRetweet() && status.getRetweetedStatus().getQuotedStatus() != null) {
            for (MediaEntity entity : status.getRetweetedStatus().getQuotedStatus().getMediaEntities()) {
                urlList.add(entity.getMediaURL());
            }
        }

        // Cleared first, since the tweet loader runs and delivers again each time the screen
        // starts.
        LinearLayout container = (LinearLayout) findViewById(R.id.media_container);
        container.removeAllViews();
        for ( int i = 0; i < urlList.size(); i++ ) {
            final String url = urlList.get(i);
            // i counts from 0 across all three sources, and the id is always the outer tweet's.
            // For example, tweet 123 with one photo and a quoted tweet with one photo gives
            // "123_0" and "123_1".
            final String fileName = status.getId() + "_" + i;

            ImageView imageView = new ImageView(this);
            // Keeps the photo's aspect ratio while its width fills the container.
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    saveImage(url, fileName);
                    // Returning true consumes the press, so no ordinary click follows.
                    return true;
                }
            });
            container.addView(imageView);
            // Glide ties the request to this activity's lifecycle.
            Glide.with(this).load(url).into(imageView);
        }
    }

    private void saveImage( String url, String fileName ) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("filename", fileName);

        // restartLoader drops a save still running, so only the latest long press reports a
        // result.
        getSupportLoaderManager().restartLoader(1, bundle, new LoaderManager.LoaderCallbacks<File>() {
            @Override
            public Loader<File> onCreateLoader(int id, Bundle bundle) {
                SaveImageAsyncLoader loader = new SaveImageAsyncLoader(getApplicationContext());
                loader.setImageURL(bundle.getString("url"));
                loader.setFileName(bundle.getString("filename"));
                // Read when the loader is created, so a screen name set by the tweet fetch is
                // already used.
                loader.setUserId(mUserID);
                return loader;
            }

            @Override
            public void onLoadFinished(Loader<File> loader, File file) {
                // No file comes back when the image could not be fetched or written.
                if (file != null)
                    showToast(getString(R.string.showmedia_msg_saved) + file.getAbsolutePath());
                else
                    showToast(getString(R.string.showmedia_msg_save_failed));
                // The loader forces a new load on every start, so it is dropped once it has
                // finished.
                getSupportLoaderManager().destroyLoader(1);
            }

            @Override
            public void onLoaderReset(Loader<File> loader) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen instead of navigating to a parent activity.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showToast ( String text ) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * The first call creates and shows the fragment. Later calls re-show its dialog, which exists
     * only once the fragment has built it.
     */
    private void showMyProgress() {

        if (mProgressDialogFragment == null) {
            mProgressDialogFragment = MyProgressDialogFragment.newInstance(getString(R.string.msg_progressdialog));
            mProgressDialogFragment.show(getSupportFragmentManager(), "progress");
        }
        if (mProgressDialogFragment.getDialog() != null) {
            mProgressDialogFragment.getDialog().show();
        }
    }

}
