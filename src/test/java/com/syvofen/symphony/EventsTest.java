/*
 * Tests the events section, drawer entry 5, on server data for user "1". It checks the events
 * list, switches to the ARS schedule through the toolbar menu and back, and opens one event's
 * detail. Both lists live in the same section, and the menu only swaps which one is visible.
 */
package com.syvofen.symphony;

import static com.syvofen.symphony.Host.openEntry;
import static com.syvofen.symphony.Host.row;
import static com.syvofen.symphony.Host.rows;
import static com.syvofen.symphony.Host.text;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The events list, the ARS schedule from the overflow menu, an event's detail. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @After
    public void tearDown() {
        Host.closeMain();
    }

    @Test
    public void eventsListArsScheduleAndDetail() {
        MainActivity main = openEntry("1", 5);
        RecyclerView events = rows(main, R.id.recyclerView_events, 2);
        assertEquals("Spring Worship Night", text(events, 0, R.id.tv_row_events_title));
        assertEquals("City Hall, Chennai", text(events, 0, R.id.tv_row_events_place));

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // performIdentifierAction runs the item as if chosen, without opening the overflow menu.
        toolbar.getMenu().performIdentifierAction(R.id.menu_ars_schedule, 0);
        RecyclerView ars = rows(main, R.id.recyclerView_ars_schedule, 2);
        assertEquals(View.VISIBLE, ars.getVisibility());
        assertEquals(View.GONE, events.getVisibility());
        assertEquals("Bengaluru", text(ars, 1, R.id.tv_row_ars_location));
        // Row 1 is the second schedule entry, whose two dates are shown joined by a comma.
        assertEquals("20, 21", text(ars, 1, R.id.tv_row_ars_date));

        toolbar.getMenu().performIdentifierAction(R.id.menu_events, 0);
        rows(main, R.id.recyclerView_events, 2);
        assertEquals(View.GONE, ars.getVisibility());
        // Tapping the second event opens its detail in the main screen; 100 ms lets that change
        // finish before the detail views are read.
        row(events, 1).performClick();
        Host.advance(100);
        assertEquals("Choir Concert", ((TextView) main.findViewById(R.id.tv_event_detail_view_title)).getText().toString());
        assertEquals("2019-07-20 19:00", ((TextView) main.findViewById(R.id.tv_event_detail_view_date)).getText().toString());
        // Trimmed so only the description's words are compared.
        assertEquals("The choir sings Hymns of Grace.",
                ((TextView) main.findViewById(R.id.tv_event_detail_view_des)).getText().toString().trim());
    }
}
