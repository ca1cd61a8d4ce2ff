/*
 * Tests the feedback screen under Robolectric with a signed-in session. A message of only spaces
 * must be refused with a popup. Two real messages are then sent, and each one is confirmed by a
 * success popup that clears the input box. Both messages finally appear in the list as the user's
 * own entries, with no server reply shown. The two helpers read the latest dialog's message view,
 * so each step can compare the popup text with a string resource.
 */
package com.galdarix.uhome.airmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.SettingsSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTest;

@RunWith(RobolectricTestRunner.class)
public class SettingsFeedbackActivityTest {

    /**
     * Returns null when the dialog has no messageView. A dialog without that view then simply
     * fails to match in showing(), instead of throwing.
     */
    private static String message(Dialog dialog) {
        TextView view = (TextView) dialog.findViewById(R.id.messageView);
        return view == null ? null : view.getText().toString();
    }

    /**
     * True only when the most recent dialog is still open and its message equals the given string
     * resource. The test uses it both as an immediate assertion and as a condition to poll while
     * sending runs in the background.
     */
    private static boolean showing(int stringId, FeedbackActivity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && activity.getString(stringId).equals(message(dialog));
    }

    @Test
    public void emptyMessageIsRefusedAndTwoFeedbacksAreSentAndListed() throws Exception {
        SettingsSession.signIn();
        final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText content = (EditText) feedback.findViewById(R.id.et_content);
        View send = feedback.findViewById(R.id.btn_send);
        final ListView list = (ListView) feedback.findViewById(R.id.feedback_list_view);

        // Spaces only: the screen trims this to empty, so nothing is sent and the "content null"
        // popup appears.
        content.setText("   ");
        send.performClick();
        assertTrue(showing(R.string.feed_back_content_null, feedback));
        // The popup is dismissed so that showing() sees it as closed. Without this, a stale open
        // dialog could satisfy the next poll.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();

        String[] texts = { "The PM2.5 reading jumps at night", "Please add a weekly report" };
        for (String text : texts) {
            content.setText(text);
            send.performClick();
            // Sending is asynchronous, so the test polls for up to 10 seconds until the success
            // popup is showing.
            AppTest.waitFor(() -> showing(R.string.feedback_success, feedback), 10000);
            ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
            assertEquals("", content.getText().toString());
        }

        // The list also fills asynchronously. Rows are then checked in sending order, with row i
        // against texts[i]. The server reply view stays GONE because no reply exists.
        AppTest.waitFor(() -> list.getAdapter().getCount() == 2, 10000);
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(texts[i], ((TextView) row.findViewById(R.id.feed_back_content)).getText().toString());
            assertEquals(feedback.getString(R.string.feedback_my),
                    ((TextView) row.findViewById(R.id.feed_back_type)).getText().toString());
            assertEquals(View.GONE, row.findViewById(R.id.server_feed_back_content).getVisibility());
        }
    }
}
