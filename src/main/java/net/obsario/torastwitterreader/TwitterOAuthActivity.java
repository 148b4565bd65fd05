/*
 * Runs the OAuth sign-in in two steps on one activity instance. A button click fetches a request
 * token on a background thread and opens its authorization URL in the browser. When the browser
 * returns to the callback URL, onNewIntent exchanges the oauth_verifier for an access token,
 * stores it through TwitterUtils and moves on to MainActivity. The second step reads the request
 * token that the first step left in mRequestToken. Each failure along the way ends in the same
 * toast message.
 */
package net.obsario.torastwitterreader;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import net.obsario.torastwitterreader.utils.TwitterUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Signs the user in with OAuth: the button opens Twitter's authorization page in the browser,
 * which comes back to this singleTask activity through the callback URL.
 */
public class TwitterOAuthActivity extends AppCompatActivity {

    /**
     * Serves as the callback passed to Twitter when requesting the token, and as the prefix that
     * marks an incoming intent as the browser's return from authorization.
     */
    private String mCallbackURL;
    private Twitter mTwitter;
    /**
     * Kept as a field because the access-token exchange in onNewIntent needs the same request
     * token that startAuthorize's background task obtained.
     */
    private RequestToken mRequestToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitteroauth);

        mCallbackURL = getString(R.string.twitter_callback_url);
        // Built once per activity instance; if a token pair is already stored, getTwitterInstance
        // returns an instance that already carries it.
        mTwitter = TwitterUtils.getTwitterInstance(this);

        findViewById(R.id.btn_oauth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAuthorize();
            }
        });
    }

    /**
     * リクエストトークンを取得し、認証ページをブラウザで開く
     */
    private void startAuthorize() {
        // The network call runs in doInBackground off the main thread, and the browser is started
        // in onPostExecute on the main thread.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    mRequestToken = mTwitter.getOAuthRequestToken(mCallbackURL);
                    return mRequestToken.getAuthorizationURL();
                } catch (TwitterException e) {
                    // A TwitterException falls through to return null, which onPostExecute turns
                    // into the failure toast.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String url) {
                if (url != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    showToast(getString(R.string.oauth_msg_failed));
                }
            }
        };
        task.execute();
    }

    /**
     * 認証後にブラウザからコールバックURLで戻ってきたときに呼ばれる
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Ignores intents with no data, or whose URI does not start with the callback URL, so
        // unrelated new intents leave the activity unchanged.
        if (intent.getData() == null || !intent.getData().toString().startsWith(mCallbackURL)) {
            return;
        }
        String verifier = intent.getData().getQueryParameter("oauth_verifier");
        // A callback without an oauth_verifier query parameter cannot be exchanged for a token, so
        // it ends with the failure toast.
        if (verifier == null) {
            showToast(getString(R.string.oauth_msg_failed));
            return;
        }

        AsyncTask<String, Void, AccessToken> task = new AsyncTask<String, Void, AccessToken>() {
            @Override
            protected AccessToken doInBackground(String... params) {
                try {
                    // params[0] is the verifier that was passed to execute below.
                    return mTwitter.getOAuthAccessToken(mRequestToken, params[0]);
                } catch (TwitterException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(AccessToken accessToken) {
                if (accessToken != null) {
                    // The token is stored before MainActivity starts, so any Twitter instance
                    // built afterwards through getTwitterInstance is given it.
                    TwitterUtils.storeAccessToken(TwitterOAuthActivity.this, accessToken);
                    Intent intent = new Intent(TwitterOAuthActivity.this, MainActivity.class);
                    startActivity(intent);
                    // finish removes the sign-in screen from the task, so Back from MainActivity
                    // does not return here.
                    finish();
                } else {
                    showToast(getString(R.string.oauth_msg_failed));
                }
            }
        };
        task.execute(verifier);
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }
}
