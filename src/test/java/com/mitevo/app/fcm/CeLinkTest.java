/*
 * Tests of CeLink's static state: the broadcast tag, the target taken from message data, request
 * codes, the pending target for MainActivity, and claims kept in the "ce_poll" preferences.
 * Because this state is static, each test is followed by clearing the tag and draining the pending
 * target.
 */
package com.mitevo.app.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CeLinkTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void clear() {
        CeLink.clearTag();
        CeLink.consume();
    }

    @Test
    public void broadcastTargetGoesOnceToATaggedLaunchOnly() throws Exception {
        // The broadcast name "projects/p/broadcasts/B7" becomes the tag "broadcast:B7".
        CeLink.tagFromName("projects/p/broadcasts/B7");
        assertEquals("broadcast:B7", CeLink.tag);
        // Fields arrive as objects wrapping a stringValue.
        CeLink.setTargetFrom(new JSONObject(
                "{\"targetType\":{\"stringValue\":\"match\"},\"targetId\":{\"stringValue\":\"42\"}}"));
        // While a tag is set, reqCode ignores its argument and gives one non-negative value.
        assertEquals(CeLink.reqCode(1), CeLink.reqCode(2));
        assertTrue(CeLink.reqCode(1) >= 0);
        Intent first = new Intent(), second = new Intent();
        CeLink.addTarget(first);
        // Only the first intent gets the target; the second gets no extras.
        CeLink.addTarget(second);
        assertEquals("match", first.getStringExtra("ce_tt"));
        assertEquals("42", first.getStringExtra("ce_tid"));
        assertFalse(second.hasExtra("ce_tt"));

        CeLink.clearTag();
        // With no tag, reqCode returns its argument unchanged.
        assertEquals(5, CeLink.reqCode(5));
        // With no targetId field, tid becomes "".
        CeLink.setTargetFrom(new JSONObject("{\"targetType\":{\"stringValue\":\"offer\"}}"));
        Intent untagged = new Intent();
        CeLink.addTarget(untagged);
        assertFalse(untagged.hasExtra("ce_tt"));
        assertEquals("offer", CeLink.tt);
        assertEquals("", CeLink.tid);
    }

    @Test
    public void matchAnnouncementIsClaimedOnceByTitle() {
        CeLink.setTarget("match", "42");
        assertTrue(CeLink.claimBc(ctx, "New Tournament Added: Cup"));
        assertFalse(CeLink.claimBc(ctx, "New Tournament Added: Cup"));
        assertTrue(CeLink.claimBc(ctx, "Results are in"));
    }

    @Test
    public void pendingTargetIsTakenOnceAndAnEmptyTypeKeepsIt() {
        CeLink.set("match", "42");
        // An empty type leaves the earlier pending target in place.
        CeLink.set("", "7");
        assertEquals("match|42", CeLink.consume());
        assertEquals("", CeLink.consume());
    }

    @Test
    public void claimsPast1600CharsKeepTheNewestWholeEntries() {
        // Each entry is "|id1xxx", 7 characters, so 300 entries would take 2101 characters and
        // force trimming.
        for (int i = 0; i < 300; i++) assertTrue(CeLink.claim(ctx, "id" + (1000 + i)));
        String am = ctx.getSharedPreferences("ce_poll", Context.MODE_PRIVATE).getString("am", "");
        assertTrue(am.length() < 1620);
        // Trimming drops the oldest whole entries, keeping a leading and trailing "|".
        assertTrue(am, am.matches("(\\|id1\\d{3})+\\|"));
        assertFalse(CeLink.claim(ctx, "id1299"));
        // id1299 is the newest and still remembered; id1000 was trimmed, so it can be claimed
        // again.
        assertTrue(CeLink.claim(ctx, "id1000"));
    }
}
