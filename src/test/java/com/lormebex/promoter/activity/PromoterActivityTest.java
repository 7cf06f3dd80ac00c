/*
 * Drives PromoterActivity under Robolectric against an in-process PromoterServer on the port of
 * the app's promoter_server string, so the real HttpClient and worker threads make real HTTP
 * calls. post() calls the server directly, both to set up players (invite codes, verifications)
 * and to check what the page did. open() starts the page and waits for its images. Results arrive
 * from worker threads, so each check after a click goes through await, which sleeps and idles the
 * main looper. stopServer frees the port after each test.
 */
package com.lormebex.promoter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lormebex.promoter.model.ExpandInfo;
import com.lormebex.promoter.model.RewardLevel;
import com.lormebex.promoter.net.HttpClient;
import com.lormebex.promoter.stubs.PromoterServer;
import com.lormebex.promoter.util.ResourceUtils;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The page's jobs, run through PromoterActivity against the server in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoterActivityTest {

    /**
     * This stays null in a test that never starts a server, hence the check in stopServer.
     */
    private PromoterServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the stub server at the app's own server address. */
    private void startServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String address = context.getString(ResourceUtils.getStringId(context, "promoter_server"));
        // Only the port is taken from the address; the server binds to localhost.
        server = PromoterServer.start(Uri.parse(address).getPort());
        // This must be set here and not left to onCreate, because tests call post() and invite()
        // before any activity exists.
        HttpClient.getInstance().setServerUrl(address);
    }

    /** A request to the server as the given player, made outside the page. */
    private static JSONObject post(String path, String userId, String expandCode) throws Exception {
        // appId is always "game", the same as start() puts in the intent, so both sides address
        // the same players. A null userId or expandCode is dropped by addParam, so
        // become_expand.do is sent without expandCode.
        return new JSONObject(HttpClient.getInstance().post("/v1/expand/" + path)
                .addParam("userId", userId).addParam("appId", "game")
                .addParam("expandCode", expandCode).execute().getBody());
    }

    /** A player whose invite code the other player has verified. */
    private static void invite(String inviter, String friend) throws Exception {
        String code = post("become_expand.do", inviter, null).getString("expandCode");
        // After this succeeds, the server counts one verified friend for the inviter.
        assertEquals(100000, post("expand_user.do", friend, code).getInt("code"));
    }

    private static PromoterActivity start(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                PromoterActivity.class).putExtra("userId", userId).putExtra("appId", "game")
                .putExtra("serverId", "s1").putExtra("roleId", "r1");
        // setup() runs create, start and resume, so onCreate has already started PageInfoThread
        // when this returns.
        return Robolectric.buildActivity(PromoterActivity.class, intent).setup().get();
    }

    /** Opens the page and waits until it shows the server's page info and images. */
    private static PromoterActivity open(String userId) throws Exception {
        final PromoterActivity activity = start(userId);
        // The drawables are set only through the main looper, and all three being set shows that
        // the page-info reply has been handled.
        await(() -> activity.pageLeftView.getDrawable() != null
                && activity.pageTopView.getDrawable() != null
                && activity.pageDownView.getDrawable() != null);
        return activity;
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    private static void await(BooleanSupplier condition) throws Exception {
        // 250 rounds of 20 ms give five seconds. Robolectric runs tasks posted to the main looper
        // only when it is idled, so each round idles it.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the time runs out, this fails the test with the condition's last value.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void opensThePageWithThePlayersState() throws Exception {
        startServer();
        // Alice now has one friend, which reaches only the first of the levels at 1, 3 and 5.
        invite("alice", "bob");

        PromoterActivity activity = open("alice");

        float widthScale = activity.widthScale;
        RelativeLayout.LayoutParams reward =
                (RelativeLayout.LayoutParams) activity.rewardButton.getLayoutParams();
        // The button is clickable because Alice has reached level 1 and not claimed it.
        assertTrue(activity.rewardButton.isClickable());
        // While a reward waits, the button is 207 design units wide; after a claim it is 145, as
        // claimsTheRewardForAReachedLevel checks.
        assertEquals((int) (207 * widthScale), reward.width);
        assertEquals("Verify", activity.actionButton.getText().toString());
        // Alice has verified no code herself, so she is in state 0 and sees "Verify".
        assertEquals(0, activity.state);
        assertEquals((int) (486 * widthScale), activity.progressBar.getLayoutParams().width);
        // one friend of the top level's five
        assertEquals(200, activity.progressBar.getProgress());
        // levels at 1, 3 and 5 friends: the first from the bar's start, the others from the last
        assertEquals(3, activity.progressLayout.getChildCount());
        // With widthScale 1.5 the margins are 145, 437 and 729. Marker 1's left margin is
        // (int)(437 - 145 - 76.5) = 215: the previous margin and 51 design units are taken off.
        int[] margins = {(int) (486 / 5f * widthScale), (int) (486 * 3 / 5f * widthScale),
                (int) (486 * widthScale)};
        assertEquals(margins[0], leftMargin(activity, 0));
        assertEquals((int) (margins[1] - margins[0] - 51 * widthScale), leftMargin(activity, 1));
        assertEquals((int) (margins[2] - margins[1] - 51 * widthScale), leftMargin(activity, 2));

        // a null level before a reached one: that one's marker is the first, from the bar's start
        ExpandInfo info = new ExpandInfo();
        info.maxExpandCount = 5;
        info.rewardLevels = Arrays.asList(null, new RewardLevel());
        info.rewardLevels.get(1).count = 5;
        // The message is handled only when the looper is idled on the next line. The new marker
        // follows the three already there, at index 3.
        activity.handler.obtainMessage(1000, info).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(margins[2], leftMargin(activity, 3));
    }

    /**
     * The marker views sit in a LinearLayout, so their layout params are
     * LinearLayout.LayoutParams.
     */
    private static int leftMargin(PromoterActivity activity, int marker) {
        return ((LinearLayout.LayoutParams) activity.progressLayout.getChildAt(marker)
                .getLayoutParams()).leftMargin;
    }

    @Test
    public void withoutAServerThePageStaysAsLaidOut() throws Exception {
        // start and not open, because open would wait for images that never arrive. The
        // half-second sleep gives the page-info thread time to fail its connection before the
        // looper is idled.
        PromoterActivity activity = start("alice");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(activity.pageTopView.getDrawable());
        assertFalse(activity.rewardButton.isClickable());
        assertEquals("Verify", activity.actionButton.getText().toString());
        assertEquals(0, activity.progressBar.getProgress());
        assertEquals(0, activity.progressLayout.getChildCount());
    }

    @Test
    public void sharesTheInviteCodeThatTheServerMade() throws Exception {
        startServer();
        PromoterActivity activity = open("alice");

        // The share button starts BecomeExpandThread, which makes a network call, so the test
        // waits for the started activity instead of checking it at once.
        activity.shareButton.performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // become_expand.do gives a player the same code on every later call, so asking again
        // returns the code that the page shared.
        assertEquals(post("become_expand.do", "alice", null).getString("expandCode"),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void verifiesAFriendsCode() throws Exception {
        startServer();
        // Alice's code exists before Bob opens the page, so Bob starts in state 0 with "Verify".
        String code = post("become_expand.do", "alice", null).getString("expandCode");
        PromoterActivity activity = open("bob");

        activity.expandCodeInput.setText(code);
        activity.actionButton.performClick();
        await(() -> "Claim".equals(activity.actionButton.getText().toString()));

        assertEquals(1, activity.state);
        // A successful verification shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        // The server credits the verification to the code's owner, Alice.
        assertEquals(1, post("page_info.do", "alice", null).getInt("expandCount"));
    }

    @Test
    public void refusesAnEmptyCodeAndOnesOwnCode() throws Exception {
        startServer();
        String own = post("become_expand.do", "alice", null).getString("expandCode");
        for (String code : new String[] {"", own}) {
            PromoterActivity activity = open("alice");
            // Toasts are static in Robolectric, so a reset on each round makes await see only this
            // round's toast.
            ShadowToast.reset();

            activity.expandCodeInput.setText(code);
            activity.actionButton.performClick();
            await(() -> ShadowToast.getTextOfLatestToast() != null);

            assertEquals("Invalid request", ShadowToast.getTextOfLatestToast());
            assertEquals("Verify", activity.actionButton.getText().toString());
            assertEquals(0, activity.state);
        }
        // Neither refused attempt changed Alice's friend count.
        assertEquals(0, post("page_info.do", "alice", null).getInt("expandCount"));
    }

    @Test
    public void claimsTheRewardForAVerifiedCode() throws Exception {
        startServer();
        invite("alice", "bob");
        PromoterActivity activity = open("bob");
        // Bob verified Alice's code through invite before the page opened, so the page starts in
        // state 1 with "Claim".
        assertEquals("Claim", activity.actionButton.getText().toString());
        assertEquals(1, activity.state);

        activity.actionButton.performClick();
        // In state 1 the action button starts ToExpandRewardThread; state 2 means the claim
        // succeeded.
        await(() -> activity.state == 2);

        assertFalse(activity.actionButton.isClickable());
        assertEquals(1, post("page_info.do", "bob", null).getInt("isToExpandReward"));
    }

    @Test
    public void claimsTheRewardForAReachedLevel() throws Exception {
        startServer();
        invite("alice", "bob");
        PromoterActivity activity = open("alice");

        // The reward button starts ExpandRewardThread, and the wait ends when the page makes the
        // button unclickable again.
        activity.rewardButton.performClick();
        await(() -> !activity.rewardButton.isClickable());

        assertEquals((int) (145 * activity.widthScale),
                activity.rewardButton.getLayoutParams().width);
        JSONObject page = post("page_info.do", "alice", null);
        // Alice reached only level 1 and has now claimed it, so the server reports no waiting
        // reward and lists level 1 as claimed.
        assertEquals(0, page.getInt("isHadReward"));
        assertEquals(1, page.getJSONArray("getReward").getJSONObject(0).getInt("level"));
    }
}
