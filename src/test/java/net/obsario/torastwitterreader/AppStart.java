/*
 * Drives the sign-in path under Robolectric as a user would. It opens the sign-in screen through
 * SignInTest helpers and lets them supply the authorization callback. That callback is delivered
 * to TwitterOAuthActivity with newIntent, and MainActivity is then built from the intent that
 * activity started. After each screen, show lays out the window at a fixed size, prints the action
 * bar title, tab labels and every visible text, and writes a PNG. The result is read from standard
 * output and target/screens/ rather than asserted.
 */
package net.obsario.torastwitterreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The app's start, not a test (surefire's default includes do not match this name): launches
 * MainActivity from the launcher with no stored token, signs in through TwitterOAuthActivity
 * against the Twitter stand-in doing only the browser's part, lands on MainActivity, and for each
 * screen prints its visible texts and saves a screenshot under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws IOException {
        ActivityController<TwitterOAuthActivity> signIn = SignInTest.openSignIn(RuntimeEnvironment.getApplication());
        show("signin", signIn.get());

        // The returned string is delivered as the browser's return URI, so it must begin with the
        // callback URL for onNewIntent to act on it.
        String callback = SignInTest.authorise(signIn.get());
        signIn.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
        // The intent read here is handed to buildActivity, so it has to be the MainActivity intent
        // started once the token was stored.
        Intent next = SignInTest.nextStarted(signIn.get());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        show("main", main);
    }

    private static void show(String name, AppCompatActivity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // 720 by 1280 pixels is the configured 360dp by 640dp at xhdpi's factor of 2. EXACTLY
        // specs force the decor view to that size before it is drawn.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);

        System.out.println("== " + name + ": " + activity.getClass().getSimpleName());
        ActionBar bar = activity.getSupportActionBar();
        if (bar != null) {
            System.out.println("  [action bar] " + bar.getTitle() + (bar.getSubtitle() != null ? " / " + bar.getSubtitle() : ""));
        }
        TabHost tabHost = activity.findViewById(android.R.id.tabhost);
        if (tabHost != null) {
            ShadowTabHost tabs = shadowOf(tabHost);
            // Tabs are looked up by the tags "0", "1" and so on until one is missing. Tab tags
            // must therefore be consecutive indices from zero; a gap stops the listing early.
            for (int i = 0; tabs.getSpecByTag(String.valueOf(i)) != null; i++) {
                System.out.println("  [tab] " + shadowOf(tabs.getSpecByTag(String.valueOf(i))).getIndicatorLabel());
            }
        }
        printTexts(decor);

        // The bitmap matches the layout size so the whole window fits, and the class's NATIVE
        // graphics mode renders real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens/ when needed, because FileOutputStream cannot create missing
        // directories.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  [screenshot] " + file);
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so whole hidden subtrees
        // are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint, so an empty field prints its hint; views with
            // neither text nor hint print nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  [" + view.getClass().getSimpleName() + "] " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
