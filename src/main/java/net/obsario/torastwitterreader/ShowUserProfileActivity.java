/*
 * Shows a Twitter user's profile. onCreate takes the user id from the Intent, sets the toolbar
 * title and starts loader 0 with that id. The loader's Status supplies the user whose name, screen
 * name, description, location and URL fill the views. The icon is loaded with Glide or hidden,
 * depending on the image preference. Web URLs and @mentions in the texts are linkified, with
 * mentions pointing to a toras: URI that carries the mentioned user id.
 */
package net.obsario.torastwitterreader;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.obsario.torastwitterreader.asyncloader.GetTweetAsyncLoader;
import net.obsario.torastwitterreader.dialog.MyProgressDialogFragment;
import net.obsario.torastwitterreader.utils.MyPreferenceManager;
import net.obsario.torastwitterreader.utils.URLExpander;

import twitter4j.Status;

public class ShowUserProfileActivity extends AppCompatActivity {

    private String mUserId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showuserprofile);


        // Read on every creation, since the Intent survives recreation and no other state is kept.
        mUserId = getIntent().getStringExtra(getString(R.string.kw_userid));


        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mUserId);
            getSupportActionBar().setSubtitle(getString(R.string.userprofile_subtitle));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        Bundle bundle = new Bundle();

        bundle.putString(getString(R.string.kw_userid), mUserId);

        // After a configuration change initLoader reconnects to the existing loader, so the
        // profile is not fetched again.
        getSupportLoaderManager().initLoader(0, bundle, new LoaderManager.LoaderCallbacks<Status>() {
            @Override
            public Loader<Status> onCreateLoader(int id, Bundle bundle) {

                // The dialog is found later by the static dismiss, which is called on both the
                // null and the success branch.
                MyProgressDialogFragment.newInstance(getString(R.string.msg_progressdialog))
                        .show(getSupportFragmentManager(), "progress");

                GetTweetAsyncLoader loader = new GetTweetAsyncLoader(getApplicationContext());
                if (bundle != null)
                    loader.setUserId(bundle.getString(getString(R.string.kw_userid)));
                return loader;
            }

            @Override
            public void onLoadFinished(Loader<Status> loader, Status result) {
                // On failure the requested id is shown as the screen name, with a fixed
                // placeholder description.
                if (result == null) {

                    MyProgressDialogFragment.dismiss(getSupportFragmentManager());

                    TextView screenname = (TextView) findViewById(R.id.userprofile_screenname);
                    screenname.setText("@" + mUserId);
                    TextView message = (TextView) findViewById(R.id.userprofile_description);
                    message.setText(getString(R.string.userprofile_no_profile_description));

                } else {

                    ImageView icon = (ImageView) findViewById(R.id.userprofile_icon);

                    // Option 1 loads the larger profile image, option 2 the normal one, and
                    // options 3 or 4 hide the icon. Any other value leaves the icon view as laid
                    // out, with no image.
                    if ( MyPreferenceManager.getImageOption(getApplicationContext()) == getResources().getInteger(R.integer.OPTION_SHOW_IMAGE_OPTION1))
                        Glide.with(getApplicationContext()).load(result.getUser().getBiggerProfileImageURL()).into(icon);
                    if ( MyPreferenceManager.getImageOption(getApplicationContext()) == getResources().getInteger(R.integer.OPTION_SHOW_IMAGE_OPTION2))
                        Glide.with(getApplicationContext()).load(result.getUser().getProfileImageURL()).into(icon);
                    if ( MyPreferenceManager.getImageOption(getApplicationContext()) == getResources().getInteger(R.integer.OPTION_SHOW_IMAGE_OPTION3) ||
                            MyPreferenceManager.getImageOption(getApplicationContext()) == getResources().getInteger(R.integer.OPTION_SHOW_IMAGE_OPTION4) ) {
                        icon.setEnabled(false);
                        icon.setVisibility(View.GONE);
                    }


                    TextView name = (TextView) findViewById(R.id.userprofile_name);
                    name.setText(result.getUser().getName());

                    TextView screenName = (TextView) findViewById(R.id.userprofile_screenname);
                    screenName.setText("@" + result.getUser().getScreenName());

                    TextView description = (TextView) findViewById(R.id.userprofile_description);

                    description.setText(URLExpander.getReplacedProfileDescription(result));

                    TextView location = (TextView) findViewById(R.id.userprofile_location);
                    location.setText(result.getUser().getLocation());

                    TextView url = (TextView) findViewById(R.id.userprofile_url);
                    url.setText(URLExpander.getReplacedProfileURL(result));

                    // pattern_web matches http or https followed by "://" and URL characters.
                    // pattern_id matches "@" followed by letters, digits, underscores or hyphens.
                    Pattern pattern_web = Pattern.compile("(https?)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)");
                    Pattern pattern_id = Pattern.compile("@([A-Za-z0-9_-]+)");
                    // Returns the matched text unchanged. With an empty scheme prefix, the link
                    // target is exactly the URL as written.
                    Linkify.TransformFilter filter_web = new Linkify.TransformFilter() {
                        @Override
                        public String transformUrl(Matcher match, String url) {
                            return url;
                        }
                    };
                    Linkify.TransformFilter filter_id = new Linkify.TransformFilter() {
                        @Override
                        public String transformUrl(Matcher match, String url) {
                            // Drops the leading "@", so "@abc" becomes "abc" and the link opens
                            // the toras: URI with userid=abc.
                            String userId = url.substring(1, url.length());
                            return "toras://timeline.reader.twitter/?userid=" + userId;
                        }
                    };
                    // Description gets both passes, web links first and then mentions. The URL
                    // field gets only web links, and the screen name only mentions.
                    Linkify.addLinks(url, pattern_web, "", null, filter_web);
                    Linkify.addLinks(description, pattern_web, "", null, filter_web);
                    Linkify.addLinks(description, pattern_id, "", null, filter_id);
                    Linkify.addLinks(screenName, pattern_id, "", null, filter_id);

                    // Dismissed only after all views are filled, so the dialog covers the whole
                    // update.
                    MyProgressDialogFragment.dismiss(getSupportFragmentManager());

                }

            }

            @Override
            public void onLoaderReset(Loader<Status> loader) {

            }
        });


    }


    /**
     * The home (up) button finishes this activity instead of navigating to a declared parent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        boolean result;

        switch (id) {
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


}
