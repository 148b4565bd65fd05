/*
 * Tests the media screens a tweet opens. A photo button on a timeline row starts
 * ShowTweetMediaActivity with the user id, the tweet id and the serialized Status. Built from that
 * intent, the screen shows the photo with Glide, and a long press saves it as a JPEG under the
 * public Pictures folder, in torastwitterreader/<user>/<tweet id>_<index>.jpg. Given only a tweet
 * id, the screen loads the tweet first. A failed download must leave an earlier file as it was.
 * The video test turns ShowTweetVideoActivity while its tweet is still loading and checks that
 * playback still starts.
 */
package net.obsario.torastwitterreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import twitter4j.Status;
import twitter4j.TwitterObjectFactory;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TweetMediaTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void imageButtonShowsPhotoAndLongPressSavesJpeg() throws Exception {
        TestSupport.signIn(app);
        Intent intent = new Intent(app, ShowTimelineActivity.class).putExtra("userid", "hana_photo");
        ShowTimelineActivity timeline = Robolectric.buildActivity(ShowTimelineActivity.class, intent).setup().get();
        ListView list = timeline.findViewById(R.id.listView);
        // More than two rows are needed so that row 2 exists.
        TestSupport.waitUntil(() -> list.getCount() > 2);
        // Row 2 is 100000000000000017, a tweet with one photo.
        View button = list.getAdapter().getView(2, null, list).findViewById(R.id.button_imageintweet);
        // Sends touch down and up, the path a finger's tap takes, rather than calling
        // performClick.
        TestSupport.tap(button);

        Intent media = shadowOf(timeline).getNextStartedActivity();
        assertEquals(ShowTweetMediaActivity.class.getName(), media.getComponent().getClassName());
        assertEquals("hana_photo", media.getStringExtra("userid"));
        assertEquals("100000000000000017", media.getStringExtra("tweetid"));
        // The Status itself travels too, so the media screen has the whole tweet.
        assertEquals(100000000000000017L, ((Status) media.getSerializableExtra("tweetstatus")).getId());

        // Built from the very intent the timeline started, so the screen sees exactly the extras
        // checked above.
        ShowTweetMediaActivity screen = Robolectric.buildActivity(ShowTweetMediaActivity.class, media).setup().get();
        ImageView photo = shownPhoto(screen);
        // Expected name: tweet id, then the photo's index (0), under a folder for the user.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "torastwitterreader/hana_photo/100000000000000017_0.jpg");
        // The save runs off the main thread; the Saved toast with the full path signals that it
        // has finished.
        assertTrue(photo.performLongClick());
        TestSupport.waitUntil(() -> ("Saved: " + saved.getAbsolutePath()).equals(ShadowToast.getTextOfLatestToast()));
        byte[] jpeg = Files.readAllBytes(saved.toPath());
        assertTrue(jpeg.length > 2);
        // A JPEG file begins with the bytes 0xFF 0xD8, so the saved file holds image data in that
        // format.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void photoLinkWithOnlyTweetIdLoadsTheTweetFirst() {
        TestSupport.signIn(app);
        // Only a tweet id is given, with no Status, as a photo link would give.
        Intent intent = new Intent(app, ShowTweetMediaActivity.class).putExtra("tweetid", "100000000000000013");
        ShowTweetMediaActivity screen = Robolectric.buildActivity(ShowTweetMediaActivity.class, intent).setup().get();
        shownPhoto(screen);
        // The title comes from the author of the tweet the screen had to load first.
        assertEquals("tabi_ja", screen.getSupportActionBar().getTitle());
    }

    @Test
    public void savingAPhotoThatFailsToDownloadKeepsTheEarlierFile() throws Exception {
        TestSupport.signIn(app);
        // A tweet whose photo the media host does not have.
        String gone = "http://127.0.0.1:18431/media/gone.jpg";
        // TwitterObjectFactory builds the Status from its JSON form; its single media entity
        // points every URL at the missing file.
        Status status = TwitterObjectFactory.createStatus("{\"id\":100000000000000099,\"created_at\":\"Fri May 03 10:00:00 +0000 2024\","
                + "\"text\":\"Gone https://t.co/gone\",\"user\":{\"id\":2,\"screen_name\":\"hana_photo\",\"name\":\"Hana\"},"
                + "\"entities\":{\"media\":[{\"id\":1,\"type\":\"photo\",\"indices\":[5,22],\"url\":\"https://t.co/gone\",\"sizes\":{},"
                + "\"expanded_url\":\"" + gone + "\",\"display_url\":\"" + gone + "\",\"media_url\":\"" + gone + "\",\"media_url_https\":\"" + gone + "\"}]}}");
        File earlier = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "torastwitterreader/hana_photo/100000000000000099_0.jpg");
        // The folder may not exist yet on a fresh run.
        earlier.getParentFile().mkdirs();
        // Three known bytes; the file must still hold them after the failed save.
        Files.write(earlier.toPath(), new byte[] {1, 2, 3});
        Intent intent = new Intent(app, ShowTweetMediaActivity.class).putExtra("userid", "hana_photo").putExtra("tweetstatus", status);
        ShowTweetMediaActivity screen = Robolectric.buildActivity(ShowTweetMediaActivity.class, intent).setup().get();
        LinearLayout container = screen.findViewById(R.id.media_container);
        // No wait for a drawable here: the photo never loads, but its view is still the
        // container's first child.
        assertTrue(container.getChildAt(0).performLongClick());
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not save the image", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(earlier.toPath()));
    }

    @Test
    public void videoTurnedWhileItsTweetLoadsStillPlaysAndClosesTheProgressDialog() {
        TestSupport.signIn(app);
        Intent intent = new Intent(app, ShowTweetVideoActivity.class).putExtra("tweetid", "100000000000000008");
        // rotateWhileLoading holds the loaders' threads, so the tweet is still loading while the
        // screen is recreated.
        ShowTweetVideoActivity turned = TestSupport.rotateWhileLoading(Robolectric.buildActivity(ShowTweetVideoActivity.class, intent));
        VideoView video = turned.findViewById(R.id.videoView);
        // The shadow records the URI set on the VideoView; it stays null until the loaded tweet
        // reaches the new screen.
        TestSupport.waitUntil(() -> shadowOf(video).getVideoURIString() != null);
        // The path must match the 720x720 variant in the tweet served by TwitterStandIn.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/720x720/clip.mp4"));
        // The progress dialog must be gone, though it was shown by the screen that no longer
        // exists.
        assertNull(TestSupport.progress(turned));
    }

    /** The one photo of the screen, once Glide has put it in place. */
    private static ImageView shownPhoto(ShowTweetMediaActivity screen) {
        LinearLayout container = screen.findViewById(R.id.media_container);
        // Both checks: one child means the view is in place, a drawable means Glide has finished
        // loading into it.
        TestSupport.waitUntil(() -> container.getChildCount() == 1
                && ((ImageView) container.getChildAt(0)).getDrawable() != null);
        return (ImageView) container.getChildAt(0);
    }
}
