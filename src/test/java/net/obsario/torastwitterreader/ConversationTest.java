/*
 * Checks the conversation screen under Robolectric with a signed-in user. The first test searches
 * for "at 8", which yields a reply and its original. It checks that only the reply row shows a
 * conversation button, and that tapping it opens ShowConversationActivity listing the chain with
 * ids descending. The second test starts that screen directly from id extras and rotates it while
 * loading. It then checks that the chain still arrives and no progress dialog remains. Both tests
 * wait on list counts, because rows appear only after loading finishes.
 */
package net.obsario.torastwitterreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import twitter4j.Status;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ConversationTest {
    @Test
    public void replyButtonOpensReplyChainInOrder() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app);
        // "at 8" finds the reply 100000000000000012 and the tweet it starts from, 100000000000000010.
        Intent search = new Intent(app, ShowSearchResultActivity.class).putExtra("searchword", "at 8");
        ShowSearchResultActivity results = Robolectric.buildActivity(ShowSearchResultActivity.class, search).setup().get();
        ListView list = results.findViewById(R.id.listView);
        // Exactly two rows must be laid out; the id assertion below confirms that index 0 is the
        // reply.
        TestSupport.waitUntil(() -> list.getChildCount() == 2);
        View reply = list.getChildAt(0);
        View plain = list.getChildAt(1);
        assertEquals(100000000000000012L, ((Status) list.getItemAtPosition(0)).getId());
        // The row that is not a reply must hold its button at INVISIBLE specifically, not GONE or
        // VISIBLE.
        assertEquals(View.INVISIBLE, plain.findViewById(R.id.button_conversation).getVisibility());
        View button = reply.findViewById(R.id.button_conversation);
        assertEquals(View.VISIBLE, button.getVisibility());

        TestSupport.tap(button);
        // getNextStartedActivity returns the intent queued by the tap, and building from it
        // carries its extras into the conversation screen.
        Intent next = shadowOf(results).getNextStartedActivity();
        assertEquals(ShowConversationActivity.class.getName(), next.getComponent().getClassName());
        ShowConversationActivity conversation = Robolectric.buildActivity(ShowConversationActivity.class, next).setup().get();
        ListView chain = conversation.findViewById(R.id.listView);
        // Three rows are expected: the reply and two earlier tweets. 100000000000000012L - i
        // yields the ids ending in 12, 11 and 10 for i = 0, 1 and 2.
        TestSupport.waitUntil(() -> chain.getChildCount() == 3);
        assertEquals("tora_cafe", conversation.getSupportActionBar().getTitle());
        String[] users = {"tora_cafe", "reply_guy", "tora_cafe"};
        for (int i = 0; i < 3; i++) {
            Status status = (Status) chain.getItemAtPosition(i);
            assertEquals(100000000000000012L - i, status.getId());
            assertEquals(users[i], status.getUser().getScreenName());
            // Rows of a conversation offer no conversation button of their own.
            assertEquals(View.INVISIBLE, chain.getChildAt(i).findViewById(R.id.button_conversation).getVisibility());
        }
    }

    @Test
    public void turnedWhileLoadingStillShowsTheChainAndClosesTheProgressDialog() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app);
        // The tweet id goes in as a String extra, not a long, next to the user id.
        Intent intent = new Intent(app, ShowConversationActivity.class).putExtra("userid", "tora_cafe")
                .putExtra("tweetid", "100000000000000012");
        ShowConversationActivity turned = TestSupport.rotateWhileLoading(Robolectric.buildActivity(ShowConversationActivity.class, intent));
        ListView chain = turned.findViewById(R.id.listView);
        // Here getCount checks the adapter rather than laid-out children, so it does not depend on
        // the rotated list having been drawn.
        TestSupport.waitUntil(() -> chain.getCount() == 3);
        // Position 2 is the oldest tweet of the chain, which shows the whole chain reached the new
        // instance after the rotation.
        assertEquals(100000000000000010L, ((Status) chain.getItemAtPosition(2)).getId());
        // A null result means the turned activity has no progress dialog left open.
        assertNull(TestSupport.progress(turned));
    }
}
