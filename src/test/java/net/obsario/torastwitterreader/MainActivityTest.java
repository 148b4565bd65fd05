/*
 * Checks that the package's launcher intent opens MainActivity once signed in, with the app's
 * title in the action bar and two tabs, tagged "0" and "1", labelled Saved words and Favourite
 * users.
 */
package net.obsario.torastwitterreader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsFromLauncherWithTitleAndTwoTabs() {
        TestSupport.signIn(RuntimeEnvironment.getApplication());
        // The intent is taken from the package manager, so the manifest's launcher filter is
        // exercised as well.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("net.obsario.torastwitterreader");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertEquals("torasTwitterReader", activity.getSupportActionBar().getTitle());
        ShadowTabHost tabs = shadowOf((TabHost) activity.findViewById(android.R.id.tabhost));
        assertEquals("Saved words", shadowOf(tabs.getSpecByTag("0")).getIndicatorLabel());
        assertEquals("Favourite users", shadowOf(tabs.getSpecByTag("1")).getIndicatorLabel());
    }
}
