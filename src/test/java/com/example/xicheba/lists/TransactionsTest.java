/*
 * Drives the trade, recharge and coupon screens under Robolectric against the servers TestSupport
 * starts. Each test seeds its records through TestSupport.api, then reads what the on-screen lists
 * show. Helpers turn an XListView into the column of texts it shows, build the newest-first names
 * its rows should carry, open the detail activity that a tapped row starts, and check that a
 * refused load-more leaves the rows unchanged. Records are saved oldest first and the server keeps
 * them newest first, so the expected lists run downward. Several steps change the static
 * Main_HomeActivity.user, the phone the screens send to the server.
 */
package com.example.xicheba.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.xicheba.R;
import com.example.xicheba.TestSupport;
import com.example.xicheba.activity.ConsumerDetailInfoActivity;
import com.example.xicheba.activity.Left_MyCouponActivity;
import com.example.xicheba.activity.Left_MyCoupon_GetActivity;
import com.example.xicheba.activity.Left_TransactionDetailActivity;
import com.example.xicheba.activity.Main_HomeActivity;
import com.example.xicheba.activity.Personal_LoginMainActivity;
import com.example.xicheba.activity.RechargeDetailInfoActivity;
import com.example.xicheba.utils.CouponListAdapter;
import com.example.xicheba.utils.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The trade, recharge and coupon lists against the stub server's records. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsTest {

    /**
     * Runs once before the class's tests, so every test shares the same servers and their stored
     * records; the tests that seed data make their own user with Lists.newUser to keep their
     * records apart.
     */
    @BeforeClass
    public static void servers() throws Exception {
        TestSupport.startServers();
    }

    /**
     * Reads the text of view id in each row the adapter holds, top to bottom; the assertions read
     * R.id.txtMoney and expect it to carry each record's trade number or serial.
     */
    private static List<String> column(XListView l, int id) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < Lists.rows(l).getCount(); i++) {
            out.add(Lists.shown(l, i, id));
        }
        return out;
    }

    /**
     * Builds prefix+from down to prefix+to, both ends included, to match the newest-first rows:
     * names("N", 23, 14) gives N23 to N14, ten names; a from below to gives an empty list.
     */
    private static List<String> names(String prefix, int from, int to) {
        List<String> out = new ArrayList<String>();
        for (int i = from; i >= to; i--) {
            out.add(prefix + i);
        }
        return out;
    }

    /** Taps a row (position 0 is the refresh header) and opens the detail it starts: its two texts. */
    private static String detail(Activity a, Class<? extends Activity> type, XListView l, int row) {
        l.performItemClick(null, row + 1, 0);
        // getNextStartedActivity also takes the intent off the shadow's queue, so a later call
        // only sees activities started after this one.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Built from the very intent the row started, so the detail screen gets whatever extras
        // the list put into it.
        Activity d = Robolectric.buildActivity(type, next).setup().get();
        return ((TextView) d.findViewById(R.id.textview_info_up)).getText() + "|"
                + ((TextView) d.findViewById(R.id.textview_info_down)).getText();
    }

    /** A load-more the server refuses (it knows no such user: 300, login opens) leaves the rows as they were. */
    private static void refusedLoadMore(Activity a, XListView l) throws Exception {
        List<String> before = column(l, R.id.txtMoney);
        String user = Main_HomeActivity.user;
        // A phone ending in x matches no account, so the server answers status 300 and the screen
        // starts the login activity.
        Main_HomeActivity.user = "13900000000x";
        Lists.loadMore(l);
        // Polls because the refusal arrives from a background load; each poll takes one started
        // intent off the queue until the login one shows up.
        TestSupport.waitFor(() -> {
            Intent next = shadowOf(a).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(Personal_LoginMainActivity.class.getName());
        });
        // Restored before the next load-more calls, which must go out as the seeded user again.
        Main_HomeActivity.user = user;
        // Compared by content, so only rows that were added, dropped or reordered make it fail.
        assertEquals(before, column(l, R.id.txtMoney));
    }

    @Test
    public void consumeTabPagesRefreshesAndOpensDetail() throws Exception {
        String phone = Lists.newUser();
        TestSupport.api("credit/saveCreditRecord", "user=" + phone + "&amount=100000");
        // Amounts of 101 to 123 fen, saved oldest first so that N23 ends up newest; the 100000 fen
        // credit above covers all of them.
        for (int i = 1; i <= 23; i++) {
            TestSupport.api("trade/saveTradeRecord", "user=" + phone + "&amount=" + (100 + i) + "&tradenumber=N" + i);
        }
        Left_TransactionDetailActivity a = Robolectric.buildActivity(Left_TransactionDetailActivity.class).setup().get();
        // The pay list can be null until its fragment exists, so the wait checks that first; 10
        // rows is the first page of the 23.
        TestSupport.waitFor(() -> Lists.list(a, "pay") != null && Lists.rows(Lists.list(a, "pay")).getCount() == 10);
        XListView l = Lists.list(a, "pay");
        assertEquals(names("N", 23, 14), column(l, R.id.txtMoney));
        // A refused load-more between pages 1 and 2: had it counted as a page, the next load-more
        // would ask for page 3 and the count would never reach 20.
        refusedLoadMore(a, l);
        Lists.loadMore(l);
        TestSupport.waitFor(() -> Lists.rows(l).getCount() == 20);
        Lists.loadMore(l);
        // Page 3 holds only 23 - 20 = 3 rows, so the list ends at 23.
        TestSupport.waitFor(() -> Lists.rows(l).getCount() == 23);
        assertEquals(names("N", 23, 1), column(l, R.id.txtMoney));

        // Pulling down reloads page 1 and drops the 13 rows past it, leaving the newest 10.
        Lists.pullDown(l);
        TestSupport.waitFor(() -> Lists.rows(l).getCount() == 10);
        assertEquals(names("N", 23, 14), column(l, R.id.txtMoney));

        // Page 1 with pageSize 1 is the single newest trade, read to learn the time the server
        // stored for N23.
        JSONObject newest = TestSupport.api("trade/queryTradeRecordByUser", "user=" + phone + "&page=1&pageSize=1")
                .getJSONArray("resultObject").getJSONObject(0);
        // Row 0 under the header is N23, the newest trade.
        String shown = detail(a, ConsumerDetailInfoActivity.class, l, 0);
        // 1.23 paid; 1000.00 - (1.01 + ... + 1.23) = 974.24 left
        assertTrue(shown, shown.contains(newest.getString("tradetimes")) && shown.contains("N23")
                && shown.contains("1.23\n") && shown.contains("974.24"));

        // after going to the recharge tab and back, load-more still gives page 2
        ((RadioButton) a.findViewById(R.id.radio_recharge)).performClick();
        ((RadioButton) a.findViewById(R.id.radio_pay)).performClick();
        // Requires a list other than l: after the pull-down the old list also holds 10 rows, so
        // without that check the wait would pass before the pay tab had been rebuilt.
        TestSupport.waitFor(() -> Lists.list(a, "pay") != l && Lists.list(a, "pay") != null
                && Lists.rows(Lists.list(a, "pay")).getCount() == 10);
        XListView again = Lists.list(a, "pay");
        Lists.loadMore(again);
        TestSupport.waitFor(() -> Lists.rows(again).getCount() == 20);
        // Pages 1 and 2 of the new list, N23 down to N4: the page count restarted with the tab
        // instead of following on from the three pages loaded earlier.
        assertEquals(names("N", 23, 4), column(again, R.id.txtMoney));
    }

    @Test
    public void rechargeTabPagesAndOpensDetailWhileEmptyConsumeTabSaysSo() throws Exception {
        String phone = Lists.newUser();
        // Amounts of 1000*i fen, so S_i is 10.00*i yuan and the balance after S_i is
        // 10.00*(1+...+i) yuan.
        for (int i = 1; i <= 12; i++) {
            TestSupport.api("credit/saveCreditRecord", "user=" + phone + "&amount=" + (1000 * i) + "&creditserial=S" + i);
        }
        Left_TransactionDetailActivity a = Robolectric.buildActivity(Left_TransactionDetailActivity.class).setup().get();
        // No trades were saved, so the pay tab, which shows first, reports that it has nothing
        // with the no_more_info toast.
        TestSupport.waitFor(() -> a.getString(R.string.no_more_info).equals(ShadowToast.getTextOfLatestToast()));

        ((RadioButton) a.findViewById(R.id.radio_recharge)).performClick();
        TestSupport.waitFor(() -> Lists.list(a, "charge") != null && Lists.rows(Lists.list(a, "charge")).getCount() == 10);
        XListView l = Lists.list(a, "charge");
        // S12 down to S3, the first ten of the twelve.
        assertEquals(names("S", 12, 3), column(l, R.id.txtMoney));
        refusedLoadMore(a, l);
        Lists.loadMore(l);
        // The second page holds only S2 and S1.
        TestSupport.waitFor(() -> Lists.rows(l).getCount() == 12);
        assertEquals(names("S", 12, 1), column(l, R.id.txtMoney));

        // Page 2 with pageSize 1 is the second-newest credit, S11.
        JSONObject second = TestSupport.api("credit/queryCreditRecordByUser", "user=" + phone + "&page=2&pageSize=1")
                .getJSONArray("resultObject").getJSONObject(0);
        // Row 1 is S11: 11000 fen, shown as 110.00, and the balance after it is 1000*(1+...+11) =
        // 66000 fen, shown as 660.00.
        String shown = detail(a, RechargeDetailInfoActivity.class, l, 1);
        assertTrue(shown, shown.contains(second.getString("credittimes")) && shown.contains("S11")
                && shown.contains("110.00") && shown.contains("660.00"));
    }

    @Test
    public void unknownUserGoesToLogin() throws Exception {
        Main_HomeActivity.user = "13900000000x"; // no such user on the server
        Left_TransactionDetailActivity a = Robolectric.buildActivity(Left_TransactionDetailActivity.class).setup().get();
        TestSupport.waitFor(() -> {
            // peek leaves the intent queued, so each poll sees the same first started activity
            // instead of taking it off.
            Intent next = shadowOf(a).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(Personal_LoginMainActivity.class.getName());
        });
    }

    private static List<String> couponIds(XListView l) {
        List<String> out = new ArrayList<String>();
        // Gives the coupon ids in adapter order; the cast needs the list's adapter to be a
        // CouponListAdapter.
        for (Map<String, Object> m : ((CouponListAdapter) Lists.rows(l)).getListItems()) {
            out.add((String) m.get("couponid"));
        }
        return out;
    }

    /**
     * Makes one new coupon for the phone and returns its id; more adds parameters, and &days=-1
     * makes the server set the coupon's expiry one day in the past.
     */
    private static String coupon(String phone, String more) throws Exception {
        return TestSupport.api("discount/getdiscount", "user=" + phone + more).getJSONObject("resultObject")
                .getJSONObject("discount").getString("couponid");
    }

    @Test
    public void couponTabsKeepUnusedUsedOverdueApartAndBuyOpensGet() throws Exception {
        String phone = Lists.newUser();
        TestSupport.api("credit/saveCreditRecord", "user=" + phone + "&amount=100000");
        List<String> overdue = new ArrayList<String>(), used = new ArrayList<String>(), unused = new ArrayList<String>();
        // older batch first: overdue, used, unused; newest first, 10 a page, so page 1 holds 1 overdue, 1 used, 8 unused
        for (int[] batch : new int[][] {{1, 2, 4}, {1, 1, 8}}) {
            // Over both batches that makes 2 overdue, 3 used and 12 unused, 17 coupons in all;
            // page 2 then holds the older batch's 1 overdue, 2 used and 4 unused.
            for (int i = 0; i < batch[0]; i++) {
                // add(0, ...) keeps each expected list newest first, the order the server pages
                // in.
                overdue.add(0, coupon(phone, "&days=-1"));
            }
            for (int i = 0; i < batch[1]; i++) {
                used.add(0, coupon(phone, ""));
                // Spends the coupon just made on a 2000 fen trade, which marks it consumed; with
                // the coupon the charge is 2000 - 1000 = 1000 fen.
                TestSupport.api("trade/saveTradeRecord", "user=" + phone + "&amount=2000&couponid=" + used.get(0));
            }
            for (int i = 0; i < batch[2]; i++) {
                unused.add(0, coupon(phone, ""));
            }
        }
        // loads still in flight (the overdue tab loads its first page twice: onCreateView and onResume)
        AtomicInteger loading = new AtomicInteger();
        // Runs each AsyncTask's background work on its own thread and counts it while it runs; the
        // decrement sits in finally so that a load which throws still stops counting.
        ShadowPausedAsyncTask.overrideExecutor(load -> {
            loading.incrementAndGet();
            new Thread(() -> {
                try {
                    load.run();
                } finally {
                    loading.decrementAndGet();
                }
            }).start();
        });
        Left_MyCouponActivity a = Robolectric.buildActivity(Left_MyCouponActivity.class).setup().get();
        // 0 stands for the unused tab, which shows without a click.
        int[] radios = {0, R.id.radio_index2, R.id.radio_index3};
        String[] tags = {"unused", "used", "overdue"};
        List<?>[] expected = {unused, used, overdue};
        int[] firstPage = {8, 1, 1};
        for (int t = 0; t < 3; t++) {
            // Copied into locals because the lambdas below may only capture effectively final
            // variables, and t changes on each pass.
            String tag = tags[t];
            if (radios[t] != 0) {
                ((RadioButton) a.findViewById(radios[t])).performClick();
            }
            int rows = firstPage[t];
            List<?> want = expected[t];
            // the first page has really loaded: its rows show and no load of it is left to replace them
            TestSupport.waitFor(() -> loading.get() == 0 && Lists.list(a, tag) != null
                    && couponIds(Lists.list(a, tag)).size() == rows);
            XListView tab = Lists.list(a, tag);
            // The first rows are the newest coupons of that kind, this tab's share of page 1.
            assertEquals(want.subList(0, rows), couponIds(tab));
            Lists.loadMore(tab);
            // Load-more brings page 2 of the server's coupons, adding this tab's share of its 7: 4
            // unused, 2 used or 1 overdue.
            TestSupport.waitFor(() -> couponIds(tab).size() == want.size());
            assertEquals(want, couponIds(tab));
        }

        // The top-right button starts the get-coupon screen; only the queued intent is checked,
        // and the screen itself is not built.
        a.findViewById(R.id.txtTopRight).performClick();
        assertEquals(Left_MyCoupon_GetActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
