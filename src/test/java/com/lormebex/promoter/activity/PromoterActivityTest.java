package com.lormebex.promoter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The page's jobs, run through PromoterActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoterActivityTest {

    private static PromoterActivity start(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                PromoterActivity.class).putExtra("userId", userId).putExtra("appId", "game")
                .putExtra("serverId", "s1").putExtra("roleId", "r1");
        return Robolectric.buildActivity(PromoterActivity.class, intent).setup().get();
    }

    @Test
    public void withoutAServerThePageStaysAsLaidOut() throws Exception {
        PromoterActivity activity = start("alice");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(activity.pageTopView.getDrawable());
        assertFalse(activity.rewardButton.isClickable());
        assertEquals("Verify", activity.actionButton.getText().toString());
        assertEquals(0, activity.progressBar.getProgress());
        assertEquals(0, activity.progressLayout.getChildCount());
    }
}
