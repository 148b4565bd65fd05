/*
 * Plays the video attached to a tweet. On first creation onCreate reads a user id, a tweet id and
 * a serialized Status from the launching Intent. If that status carries media entities,
 * setVideoFromURL picks an mp4 URL from it and starts the VideoView. Otherwise a loader fetches
 * the tweet by id and passes its result to the same method. The chosen URL is kept in mVideoURL,
 * which onSaveInstanceState writes out and onRestoreInstanceState reads back to restart playback
 * after the activity is recreated.
 */
package net.obsario.torastwitterreader;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import net.obsario.torastwitterreader.asyncloader.GetTweetAsyncLoader;
import net.obsario.torastwitterreader.dialog.MyProgressDialogFragment;

import twitter4j.ExtendedMediaEntity;
import twitter4j.Status;

public class ShowTweetVideoActivity extends AppCompatActivity {


    private MyProgressDialogFragment mProgressDialogFragment;

    private Status mTweetStatus;

    private String mUserID;

    private String mTweetId;

    private String mVideoURL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showtweetvideo);


        // The Intent is read only on first creation. After recreation the fields come from
        // onRestoreInstanceState, which runs after onCreate, so mUserID is still null at the title
        // check below.
        if ( savedInstanceState == null ) {


            mUserID = getIntent().getStringExtra(getString(R.string.kw_userid));

            mTweetId = getIntent().getStringExtra(getString(R.string.kw_tweetid));

            mTweetStatus = (Status) getIntent().getSerializableExtra(getString(R.string.kw_tweetstatus));


        }


        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            if ( mUserID != null )
                getSupportActionBar().setTitle(mUserID);
            getSupportActionBar().setSubtitle(getString(R.string.showvideo_subtitle));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        // On a restart the video is restored in onRestoreInstanceState. Only a tweet still being
        // fetched, with no video found yet, goes on below: initLoader hands its result to this
        // activity.
        if (savedInstanceState == null
                || savedInstanceState.getString("videoURL") == null && getSupportLoaderManager().getLoader(0) != null) {

            // Sums the media entities of the tweet, of its quoted tweet, and of the quoted tweet
            // inside a retweet. For example, a tweet with one entity and no quote gives 1 and
            // plays without a fetch. After a restart mTweetStatus is still null here, so the count
            // stays 0 and the else branch reattaches to the running loader.
            int imageCount = 0;
            if (mTweetStatus != null) {
                imageCount = mTweetStatus.getExtendedMediaEntities().length;
                if( mTweetStatus.getQuotedStatus() != null )
                    imageCount += mTweetStatus.getQuotedStatus().getExtendedMediaEntities().length;
                if( mTweetStatus.isRetweet() && mTweetStatus.getRetweetedStatus().getQuotedStatus() != null)
                    imageCount += mTweetStatus.getRetweetedStatus().getQuotedStatus().getExtendedMediaEntities().length;

            }
            if (imageCount > 0) {
                setVideoFromURL(mTweetStatus);
            } else {

                // The tweet id is stored under the same key that onCreateLoader reads back.
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.kw_tweetid), mTweetId);

                // initLoader with id 0 creates a loader only if none exists with that id.
                // Otherwise it reuses the existing one and delivers any result it already holds,
                // so onCreateLoader and its progress dialog run once per fetch.
                getSupportLoaderManager().initLoader(0, bundle, new LoaderManager.LoaderCallbacks<Status>() {
                    @Override
                    public Loader<Status> onCreateLoader(int id, Bundle bundle) {

                        showMyProgress();

                        GetTweetAsyncLoader loader = new GetTweetAsyncLoader(getApplicationContext());
                        if (bundle != null)
                            loader.setTweetId(bundle.getString(getString(R.string.kw_tweetid)));
                        return loader;
                    }

                    @Override
                    public void onLoadFinished(Loader<Status> loader, Status result) {
                        // A null result only dismisses the dialog, leaving the video view empty
                        // with no message.
                        if (result != null) {
                            setVideoFromURL(result);

                            // On this path mUserID may never have been set, so the title is taken
                            // from the fetched tweet's author.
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
    }



    /**
     * Collects the URL of every variant whose content type is "video/mp4", first from the status's
     * own media, then its quoted status, then the quoted status of a retweet. Among these it
     * prefers a URL whose eighth "/"-separated part is "720x720"; otherwise it uses the first URL
     * collected.
     */
    private void setVideoFromURL( Status status ) {

        List<String> mp4UrlList = new ArrayList<String>();


        for ( ExtendedMediaEntity entity : status.getExtendedMediaEntities()) {
            for( ExtendedMediaEntity.Variant variant : entity.getVideoVariants()) {
                if ( variant.getContentType().equals("video/mp4") ) {
                    mp4UrlList.add(variant.getUrl());
                }
            }
        }

        if(status.getQuotedStatus() != null ) {
            for (ExtendedMediaEntity entity : status.getQuotedStatus().getExtendedMediaEntities()) {
                for (ExtendedMediaEntity.Variant variant : entity.getVideoVariants()) {
                    if (variant.getContentType().equals("video/mp4")) {
                        mp4UrlList.add(variant.getUrl());
                    }
                }
            }
        }

        if (status.isRetweet() && status.getRetweetedStatus().getQuotedStatus() != null) {
            for (ExtendedMediaEntity entity : status.getRetweetedStatus().getQuotedStatus().getExtendedMediaEntities()) {
                for (ExtendedMediaEntity.Variant variant : entity.getVideoVariants()) {
                    if (variant.getContentType().equals("video/mp4")) {
                        mp4UrlList.add(variant.getUrl());
                    }
                }
            }
        }




        if ( mp4UrlList.size() > 0 ) {

            boolean found720x720 = false;

            // The loop has no break, so if several URLs match, the last matching one wins.
            for ( String url : mp4UrlList ) {
                // Splitting on "/" puts the scheme at index 0, an empty string from "//" at index
                // 1 and the host at index 2, so index 7 is the fifth path segment.
                String[] parts = url.split("/");
                if ( parts.length >= 8 ) {
                    if ( parts[7].equals("720x720") ) {
                        mVideoURL = url;
                        found720x720 = true;
                    }
                }
            }
            // With no 720x720 match, the first mp4 variant collected is used.
            if ( found720x720 == false ) {
                mVideoURL = mp4UrlList.get(0);
            }

            VideoView videoView = (VideoView) findViewById(R.id.videoView);
            videoView.setVideoURI(Uri.parse(mVideoURL));
            videoView.start();
            videoView.setMediaController(new MediaController(this));
        }
        else {
            // mVideoURL is left unchanged, so onRestoreInstanceState finds it null after a restart
            // and plays nothing.
            showToast(getString(R.string.showvideo_msg_cannot_play_video));
        }



    }


    /**
     * These keys must match those read in onRestoreInstanceState. "videoURL" is also checked in
     * onCreate to decide whether a pending fetch must be reattached.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("userid", mUserID );
        outState.putString("tweetid", mTweetId );
        outState.putSerializable("status", mTweetStatus);
        outState.putString("videoURL", mVideoURL);

    }

    /**
     * Runs after onCreate. It restores the fields, sets the title, and replays the saved URL
     * without going through setVideoFromURL again.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mUserID = savedInstanceState.getString("userid");
        mTweetId = savedInstanceState.getString("tweetid");
        mTweetStatus = (Status) savedInstanceState.getSerializable("status");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mUserID);
        }

        mVideoURL = savedInstanceState.getString("videoURL");
        // no playable video was found before the restart
        if (mVideoURL == null) {
            return;
        }
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setVideoURI(Uri.parse(mVideoURL));
        videoView.start();
        videoView.setMediaController(new MediaController(this));
    }


    /**
     * The home (up) button finishes this activity instead of navigating to a declared parent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        boolean result;

        switch ( id ) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }



    private void showToast ( String text ) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }


    /**
     * Creates and shows the dialog fragment under the tag "progress" at most once per activity
     * instance. On later calls it re-shows the existing fragment's dialog if that dialog exists.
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
