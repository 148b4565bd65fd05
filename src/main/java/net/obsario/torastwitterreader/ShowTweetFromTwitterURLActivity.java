/*
 * Opens a Twitter URL from the launching intent and either forwards it to another screen or shows
 * the single tweet it names. onCreate splits the URL on slashes and routes by piece count: profile
 * and search URLs go to the timeline or search screens, photo and video links to the media
 * screens, and status URLs are fetched by a GetTweetAsyncLoader under loader id 0. The loaded
 * Status fills a one-row TweetListAdapter and sets the toolbar title. onSaveInstanceState and
 * onRestoreInstanceState carry the list, scroll position and screen name across recreation, and a
 * long press on the row offers three actions.
 */
package net.obsario.torastwitterreader;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.obsario.torastwitterreader.adapter.TweetListAdapter;
import net.obsario.torastwitterreader.asyncloader.GetTweetAsyncLoader;
import net.obsario.torastwitterreader.dialog.AddIDToNGDialog;
import net.obsario.torastwitterreader.dialog.CopyTextInTweetDialog;
import net.obsario.torastwitterreader.dialog.MyProgressDialogFragment;

import twitter4j.Status;

public class ShowTweetFromTwitterURLActivity extends AppCompatActivity {
	private ListView mListView;
	private TweetListAdapter mTweetListAdapter;

	private MyProgressDialogFragment mProgressDialogFragment;

