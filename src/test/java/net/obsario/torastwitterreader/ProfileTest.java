/*
 * Checks the profile screen for a known user, for a user whose newest tweet is a retweet, for an
 * unknown screen name and after a recreate. Each test passes the screen name under the kw_userid
 * key. Because the profile fills in after setup, each test waits on a field before asserting;
 * signIn runs before every test.
 */
package net.obsario.torastwitterreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A user's profile (ShowUserProfileActivity), taken from the user of their newest tweet. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        TestSupport.signIn(app);
    }

    @Test
    public void showsNameScreenNameDescriptionAndLocation() {
        ShowUserProfileActivity profile = profile("tora_cafe");
        // The name field is filled once the profile has loaded, so the test waits on it before
        // reading the other fields.
        TestSupport.waitUntil(() -> text(profile, R.id.userprofile_name).equals("Tora Cafe"));
        assertEquals("tora_cafe", profile.getSupportActionBar().getTitle());
        // The screen-name field adds '@' in front of the id it was given.
        assertEquals("@tora_cafe", text(profile, R.id.userprofile_screenname));
        // The description's t.co link shows expanded.
        assertEquals("Small neighbourhood cafe. Coffee, cakes and a cat called Tora. Menu: https://example.com/toracafe/menu",
                text(profile, R.id.userprofile_description));
        assertEquals("Kyoto", text(profile, R.id.userprofile_location));

        // reply_guy's newest tweet is a retweet of tora_cafe: the profile is still reply_guy's own.
        ShowUserProfileActivity retweeter = profile("reply_guy");
        TestSupport.waitUntil(() -> text(retweeter, R.id.userprofile_name).equals("Reply Guy"));
        assertEquals("@reply_guy", text(retweeter, R.id.userprofile_screenname));
        assertEquals("Always has something to say.", text(retweeter, R.id.userprofile_description));
    }

    @Test
    public void unknownUserShowsNoProfile() {
        // No tweets exist for this name, so no profile is found.
        ShowUserProfileActivity profile = profile("nobody_here");
        String noProfile = app.getString(R.string.userprofile_no_profile_description);
        // The description field carries the no-profile message, and the test waits on that text
        // instead of on the name.
        TestSupport.waitUntil(() -> text(profile, R.id.userprofile_description).equals(noProfile));
        assertEquals("@nobody_here", text(profile, R.id.userprofile_screenname));
        // Without a profile the name stays empty, while the screen name still comes from the
        // intent.
        assertEquals("", text(profile, R.id.userprofile_name));
    }

    @Test
    public void turnedAfterLoadingShowsTheProfileAgain() {
        ActivityController<ShowUserProfileActivity> screen = Robolectric.buildActivity(ShowUserProfileActivity.class,
                new Intent(app, ShowUserProfileActivity.class).putExtra(app.getString(R.string.kw_userid), "tora_cafe")).setup();
        TestSupport.waitUntil(() -> text(screen.get(), R.id.userprofile_name).equals("Tora Cafe"));
        // recreate stands in for a turn of the device, and the new instance must show the profile
        // again.
        ShowUserProfileActivity turned = screen.recreate().get();
        TestSupport.waitUntil(() -> text(turned, R.id.userprofile_name).equals("Tora Cafe"));
        // No progress dialog may be left open after the recreated screen has loaded.
        assertNull(TestSupport.progress(turned));
    }

    /**
     * Builds and sets up the profile screen for the given screen name.
     */
    private ShowUserProfileActivity profile(String userId) {
        Intent intent = new Intent(app, ShowUserProfileActivity.class).putExtra(app.getString(R.string.kw_userid), userId);
        return Robolectric.buildActivity(ShowUserProfileActivity.class, intent).setup().get();
    }

    private static String text(ShowUserProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }
}
