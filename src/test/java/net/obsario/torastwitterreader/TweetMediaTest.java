package net.obsario.torastwitterreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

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
        TestSupport.waitUntil(() -> list.getCount() > 2);
        // Row 2 is 100000000000000017, a tweet with one photo.
        View button = list.getAdapter().getView(2, null, list).findViewById(R.id.button_imageintweet);
        TestSupport.tap(button);

        Intent media = shadowOf(timeline).getNextStartedActivity();
        assertEquals(ShowTweetMediaActivity.class.getName(), media.getComponent().getClassName());
        assertEquals("hana_photo", media.getStringExtra("userid"));
        assertEquals("100000000000000017", media.getStringExtra("tweetid"));
        assertEquals(100000000000000017L, ((Status) media.getSerializableExtra("tweetstatus")).getId());

        ShowTweetMediaActivity screen = Robolectric.buildActivity(ShowTweetMediaActivity.class, media).setup().get();
        ImageView photo = shownPhoto(screen);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "torastwitterreader/hana_photo/100000000000000017_0.jpg");
        assertTrue(photo.performLongClick());
        TestSupport.waitUntil(() -> ("Saved: " + saved.getAbsolutePath()).equals(ShadowToast.getTextOfLatestToast()));
        byte[] jpeg = Files.readAllBytes(saved.toPath());
        assertTrue(jpeg.length > 2);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void photoLinkWithOnlyTweetIdLoadsTheTweetFirst() {
        TestSupport.signIn(app);
        Intent intent = new Intent(app, ShowTweetMediaActivity.class).putExtra("tweetid", "100000000000000013");
        ShowTweetMediaActivity screen = Robolectric.buildActivity(ShowTweetMediaActivity.class, intent).setup().get();
        shownPhoto(screen);
        assertEquals("tabi_ja", screen.getSupportActionBar().getTitle());
    }

    /** The one photo of the screen, once Glide has put it in place. */
    private static ImageView shownPhoto(ShowTweetMediaActivity screen) {
        LinearLayout container = screen.findViewById(R.id.media_container);
        TestSupport.waitUntil(() -> container.getChildCount() == 1
                && ((ImageView) container.getChildAt(0)).getDrawable() != null);
        return (ImageView) container.getChildAt(0);
    }
}