	/**
	 * Screen name of the loaded tweet's author, set in onLoadFinished, saved under "userid" and
	 * used as the toolbar title after restore.
	 */
	private String mUserId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_showtweets);

		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		if(getSupportActionBar() != null) {
			getSupportActionBar().setTitle("");
			getSupportActionBar().setSubtitle(getString(R.string.showfromurl_subtitle));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// This screen shows a single tweet, so the favorite button from the shared layout is
		// disabled and hidden.
		Button button = (Button) findViewById(R.id.btn_addFavorite);
		button.setEnabled(false);
		button.setVisibility(View.GONE);

		final Uri uri = getIntent().getData();
		final String url;
		if (uri.toString().startsWith("toras")) {//app's own scheme carries the tweet URL as a query parameter
			url = uri.getQueryParameter("url");
		} else {
			url = uri.toString();
		}
		final String[] split = url.split("/");

		if (split.length == 4) {//now viewing user's acount
			if (split[3].startsWith("search?")) {//now searching
				Intent intent = new Intent(this, ShowSearchResultActivity.class);
				intent.putExtra(getString(R.string.kw_searchword), Uri.parse(url).getQueryParameter("q"));
				startActivity(intent);
				// finish() does not end onCreate, so the adapter and list setup below still runs
				// for every routed URL.
				finish();
			} else {
				Intent intent = new Intent(this, ShowTimelineActivity.class);
				intent.putExtra(getString(R.string.kw_userid), split[3]);
				startActivity(intent);
				finish();
			}
		} else if (split.length == 6) {//now viewing one tweet
			// A valid status URL does nothing here; the tweet is loaded further down under the
			// same length and "status" check.
			if (split[4].equals("status")) {//ok
			} else {
				showToast("error");
			}
		} else if (split.length == 8) {//media link
			// The tweet id sits at index 5 for both photo and video links, and the target screen
			// loads it by id.
			if (split[6].equals("photo")) {
				Intent intent = new Intent(this, ShowTweetMediaActivity.class);
				intent.putExtra(getString(R.string.kw_tweetid), split[5]);
				startActivity(intent);
				finish();
			} else if (split[6].equals("video")) {
				Intent intent = new Intent(this, ShowTweetVideoActivity.class);
				intent.putExtra(getString(R.string.kw_tweetid), split[5]);
				startActivity(intent);
				finish();
			} else {
				showToast("error");
			}
		} else {
			showToast("error");
		}

		mTweetListAdapter = new TweetListAdapter(this) ;
		mTweetListAdapter.setSingleTweetFlag(true);

		mListView = (ListView) findViewById(R.id.listView) ;
		mListView.setAdapter(mTweetListAdapter);

		// The tweet is fetched on a fresh start. After recreation, onRestoreInstanceState refills
		// the list from the saved bundle, and initLoader hands a loader that this screen started
		// its result, so that a tweet still loading shows up.
		if(savedInstanceState == null || getSupportLoaderManager().getLoader(0) != null) {
			if(split.length == 6 && split[4].equals("status")) {
				String tweetid = split[5];
				// An id longer than 18 characters is cut to its first 18; a shorter one shows an
				// error and returns, which also skips the swipe-refresh and context-menu setup
				// below.
				if(tweetid.length() > 18) {//long URL
					tweetid = tweetid.substring(0, 18);
				}else if(tweetid.length() < 18) {
					showToast("error");
					return;
				}

				Bundle bundle = new Bundle();
				bundle.putString(getString(R.string.kw_tweetid), tweetid);

				// Loader id 0 must match the getLoader(0) check above, so a recreated activity
				// reattaches to the same loader instead of starting a new fetch.
				getSupportLoaderManager().initLoader(0, bundle, new LoaderManager.LoaderCallbacks<Status>() {
					@Override
					public void onLoaderReset(Loader<Status> loader) {
					}

					@Override
					public Loader<Status> onCreateLoader(int id, Bundle bundle) {
						// The progress dialog is shown before the loader is built, and
						// onLoadFinished dismisses it.
						showMyProgress();

						GetTweetAsyncLoader loader = new GetTweetAsyncLoader(getApplicationContext());
						if(bundle != null){
							loader.setTweetId(bundle.getString(getString(R.string.kw_tweetid)));
						}

						return loader;
					}

					@Override
					public void onLoadFinished(Loader<Status> loader, Status status) {
						// A null result leaves the list unchanged, but the progress dialog is
						// still dismissed.
						if(status != null) {
							// Clearing first keeps the adapter at exactly one row even if the
							// loader delivers again.
							mTweetListAdapter.clear();
							mTweetListAdapter.add(status);

							getSupportActionBar().setTitle(status.getUser().getScreenName());

							mUserId = status.getUser().getScreenName();
						}
						MyProgressDialogFragment.dismiss(getSupportFragmentManager());

					}
				});
			}
		}

		SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeRefreshLayout.setEnabled(false);

		registerForContextMenu(mListView);

	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Copies every adapter row into an ArrayList so the tweets can be stored as one
		// serializable value under "list".
		if(mTweetListAdapter != null) {
			int cnt = mTweetListAdapter.getCount();
			List<Status> list = new ArrayList<>();
			for(int i = 0 ; i < cnt ; i++) {
				list.add(mTweetListAdapter.getItem(i));
			}
			outState.putSerializable("list", (Serializable) list);
		}

		if(mListView != null) {
			int position = mListView.getFirstVisiblePosition();
			outState.putInt("position", position);
			// The top offset of the first visible row is stored only when a row exists; otherwise
			// getInt("y") on restore yields 0.
			if(mListView.getChildAt(0) != null) {
				int y = mListView.getChildAt(0).getTop();
				outState.putInt("y", y);
			}
		}

		outState.putString("userid", mUserId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

			// Builds a new adapter replacing the one made in onCreate and refills it from the
			// saved list, so the tweet reappears without refetching.
			mTweetListAdapter = new TweetListAdapter(this) ;
			mTweetListAdapter.setSingleTweetFlag(true);

			List<Status> list = (List<Status>) savedInstanceState.getSerializable("list");
			for(int i = 0 ; i < list.size() ; i++) {
				mTweetListAdapter.add(list.get(i));
			}

			mListView = (ListView) findViewById(R.id.listView) ;
			mListView.setAdapter(mTweetListAdapter);

			int position = savedInstanceState.getInt("position");
			int y = savedInstanceState.getInt("y");
			// Restores the exact scroll spot: e.g. position 0 with y -40 puts row 0's top 40
			// pixels above the list's top.
			mListView.setSelectionFromTop(position, y);

			mUserId = savedInstanceState.getString("userid");
			if(getSupportActionBar() != null) {
				getSupportActionBar().setTitle(mUserId);
			}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id) {
		case android.R.id.home:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo adapterinfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Status status = (Status) mListView.getItemAtPosition(adapterinfo.position);

		menu.setHeaderTitle(getString(R.string.search_contextmenu_title) + ":" + status.getUser().getName() + "@" + status.getUser().getScreenName());
		// All three items share one group id, which onContextItemSelected checks before matching
		// the item id.
		menu.add(getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_GROUP), getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_ADD_TO_NG), 0, getString(R.string.search_contextmenu_item_addng));
		menu.add(getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_GROUP), getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_COPY_TEXT), 0, getString(R.string.search_contextmenu_copy_text));
		menu.add(getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_GROUP), getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_OPEN_WEBBROWSER), 0, getString(R.string.search_contextmenu_open_webbrowser));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Items outside this screen's group fall through to return false so other handlers can
		// take them.
		super.onContextItemSelected(item);

		AdapterView.AdapterContextMenuInfo adapterinfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Status status = (Status) mListView.getItemAtPosition(adapterinfo.position);

		if(item.getGroupId() == getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_GROUP)) {
			if(item.getItemId() == getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_ADD_TO_NG)) {
				DialogFragment dialogFragment = new AddIDToNGDialog();
				Bundle args = new Bundle();
				args.putSerializable(getString(R.string.kw_status), status);
				dialogFragment.setArguments(args);
				dialogFragment.show(getSupportFragmentManager(), "addtong");

				return true;
			}else if(item.getItemId() == getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_COPY_TEXT)) {
				DialogFragment dialogFragment = new CopyTextInTweetDialog();
				Bundle args = new Bundle();

				// Converts the adapter position to a child index among the views on screen: with
				// position 5, first visible 3 and no headers, the child is 2. The name, screen
				// name and text are read from that row's rendered views.
				int wantedPosition = adapterinfo.position;
				int firstPosition = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
				int wantedChild = wantedPosition - firstPosition;
				View view = mListView.getChildAt(wantedChild);

				args.putString(getString(R.string.kw_name), ((TextView) view.findViewById(R.id.name)).getText().toString());
				args.putString(getString(R.string.kw_screenname), ((TextView) view.findViewById(R.id.screen_name)).getText().toString());
				args.putString(getString(R.string.kw_text), ((TextView) view.findViewById(R.id.text)).getText().toString());
				dialogFragment.setArguments(args);
				dialogFragment.show(getSupportFragmentManager(), "copytext");

				return true;
			}else if(item.getItemId() == getResources().getInteger(R.integer.SEARCH_CONTEXTMENU_OPEN_WEBBROWSER)) {
				String url = "https://twitter.com/" + status.getUser().getScreenName() + "/status/" + status.getId();
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

				return true;
			}
		}
		return false;
	}


	/**
	 * The dialog fragment is created and shown only on the first call; later calls re-show the
	 * existing fragment's dialog when it has one. onLoadFinished closes it through
	 * MyProgressDialogFragment.dismiss.
	 */
	private void showMyProgress() {
		if(mProgressDialogFragment == null) {
			mProgressDialogFragment = MyProgressDialogFragment.newInstance(getString(R.string.msg_progressdialog));
			mProgressDialogFragment.show(getSupportFragmentManager(), "progress");
		}
		if(mProgressDialogFragment.getDialog() != null) {
			mProgressDialogFragment.getDialog().show();
		}
	}

	/**
	 * Shows the message as a long toast; onCreate uses it for every unrecognised URL shape.
	 */
	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
}
