/*
 * Fills the alarm store with 12 alarms and checks the list screen's paging: 10 rows at first, more
 * once the list comes to rest on its last row, and at the top a pull-down with nothing newer shows
 * the no-more toast without changing the rows.
 */
package com.galdarix.uhome.airmanager.inforcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.galdarix.uhome.airmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsInforListActivityTest {

    /**
     * Builds a motion event at x 50 and the given y and hands it straight to the list's
     * onTouchEvent; the event is recycled afterwards.
     */
    private static void touch(DropRefreshListView list, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 50, y, 0);
        list.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void alarmListShowsTenLoadsMoreAtTheEndAndSaysWhenThereIsNoMore() {
        for (int i = 0; i < 12; i++) {
            // Distinct MACs and timestamps one second apart, "00:00:00" to "00:00:11", give 12
            // separate rows.
            InforDBHelper.insertAlarm("C8934640AA" + i, "50w00g", String.format("2001-01-01 00:00:%02d", i),
                    "Box: PM2.5 is too high");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InforListActivity.class)
                .putExtra(InforListActivity.KEY_INFO_TYPE, "Alarms").putExtra(InforListActivity.MSG_TYPE, 1);
        InforListActivity screen = Robolectric.buildActivity(InforListActivity.class, intent).setup().get();
        DropRefreshListView list = (DropRefreshListView) screen.findViewById(R.id.message_list);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The first page holds 10 rows, leaving 2 to be loaded at the end.
        assertEquals(10, rows.getCount());

        // the list comes to rest on its last row
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(200);
        }
        // The idle scroll state is reported by hand after scrolling, which is what prompts the
        // load at the end; the looper is then idled so it completes.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        int loaded = rows.getCount();
        assertTrue("loaded " + loaded, loaded >= 12);
        assertFalse(list.isLoading());

        // pulled down at the top: nothing newer, so the user is told
        for (int i = 0; i < 50 && list.getFirstVisiblePosition() > 0; i++) {
            list.scrollListBy(-200);
        }
        // A drag from y 10 to y 600 and a release makes the pull-down that asks for newer rows.
        touch(list, MotionEvent.ACTION_DOWN, 10);
        touch(list, MotionEvent.ACTION_MOVE, 600);
        touch(list, MotionEvent.ACTION_UP, 600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.drop_no_more_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(list.isRefreshing());
        assertEquals(loaded, rows.getCount());
    }
}
