/*
 * Tests behaviour shared by the tweet lists. A long press on a timeline row opens a context menu
 * whose Copy text item fills a dialog with the row's name, screen name and text, and whose browser
 * item opens the tweet's URL. The image option picked in a main-menu dialog is stored through
 * MyPreferenceManager, and rows built afterwards show or hide their icon and photo button to
 * match, so each check opens a fresh timeline. Three list screens are also left once by back and
 * once by up, each of which must finish the screen.
 */
package net.obsario.torastwitterreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import net.obsario.torastwitterreader.utils.MyPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TweetRowTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void contextMenuCopiesRowTextAndOpensTweetInBrowser() {
        // timeline signs in first, so the test needs no step of its own.
        ShowTimelineActivity activity = timeline("reply_guy");
        ListView list = activity.findViewById(R.id.listView);
        // Waits for laid-out child views, not just adapter items, because the long press below
        // goes to a row that is on screen.
        TestSupport.waitUntil(() -> list.getChildCount() > 1);
        // Row 1 is 100000000000000031, "Tea is better than coffee. Change my mind."
        View row = list.getChildAt(1);

        TestSupport.pickContextItem(row, "Copy text");
        AlertDialog copy = TestSupport.dialog(activity, "copytext");
        View dialog = copy.getWindow().getDecorView();
        assertEquals("Reply Guy", text(dialog, R.id.edit_copy_name));
        assertEquals("@reply_guy", text(dialog, R.id.edit_copy_screenname));
        // The copied text ends with a newline.
        assertEquals("Tea is better than coffee. Change my mind.\n", text(dialog, R.id.edit_copy_text));
        // The row shows the same text as the dialog offers for copying.
        assertEquals(text(row, R.id.text), text(dialog, R.id.edit_copy_text));
        // Dismissed so that the next context menu is the latest dialog.
        copy.dismiss();

        TestSupport.pickContextItem(row, "Open in web browser");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The URL is built from the screen name and the tweet id.
        assertEquals("https://twitter.com/reply_guy/status/100000000000000031", browser.getDataString());
    }

    @Test
    public void imageOptionFourHidesThumbnailsAndIconsAndOptionOneShowsThem() {
        TestSupport.signIn(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();

        chooseImageOption(main, R.id.option_radiobutton_showimage4);
        // The choice is stored at once when OK is pressed, not only when a list is next opened.
        assertEquals(4, MyPreferenceManager.getImageOption(app));
        // Row 2 of hana_photo's timeline is 100000000000000017, a tweet with a photo.
        View row = photoRow();
        // With option 4 the row keeps neither the photo button nor the user's icon on screen.
        assertEquals(View.GONE, row.findViewById(R.id.button_imageintweet).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.icon).getVisibility());

        // The dialog opens on the stored choice.
        assertEquals(R.id.option_radiobutton_showimage4, chooseImageOption(main, R.id.option_radiobutton_showimage1));
        // Picking option 1 replaces the stored 4.
        assertEquals(1, MyPreferenceManager.getImageOption(app));
        // A fresh timeline is built, since rows made earlier still reflect option 4.
        row = photoRow();
        assertEquals(View.VISIBLE, row.findViewById(R.id.button_imageintweet).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.icon).getVisibility());
    }

    @Test
    public void backAndUpLeaveTweetListsThroughNoAdAnswer() {
        TestSupport.signIn(app);
        // The same back-and-up check runs for each of the three tweet list screens.
        leaveBothWays(ShowSearchResultActivity.class,
                new Intent(app, ShowSearchResultActivity.class).putExtra("searchword", "coffee"));
        leaveBothWays(ShowTimelineActivity.class,
                new Intent(app, ShowTimelineActivity.class).putExtra("userid", "tora_cafe"));
        leaveBothWays(ShowMultiUsersTimelineActivity.class,
                new Intent(app, ShowMultiUsersTimelineActivity.class)
                        .putExtra("searchword", "from:tora_cafe OR from:hana_photo").putExtra("directoryname", "Cafes"));
    }

    private void leaveBothWays(Class<? extends AppCompatActivity> screen, Intent intent) {
        // Each pass builds a new screen: first it is left by back, then a fresh one is left by up.
        for (boolean up : new boolean[] {false, true}) {
            AppCompatActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
            ListView list = activity.findViewById(R.id.listView);
            // Leaves only after the first load has filled the list.
            TestSupport.waitUntil(() -> list.getCount() > 0);
            if (up) {
                // android.R.id.home is the action bar's up button.
                shadowOf(activity).clickMenuItem(android.R.id.home);
            } else {
                activity.onBackPressed();
            }
            // The message names the screen and the way out, so a failure shows which case broke.
            assertTrue(screen.getSimpleName() + (up ? " up" : " back"), activity.isFinishing());
        }
    }

    private ShowTimelineActivity timeline(String user) {
        TestSupport.signIn(app);
        Intent intent = new Intent(app, ShowTimelineActivity.class).putExtra("userid", user);
        ShowTimelineActivity activity = Robolectric.buildActivity(ShowTimelineActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> list.getCount() > 0);
        return activity;
    }

    private View photoRow() {
        ListView list = timeline("hana_photo").findViewById(R.id.listView);
        // Builds row 2 from the adapter with no recycled view, so it reflects the option stored at
        // that moment.
        return list.getAdapter().getView(2, null, list);
    }

    /** Opens the image option dialog from the main menu, picks an option and presses OK; returns what was checked first. */
    private static int chooseImageOption(MainActivity main, int option) {
        shadowOf(main).clickMenuItem(R.id.action_imageoption);
        AlertDialog dialog = TestSupport.dialog(main, "imageoption");
        RadioGroup group = dialog.findViewById(R.id.option_radiogroup_showimage);
        // Read before any click, so it is the choice the dialog opened with.
        int before = group.getCheckedRadioButtonId();
        dialog.findViewById(option).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets what OK posted run, so the stored option is in place before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return before;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
