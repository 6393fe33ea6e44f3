/*
 * Tests the payments list, opened as entry 9 of the main screen, against server data. One test
 * saves two purchases for a new user through save_payment, then checks the first row's fields, the
 * search filter and the album a tap opens. The other checks the empty state of a user with no
 * purchases. tearDown closes the main screen after each test.
 */
package com.syvofen.symphony;

import static com.syvofen.symphony.Host.assertSongList;
import static com.syvofen.symphony.Host.newUser;
import static com.syvofen.symphony.Host.openEntry;
import static com.syvofen.symphony.Host.post;
import static com.syvofen.symphony.Host.row;
import static com.syvofen.symphony.Host.rows;
import static com.syvofen.symphony.Host.search;
import static com.syvofen.symphony.Host.text;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The purchase history, its search, and a tap that opens the bought album's songs. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    @After
    public void tearDown() {
        Host.closeMain();
    }

    @Test
    public void purchaseHistorySearchAndOpen() {
        String user = newUser();
        // Transaction ids join the user id with a letter, so they are unique per run and the row's
        // text can be matched exactly.
        post("save_payment", "{\"user_id\":\"" + user + "\",\"album_id\":\"1\",\"transaction_id\":\"tx" + user + "a\",\"paid_amount\":\"99\"}");
        post("save_payment", "{\"user_id\":\"" + user + "\",\"album_id\":\"3\",\"transaction_id\":\"tx" + user + "b\",\"paid_amount\":\"149\"}");
        MainActivity main = openEntry(user, 9);
        RecyclerView list = rows(main, R.id.recyclerView_payments, 2);
        assertEquals("Morning Light", text(list, 0, R.id.textView_pay_name));
        assertEquals("99", text(list, 0, R.id.textView_pay_cost));
        assertEquals("INR", text(list, 0, R.id.textView_pay_currency));
        assertEquals("tx" + user + "a", text(list, 0, R.id.textView_pay_txid));

        // Lower-case grace still narrows the list to the one Hymns of Grace purchase, album 3.
        search(main, "grace");
        rows(main, R.id.recyclerView_payments, 1);
        // Row 0 is the only match left after the filter, so the tap opens that album's songs.
        row(list, 0).performClick();
        Host.advance(100);
        assertSongList(main, "Hymns of Grace", "Amazing Grace");
    }

    @Test
    public void noPurchasesShowsTheNoDataText() {
        MainActivity main = openEntry(newUser(), 9);
        View noData = main.findViewById(R.id.no_data_payments);
        // The no-data text appears once the empty reply arrives, and the list is hidden in its
        // place.
        Host.waitUntil(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.recyclerView_payments).getVisibility());
    }
}
