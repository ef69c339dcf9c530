/*
 * Follows a recharge through to its refund: it is listed in Last transactions, a refund is
 * requested, and then come the refund lists, the refund cash payout and the password change
 * reached from More Options. rechargedHome spends 150 of the user's 5000 on Mobile. refundedHome
 * adds a refund request for that recharge, so later tests start from a known reference and
 * balance. The references asserted, such as R100001 and RF100003, are the ones the service returns
 * after its reset.
 */
package com.quavevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RefundTest extends AppTest {

    /** Recharges 150 through Mobile and returns Home as its bar opens it. */
    static Activity rechargedHome() {
        Activity mobile = RechargeTest.form(R.id.rlBtnMobile, 3);
        RechargeTest.choose(mobile, "Vodafone");
        RechargeTest.fill(mobile, "9876500001", "150", "150");
        // click on the result screen's Home button returns the Home it starts.
        return click(RechargeTest.recharge(mobile), R.id.btnHome);
    }

    /** Opens Refund from the first row's Refund button in Last transactions. */
    static Refund refundFirstRow(Activity lastTrans) {
        ListView list = lastTrans.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The row is built from the adapter directly with a null convertView, so a new row is made
        // whose buttons can be clicked without the list being laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.tvItemBody)).getText().toString().startsWith("ReferenceNumber : R100001\n"));
        // The row is not attached to the activity, so its button is clicked through the overload
        // below instead of an id lookup in the activity.
        return (Refund) click(lastTrans, row.findViewById(R.id.btnRefund));
    }

    /**
     * This works like AppTest.click, but for a view already in hand.
     */
    static Activity click(Activity from, View button) {
        button.performClick();
        return next(from);
    }

    /** Recharges 150, requests its refund, and returns Home. */
    static Activity refundedHome() {
        Activity home = rechargedHome();
        // Waiting for the refund's response text makes sure the request was answered before Home
        // is returned.
        awaitText(refundFirstRow(click(home, R.id.rlBtnLastTrans)), R.id.tvResponse);
        return home;
    }

    @Test
    public void lastTransactionsListsTheRechargeAndItsRefundButtonOpensRefund() {
        Activity lastTrans = click(rechargedHome(), R.id.rlBtnLastTrans);

        Refund refund = refundFirstRow(lastTrans);
        assertEquals("R100001", refund.getIntent().getStringExtra("ref"));
        // There is one row, because only the single recharge exists after the service reset.
        assertEquals(1, ((ListView) lastTrans.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void refundIsAnsweredOnceForAReference() {
        Activity lastTrans = click(rechargedHome(), R.id.rlBtnLastTrans);

        Refund refund = refundFirstRow(lastTrans);
        assertEquals("Result : \n\nTransaction Number : RF100003\nRecharge Message : Refund Request Accepted\n"
                + "....................................................\n\n", awaitText(refund, R.id.tvResponse));
        assertEquals(View.VISIBLE, refund.findViewById(R.id.tvResponse).getVisibility());

        // A second request for the same reference opens a new Refund screen from the same row; it
        // must say the refund was already requested, with an empty transaction number.
        String again = awaitText(refundFirstRow(lastTrans), R.id.tvResponse);
        assertTrue(again, again.contains("Transaction Number : \nRecharge Message : Refund Already Requested"));
    }

    @Test
    public void lastRefundsListsTheRefundedRecharge() {
        Activity lastRefunds = click(refundedHome(), R.id.rlBtnLastRefund);

        String rows = awaitText(lastRefunds, R.id.first);
        assertTrue(rows, rows.startsWith("ReferenceNumber : R100001\nResponse Status : Refunded\nOperatorDescritpion : Vodafone\n"));
    }

    @Test
    public void lastRefundsPagesOnOneQueueAndTheHeadingGoesBackToTheFirstPage() {
        Activity lastRefunds = click(refundedHome(), R.id.rlBtnLastRefund);
        awaitText(lastRefunds, R.id.first);
        // Volley threads are counted before paging, so the later check shows that paging reused
        // the screen's queue instead of making a new one.
        long threads = networkThreads();
        Spinner size = lastRefunds.findViewById(R.id.spinnerSize);
        // Index 1 of the size spinner is size 20, as the page detail then shows.
        size.setSelection(1, false);
        idle();

        lastRefunds.findViewById(R.id.btnNext).performClick();
        assertEquals("Page no : 2, Page Size : 20", text(lastRefunds, R.id.pageDetail));
        // Page 2 comes back empty, since only one refund exists.
        waitFor(() -> text(lastRefunds, R.id.first).isEmpty());
        // Tapping the heading must go back to page 1 with size 10.
        lastRefunds.findViewById(R.id.tvHeading).performClick();
        idle();
        assertEquals("Page no : 1, Page Size : 10", text(lastRefunds, R.id.pageDetail));
        assertEquals("10", size.getSelectedItem());
        awaitText(lastRefunds, R.id.first);
        assertEquals(threads, networkThreads());
        destroy(lastRefunds);
        // A Volley RequestQueue runs four network dispatcher threads by default, so destroying the
        // screen must stop its own queue.
        waitFor(() -> networkThreads() == threads - 4);

        online(false);
        // Opened offline, the screen's page detail shows only the page number, with no size.
        assertEquals("Page no : 1", text(open(Last_Refund.class), R.id.pageDetail));
    }

    @Test
    public void moreOptionsOpensLastRefundsAndChangePasswordAndHidesTheRefundTiles() {
        Activity more = click(logIn(), R.id.rlBtnMoreOptions);

        // The refund response, refund cash and refunded amount tiles are hidden here, so the tests
        // below open those screens directly with open.
        assertVisibility(View.GONE, more, R.id.rlBtnRefundResponse, R.id.rlBtnRefundCash, R.id.rlBtnRefundedAmount);
        assertTrue(click(more, R.id.rlBtnRefund) instanceof Last_Refund);
        assertTrue(click(more, R.id.rlBtnChangePassword) instanceof ChangePassword);
        more.findViewById(R.id.btnBack).performClick();
        assertTrue(more.isFinishing());
    }

    static ChangePassword changePassword(String old, String newPassword, String confirm) {
        // Goes from Home to More Options to Change password, fills the three fields and submits.
        // Nothing waits here, so locally refused input can be read from the latest toast at once.
        ChangePassword change = (ChangePassword) click(click(logIn(), R.id.rlBtnMoreOptions), R.id.rlBtnChangePassword);
        type(change, R.id.etOldPass, old);
        type(change, R.id.etNewPass, newPassword);
        type(change, R.id.etConfPass, confirm);
        change.findViewById(R.id.button6).performClick();
        return change;
    }

    @Test
    public void changePasswordStoresTheNewOne() {
        ChangePassword change = changePassword(PASSWORD, "newpass9", "newpass9");

        awaitToast("Password Successfully Uploaded");
        assertTrue(change.isFinishing());
        // The new password replaces the old one in the session, and Home still loads the 5000
        // balance afterwards.
        assertEquals("newpass9", change.getSharedPreferences(MainActivity.PREFS, 0).getString(MainActivity.UPW, null));
        Activity home = open(Home.class);
        waitFor(() -> !text(home, R.id.tvNews).isEmpty());
        assertEquals("5000", text(home, R.id.tvAmount));
    }

    @Test
    public void changePasswordRefusesEachMistake() {
        // Each call logs in again with the original password, which works because the earlier
        // calls were refused and changed nothing.
        changePassword("wrong99", "newpass9", "newpass9");
        assertEquals("OLD PASSWORD DOES NOT MATCH", ShadowToast.getTextOfLatestToast());
        changePassword(PASSWORD, "short", "short");
        assertEquals("Minimum 6 characters required", ShadowToast.getTextOfLatestToast());
        ChangePassword change = changePassword(PASSWORD, "newpass9", "newpass8");
        assertEquals("CONFIRM PASSWORD DOES NOT MATCH TO NEW PASSWORD", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
    }

    @Test
    public void refundCashPaysThePendingAmountIntoTheBalance() {
        refundedHome();
        RefundCash cash = open(RefundCash.class);
        // The 150 recharge whose refund was requested is now pending.
        assertEquals("Pending Refund Amount : 150", awaitText(cash, R.id.tvResultAmount));

        // An amount above the pending 150 is answered by the service rather than refused by the
        // form, so the result text is awaited.
        type(cash, R.id.etAmount, "999");
        cash.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> text(cash, R.id.tvResult).contains("Response Message : Amount Exceeds Pending Refund"));
        type(cash, R.id.etAmount, "150");
        cash.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> text(cash, R.id.tvResult).contains("Refunded Amount : 150\nResponse Message : Refund Amount Added To Balance"));
        assertNoWaitShown();
        // Zero is refused locally by toast, and no request is sent.
        type(cash, R.id.etAmount, "0");
        cash.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please Enter Valid Amount", ShadowToast.getTextOfLatestToast());

        Activity home = open(Home.class);
        // 4850 after the recharge, plus the 150 paid back, gives 5000.
        waitFor(() -> text(home, R.id.tvAmount).equals("5000"));
    }

    @Test
    public void refundResponsesAndRefundedAmountsListThePaymentAndTheRecharge() {
        refundedHome();
        RefundCash cash = open(RefundCash.class);
        // Pays back 100 of the 150 pending.
        type(cash, R.id.etAmount, "100");
        cash.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> text(cash, R.id.tvResult).contains("Refunded Amount : 100"));

        String payments = awaitText(open(RefundResponse.class), R.id.first);
        // The opening balance is 4850 after the recharge; adding 100 gives 4950.
        assertTrue(payments, payments.startsWith("Reference User Id : retailer1\nOpening Balance : 4850\nAmount : 100\nClosing Balance : 4950\n"));
        String refunded = awaitText(open(RefundedAmount.class), R.id.first);
        assertTrue(refunded, refunded.startsWith("ReferenceNumber : R100001\nResponse Status : Refunded\n"));
        // This is the recharge itself: 150 taken from 5000 leaves 4850.
        assertTrue(refunded, refunded.contains("Amount : 150\nOpening Balance : 5000\nClosingBalance : 4850\n"));
    }
}
