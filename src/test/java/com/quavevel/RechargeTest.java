/*
 * Exercises the mobile, datacard, DTH and bill payment forms, from Home's tiles through to the
 * DisplayRecharge result and the new balance on Home. form waits until the operator spinner holds
 * the service's operators plus one extra first entry. choose and fill set the inputs, and recharge
 * submits, confirms and follows the result screen. Each form must refuse bad input with a toast
 * before any confirm dialog. The balance must change only by the recharged amount from the user's
 * starting 5000.
 */
package com.quavevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RechargeTest extends AppTest {

    /** Opens the form from Home's tile and waits for the service's operators of its type. */
    static Activity form(int tile, int operators) {
        Activity form = click(logIn(), tile);
        // The adapter holds one entry ahead of the service's operators. For Mobile's 3 the count
        // must reach 4, which also shows the list came from the service.
        waitFor(() -> spinner(form).getAdapter() != null && spinner(form).getAdapter().getCount() == operators + 1);
        return form;
    }

    static Spinner spinner(Activity form) {
        return form.findViewById(R.id.spinnerPMode);
    }

    static void choose(Activity form, String operator) {
        Spinner spinner = spinner(form);
        // Every entry is scanned, so a name that appears twice selects the last match; with no
        // match the selection is left unchanged.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).equals(operator)) {
                // false skips the animation; idle afterwards lets the selection listener run.
                spinner.setSelection(i, false);
            }
        }
        idle();
    }

    static void fill(Activity form, String number, String amount, String confirmAmount) {
        // The ids are used as the layout names them: etAmount takes the number, spinnerDeposited
        // the amount and etAcName the confirm amount.
        type(form, R.id.etAmount, number);
        type(form, R.id.spinnerDeposited, amount);
        type(form, R.id.etAcName, confirmAmount);
    }

    /** Submits the form, confirms it and returns DisplayRecharge with the service's answer. */
    static Activity recharge(Activity form) {
        // Submit raises the confirm dialog, and only its positive button sends the request; next
        // then waits for the result screen.
        form.findViewById(R.id.btnSubmit).performClick();
        confirm();
        Activity result = next(form);
        assertTrue(result instanceof DisplayRecharge);
        return result;
    }

    static String balanceOnHome(Activity from) {
        Activity home = click(from, R.id.btnHome);
        // Home first shows the balance stored in the session, so the wait is for the text to
        // differ from it, meaning the refreshed balance arrived. A recharge that leaves the
        // balance unchanged would time out here.
        waitFor(() -> !text(home, R.id.tvAmount).equals(from.getSharedPreferences(MainActivity.PREFS, 0).getString(MainActivity.UAMOUNT, null)));
        return text(home, R.id.tvAmount);
    }

    static void assertRefused(Activity form, String toast) {
        // Resetting both first makes the toast read back the one from this click, and lets the
        // null dialog show that no confirm was raised.
        ShadowToast.reset();
        ShadowAlertDialog.reset();
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void mobileRechargeDeductsTheBalanceAndShowsItsDetails() {
        Activity mobile = form(R.id.rlBtnMobile, 3);
        // Index 2 is the second operator, since index 0 is the extra entry.
        assertEquals("Vodafone", spinner(mobile).getAdapter().getItem(2));
        choose(mobile, "Vodafone");
        fill(mobile, "9876500001", "150", "150");

        String details = text(recharge(mobile), R.id.tvRechargeDetails);
        assertTrue(details, details.contains("Mobile Number : 9876500001\nAmount : 150\nOperator : Vodafone\n"));
        assertTrue(details, details.contains("Recharge Message : Recharge Successful"));
        // 5000 minus the 150 recharged gives 4850.
        assertEquals("4850", balanceOnHome(mobile));
    }

    @Test
    public void mobileFormRefusesEachMistake() {
        Activity mobile = form(R.id.rlBtnMobile, 3);
        // Each check is reached only once the earlier fields are valid, so the mistakes are fixed
        // one by one in the form's own order, with the operator checked after the amounts match.
        fill(mobile, "", "100", "100");
        assertRefused(mobile, "Please Enter Mobile Number");
        fill(mobile, "9876500001", "", "100");
        assertRefused(mobile, "Please Enter Amount");
        fill(mobile, "9876500001", "100", "");
        assertRefused(mobile, "Please Enter Confirm Amount");
        fill(mobile, "9876500001", "100", "200");
        assertRefused(mobile, "Amount And Confirm Amount Should Same");
        fill(mobile, "9876500001", "100", "100");
        assertRefused(mobile, "Please Select Mobile Operator");
        choose(mobile, "Jio");
        // A zero amount passes the checks before the dialog and is refused only after confirm, so
        // the dialog is confirmed and the looper idled before the toast is read.
        fill(mobile, "9876500001", "0", "0");
        mobile.findViewById(R.id.btnSubmit).performClick();
        confirm();
        idle();
        assertEquals("Please Enter Valid Amount", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formsAskForAnOperatorWhenTheListDidNotLoad() {
        // logIn comes first, then serviceDown, so the forms opened directly below find no
        // operators and must still close their wait.
        logIn();
        serviceDown();
        Map<Class<? extends Activity>, String> forms = new LinkedHashMap<>();
        forms.put(Mobile.class, "Please Select Mobile Operator");
        forms.put(Datacard.class, "Please Select Operator");
        forms.put(Dth.class, "Please Select DTH Operator");
        forms.put(Payment.class, "Please Select Mobile Operator");
        for (Map.Entry<Class<? extends Activity>, String> form : forms.entrySet()) {
            Activity activity = open(form.getKey());
            awaitToast("NETWORK ERROR");
            assertNoWaitShown();
            fill(activity, "9876500001", "100", "100");
            // Forms with the extra mobile number field get it filled, so the operator check is the
            // only one left to fail.
            if (activity.findViewById(R.id.etMobileNo1) != null) {
                type(activity, R.id.etMobileNo1, "9876500002");
            }
            assertRefused(activity, form.getValue());
        }
    }

    @Test
    public void rechargeAboveTheBalanceIsRefusedAndLeavesIt() {
        Activity mobile = form(R.id.rlBtnMobile, 3);
        choose(mobile, "Jio");
        // 6000 exceeds the 5000 balance, yet the service still answers, and the result screen
        // shows the failure.
        fill(mobile, "9876500001", "6000", "6000");

        String details = text(recharge(mobile), R.id.tvRechargeDetails);
        assertTrue(details, details.contains("Recharge Message : Insufficient Balance"));
        assertTrue(details, details.contains("Response Status : FAILURE"));
        Activity home = click(mobile, R.id.btnHome);
        // Waiting for the news gives Home's requests time to answer before the balance is read,
        // and the balance must still be 5000.
        waitFor(() -> !text(home, R.id.tvNews).isEmpty());
        assertEquals("5000", text(home, R.id.tvAmount));
    }

    @Test
    public void datacardRechargeAsksForAnOperatorFirst() {
        Activity datacard = form(R.id.rlBtnDataCard, 2);
        fill(datacard, "DC5550001", "200", "200");
        // The second mobile number is filled so only the operator is missing.
        type(datacard, R.id.etMobileNo1, "9876500002");
        assertRefused(datacard, "Please Select Operator");

        choose(datacard, "Tata Photon");
        // With the operator chosen, emptying the second number makes it the field that is refused.
        type(datacard, R.id.etMobileNo1, "");
        assertRefused(datacard, "Please Enter Mobile Number");
        type(datacard, R.id.etMobileNo1, "9876500002");
        String details = text(recharge(datacard), R.id.tvRechargeDetails);
        assertTrue(details, details.contains("Datacard Number : DC5550001\nAmount : 200\nOperator : Tata Photon\n"));
        // 5000 less the 200 recharged.
        assertEquals("4800", balanceOnHome(datacard));
    }

    @Test
    public void dthRechargeAsksForAnOperatorFirst() {
        Activity dth = form(R.id.rlBtnDth, 2);
        fill(dth, "TS778899", "300", "300");
        type(dth, R.id.etMobileNo1, "9876500003");
        assertRefused(dth, "Please Select DTH Operator");

        choose(dth, "Dish TV");
        type(dth, R.id.etMobileNo1, "");
        assertRefused(dth, "Please Enter Mobile Number");
        type(dth, R.id.etMobileNo1, "9876500003");
        String details = text(recharge(dth), R.id.tvRechargeDetails);
        assertTrue(details, details.contains("Dth Customer ID : TS778899\nAmount : 300\nOperator : Dish TV\n"));
        // 5000 less the 300 recharged.
        assertEquals("4700", balanceOnHome(dth));
    }

    @Test
    public void paymentPaysTheBill() {
        Activity payment = form(R.id.rlBtnPayment, 2);
        choose(payment, "Electricity Bill");
        fill(payment, "EB1234", "400", "400");

        String details = text(recharge(payment), R.id.tvRechargeDetails);
        assertTrue(details, details.contains("Mobile Number : EB1234\nAmount : 400\nOperator : Electricity Bill\n"));
        // 5000 less the 400 paid; the result still labels the bill number as Mobile Number.
        assertEquals("4600", balanceOnHome(payment));
    }

    @Test
    public void rechargeAgainReturnsToTheFormWithItsAmountsEmptied() {
        Activity mobile = form(R.id.rlBtnMobile, 3);
        choose(mobile, "Airtel");
        fill(mobile, "9876500001", "50", "50");
        Activity result = recharge(mobile);

        // Recharge again finishes the result screen. back resumes the form, whose amounts must be
        // empty while the number is kept.
        result.findViewById(R.id.btnRechargeAgain).performClick();
        back(result, mobile);
        assertEquals("", text(mobile, R.id.spinnerDeposited) + text(mobile, R.id.etAcName));
        assertEquals("9876500001", text(mobile, R.id.etAmount));
    }
}
