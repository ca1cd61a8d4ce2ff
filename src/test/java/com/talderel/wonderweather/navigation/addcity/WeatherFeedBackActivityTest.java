/*
 * Checks the feedback screen under Robolectric against the replacement server. One test types
 * padded content and a phone contact, taps commit, then checks three things: the screen finishes,
 * a thanks toast shows, and the server recorded the bare content with that contact. The other test
 * checks that blank content only raises a prompt and keeps the screen open.
 */
package com.talderel.wonderweather.navigation.addcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.talderel.wonderweather.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import replacement.server.ReplacementServer;
import replacement.server.WeatherEndpoints;
import testsupport.AppTest;

/** Sending feedback about the weather. */
@RunWith(RobolectricTestRunner.class)
public class WeatherFeedBackActivityTest {

    @Before
    public void setUp() {
        ReplacementServer.startOnce();
    }

    @Test
    public void sendsTheFeedback() {
        UHFeedBackActivity feedback = Robolectric.buildActivity(UHFeedBackActivity.class).setup().get();
        // nanoTime makes the content unique, so the later search over everything the server has
        // received can't be satisfied by feedback sent earlier in the same run.
        String content = "Hourly forecast " + System.nanoTime();
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("  " + content + " ");
        ((EditText) feedback.findViewById(R.id.feedback_contact)).setText("13800000000");
        feedback.findViewById(R.id.feedback_commit).performClick();

        // Sending is not synchronous, so waitFor runs the main looper until the activity finishes,
        // failing the test after 15 seconds.
        AppTest.waitFor(feedback::isFinishing, 15000);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        // The content was typed with spaces around it, so matching the bare text under "con" shows
        // it was trimmed before sending; the same record must also carry the number under "tel".
        boolean received = false;
        for (Map<String, String> item : WeatherEndpoints.feedback()) {
            received |= content.equals(item.get("con")) && "13800000000".equals(item.get("tel"));
        }
        assertTrue(received);
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        UHFeedBackActivity feedback = Robolectric.buildActivity(UHFeedBackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("   ");
        feedback.findViewById(R.id.feedback_commit).performClick();
        assertEquals("Please write your feedback", ShadowToast.getTextOfLatestToast());
        // Blank input must leave the screen open.
        assertFalse(feedback.isFinishing());
    }
}
