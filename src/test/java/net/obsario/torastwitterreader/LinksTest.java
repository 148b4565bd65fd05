/*
 * Exercises how links inside listed tweets, and VIEW intents from outside the app, are routed to
 * screens. openTweetsWithLinks fills the shared results search screen. tapLink then finds a
 * tweet's row, clicks the URLSpan over the given text and returns the ACTION_VIEW intent that
 * click starts. open asserts which activity the manifest resolves that intent to before launching
 * it. firstTweet waits for a screen's list to reach an expected count and returns its top tweet.
 * tapLink reads the results field, so openTweetsWithLinks must run first in any test that taps.
 */
package net.obsario.torastwitterreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import twitter4j.Status;

/**
 * Each test runs with a fixed 360 by 640 dp screen qualifier, so layout-dependent views such as
 * the list behave alike on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LinksTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Search screen set by openTweetsWithLinks and read by tapLink; it is null until that helper
     * has run.
     */
    private ShowSearchResultActivity results;

    @Test
    public void hashtagMentionAndTweetLinksOpenTheirScreens() {
        openTweetsWithLinks();
        // A hashtag link becomes a toras URI with type=hashtag and the tag without its '#'.
        Intent hashtag = tapLink(100000000000000016L, "#tips");
        assertEquals("toras://searchresult.reader.twitter/?type=hashtag&searchword=tips", hashtag.getDataString());
        ShowSearchResultActivity search = open(hashtag, ShowSearchResultActivity.class);
        // The search screen shows the hashtag in quotes as its title, and a single sample tweet
        // carries #tips, so firstTweet waits for exactly one row.
        assertEquals("\"#tips\"", search.getSupportActionBar().getTitle());
        assertEquals(100000000000000016L, firstTweet(search, 1).getId());

        Intent mention = tapLink(100000000000000011L, "@tora_cafe");
        // A mention link carries the bare screen name, without '@', as userid.
        assertEquals("toras://timeline.reader.twitter/?userid=tora_cafe", mention.getDataString());
        ShowTimelineActivity timeline = open(mention, ShowTimelineActivity.class);
        assertEquals("tora_cafe", timeline.getSupportActionBar().getTitle());
        // A timeline's first page holds 20 tweets here, so the wait uses that count before reading
        // the top row's author.
        assertEquals("tora_cafe", firstTweet(timeline, 20).getUser().getScreenName());

        String url = "https://twitter.com/tora_cafe/status/100000000000000016";
        Intent tweetLink = tapLink(100000000000000021L, url);
        // The whole tweet URL travels as one url parameter, so the expected string applies
        // Uri.encode to it.
        assertEquals("toras://url.reader.twitter/?url=" + Uri.encode(url), tweetLink.getDataString());
        ShowTweetFromTwitterURLActivity tweet = open(tweetLink, ShowTweetFromTwitterURLActivity.class);
        assertEquals(100000000000000016L, firstTweet(tweet, 1).getId());
        assertEquals("tora_cafe", tweet.getSupportActionBar().getTitle());
    }

    @Test
    public void tweetLinkTurnedWhileLoadingStillShowsTheTweetAndClosesTheProgressDialog() {
        TestSupport.signIn(app);
        // Here the inner URL is left unencoded, and the route must still resolve it to the tweet.
        Intent link = view("toras://url.reader.twitter/?url=https://twitter.com/tora_cafe/status/100000000000000016");
        // The controller is passed unstarted, and the test then checks the recreated activity. It
        // must still show tweet 16 with its author's title and have no progress dialog left open.
        ShowTweetFromTwitterURLActivity turned = TestSupport.rotateWhileLoading(
                Robolectric.buildActivity(ShowTweetFromTwitterURLActivity.class, link));
        assertEquals(100000000000000016L, firstTweet(turned, 1).getId());
        assertEquals("tora_cafe", turned.getSupportActionBar().getTitle());
        assertNull(TestSupport.progress(turned));
    }

    @Test
    public void photoAndVideoLinksOpenMediaScreens() {
        openTweetsWithLinks();
        Intent photoLink = tapLink(100000000000000013L, "https://twitter.com/tabi_ja/status/100000000000000013/photo/1");
        ShowTweetFromTwitterURLActivity router = open(photoLink, ShowTweetFromTwitterURLActivity.class);
        // For media links the URL screen only routes: it finishes itself after starting the media
        // screen, which is then read back from the shadow's queue of started activities.
        assertTrue(router.isFinishing());
        Intent photo = shadowOf(router).getNextStartedActivity();
        assertEquals(ShowTweetMediaActivity.class.getName(), photo.getComponent().getClassName());
        // The tweet id goes to the media screen as a String extra, not a long.
        assertEquals("100000000000000013", photo.getStringExtra("tweetid"));

        Intent videoLink = tapLink(100000000000000008L, "https://twitter.com/hana_photo/status/100000000000000008/video/1");
        router = open(videoLink, ShowTweetFromTwitterURLActivity.class);
        Intent video = shadowOf(router).getNextStartedActivity();
        assertEquals(ShowTweetVideoActivity.class.getName(), video.getComponent().getClassName());
        // The video screen is built from the routed intent, so it receives the same extras the
        // router set.
        ShowTweetVideoActivity player = Robolectric.buildActivity(ShowTweetVideoActivity.class, video).setup().get();
        VideoView videoView = player.findViewById(R.id.videoView);
        // The video URI is set once the tweet has loaded, so the test waits for it to be non-null
        // before reading it.
        TestSupport.waitUntil(() -> shadowOf(videoView).getVideoURIString() != null);
        // Of the 320x320 and 720x720 mp4 variants and the m3u8 playlist, the 720x720 one plays.
        assertTrue(shadowOf(videoView).getVideoURIString().endsWith("/ext_tw_video/200000000000000008/pu/vid/720x720/clip.mp4"));
        assertEquals("hana_photo", player.getSupportActionBar().getTitle());

        // A photo tweet has no mp4 variant to play.
        Intent noVideo = new Intent(app, ShowTweetVideoActivity.class).putExtra("tweetid", "100000000000000002");
        // Tweet 2 is given directly by id, skipping the router, to reach the case with no playable
        // variant.
        ShowTweetVideoActivity none = Robolectric.buildActivity(ShowTweetVideoActivity.class, noVideo).setup().get();
        TestSupport.waitUntil(() -> "This video cannot be played".equals(ShadowToast.getTextOfLatestToast()));
        // In that case the toast is the only outcome: no URI is ever set on the VideoView.
        assertNull(shadowOf((VideoView) none.findViewById(R.id.videoView)).getVideoURIString());
    }

    @Test
    public void userAndSearchUrlsOpenTheirScreensAndMalformedLinksSayError() {
        TestSupport.signIn(app);
        // A URL with a screen name and no further path routes to the timeline screen.
        Intent user = view("toras://url.reader.twitter/?url=https://twitter.com/reply_guy");
        Intent timeline = shadowOf(open(user, ShowTweetFromTwitterURLActivity.class)).getNextStartedActivity();
        assertEquals(ShowTimelineActivity.class.getName(), timeline.getComponent().getClassName());
        // The screen name is handed on as the userid extra.
        assertEquals("reply_guy", timeline.getStringExtra("userid"));

        // A twitter.com link from outside the app reaches the same screen directly.
        Intent search = shadowOf(open(view("https://twitter.com/search?q=coffee"), ShowTweetFromTwitterURLActivity.class))
                .getNextStartedActivity();
        assertEquals(ShowSearchResultActivity.class.getName(), search.getComponent().getClassName());
        // The q parameter of a search URL becomes the searchword extra.
        assertEquals("coffee", search.getStringExtra("searchword"));

        // Each entry breaks one part of the status URL pattern. The first has a 16-digit status id
        // where the samples use 18 digits, the second has a path word other than status, the third
        // has a media kind other than photo or video, and the last has no id at all.
        String[] malformed = {
                "https://twitter.com/tora_cafe/status/1000000000000016",
                "https://twitter.com/tora_cafe/likes/100000000000000016",
                "https://twitter.com/tora_cafe/status/100000000000000016/gif/1",
                "https://twitter.com/tora_cafe/status"};
        for (String url : malformed) {
            // The toast shadow is reset each round, so a leftover "error" from the previous URL
            // cannot satisfy the next check.
            ShadowToast.reset();
            ShowTweetFromTwitterURLActivity screen = open(view("toras://url.reader.twitter/?url=" + url),
                    ShowTweetFromTwitterURLActivity.class);
            // The URL is the assertion message, so a failure names the entry that slipped through.
            assertEquals(url, "error", ShadowToast.getTextOfLatestToast());
            // A rejected URL must also start no other screen.
            assertNull(url, shadowOf(screen).getNextStartedActivity());
        }
    }

    /** A search list holding sample tweets with a hashtag, a mention, a tweet link, a photo link and a video link. */
    private void openTweetsWithLinks() {
        TestSupport.signIn(app);
        Intent intent = new Intent(app, ShowSearchResultActivity.class)
                .putExtra("searchword", "tips OR Remember OR Save OR 京都 OR clip");
        results = Robolectric.buildActivity(ShowSearchResultActivity.class, intent).setup().get();
        ListView list = results.findViewById(R.id.listView);
        // Rows arrive after setup, so the helper waits for all five before any tap looks them up.
        TestSupport.waitUntil(() -> list.getCount() == 5);
    }

    /** Taps the link on linkText in the row of tweet id as LinkMovementMethod does, returning the intent sent. */
    private Intent tapLink(long id, String linkText) {
        ListView list = results.findViewById(R.id.listView);
        // The loop has no upper bound, so the id must be one of the listed rows.
        int position = 0;
        while (((Status) list.getItemAtPosition(position)).getId() != id) {
            position++;
        }
        // A fresh row view is built through the adapter, not taken from the list's children, so
        // the row need not be on screen.
        TextView text = list.getAdapter().getView(position, null, list).findViewById(R.id.text);
        Spanned spanned = (Spanned) text.getText();
        // The first occurrence of linkText in the row text is used; the assertion below fails when
        // the text is absent.
        int start = spanned.toString().indexOf(linkText);
        assertTrue(linkText, start >= 0);
        // Spans overlapping that range are collected, and the first one is clicked, as a tap on
        // the text would.
        URLSpan[] spans = spanned.getSpans(start, start + linkText.length(), URLSpan.class);
        spans[0].onClick(text);
        Intent sent = shadowOf(results).getNextStartedActivity();
        // Every link the tests tap must start a plain VIEW intent, which the open step then
        // resolves through the manifest.
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        return sent;
    }

    /**
     * Builds a VIEW intent with no component, so the manifest's intent filters alone decide which
     * screen takes it.
     */
    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /** Starts the screen the manifest's filters give the intent to. */
    private <T extends Activity> T open(Intent intent, Class<T> expected) {
        // Resolving through the package manager first proves that the manifest routes the intent
        // to expected. buildActivity on its own would start the named class whatever the filters
        // say.
        assertEquals(expected.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Waits until the screen's list holds exactly count rows, then returns the one at position 0.
     */
    private static Status firstTweet(Activity activity, int count) {
        ListView list = activity.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> list.getCount() == count);
        return (Status) list.getItemAtPosition(0);
    }
}
