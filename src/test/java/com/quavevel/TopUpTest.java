package com.quavevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TopUpTest extends AppTest {

    static Activity menu() {
        return click(logIn(), R.id.rlBtnTopup);
    }

    static void choose(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position, false);
        idle();
    }

    /** Sends a Cash top-up of 1000 into the first bank from the service. */
    static TopUpNew cashTopUp(Activity menu) {
        TopUpNew topUp = (TopUpNew) click(menu, R.id.btnTopUp);
        Spinner banks = topUp.findViewById(R.id.spinnerDeposited);
        waitFor(() -> banks.getAdapter().getCount() == 3);
        assertEquals("State Bank 1234567890", banks.getAdapter().getItem(1));
        choose(topUp, R.id.spinnerDeposited, 1);
        choose(topUp, R.id.spinnerPMode, 2);
        type(topUp, R.id.etAmount, "1000");
        type(topUp, R.id.etBranchName, "MG Road");
        topUp.findViewById(R.id.btnSubmitTopUp).performClick();
        return topUp;
    }

    @Test
    public void menuOpensNewAndViewTopUps() {
        Activity menu = menu();

        assertTrue(click(menu, R.id.btnTopUp) instanceof TopUpNew);
        assertTrue(click(menu, R.id.btnViewTopUp) instanceof TopUpView);
    }

    @Test
    public void cashTopUpIsSentAndTheFormEmptied() {
        Activity menu = menu();
        TopUpNew topUp = (TopUpNew) click(menu, R.id.btnTopUp);
        choose(topUp, R.id.spinnerPMode, 2);
        assertVisibility(View.VISIBLE, topUp, R.id.etBranchName);
        assertVisibility(View.GONE, topUp, R.id.etChequeNo, R.id.etChequeDate, R.id.etBankName, R.id.etAcName);

        topUp = cashTopUp(menu);
        String result = awaitText(topUp, R.id.tvResult);
        assertTrue(result, result.contains("Transaction Number : T100001\nRecharge Message : Top-up Request Submitted"));
        assertEquals(View.VISIBLE, topUp.findViewById(R.id.tvResult).getVisibility());
        assertEquals("", text(topUp, R.id.etAmount) + text(topUp, R.id.etBranchName));
    }

    @Test
    public void topUpListShowsTheRequestAndPages() {
        Activity menu = menu();
        awaitText(cashTopUp(menu), R.id.tvResult);
        Activity list = click(menu, R.id.btnViewTopUp);

        String rows = awaitText(list, R.id.first);
        assertTrue(rows, rows.contains("Payment Amount : 1000\nPay Mode : Cash\n Deposited : State Bank 1234567890"));
        assertTrue(rows, rows.contains("Status : Pending"));
        list.findViewById(R.id.btnPrevious).performClick();
        assertEquals("Already at First Page", ShadowToast.getTextOfLatestToast().trim());

        list.findViewById(R.id.btnNext).performClick();
        assertEquals("Page no : 2, Page Size : 10", text(list, R.id.pageDetail));
        waitFor(() -> text(list, R.id.first).isEmpty());
        list.findViewById(R.id.tvHeading).performClick();
        assertEquals("Page no : 1, Page Size : 10", text(list, R.id.pageDetail));
        waitFor(() -> text(list, R.id.first).contains("Payment Amount : 1000"));
    }

    @Test
    public void topUpFormAsksForEachFieldItsModeNeeds() {
        TopUpNew topUp = (TopUpNew) click(menu(), R.id.btnTopUp);
        waitFor(() -> ((Spinner) topUp.findViewById(R.id.spinnerDeposited)).getAdapter().getCount() == 3);
        choose(topUp, R.id.spinnerDeposited, 1);
        choose(topUp, R.id.spinnerPMode, 2);
        String[][] steps = {{"etAmount", "", "Please Enter Amount"}, {"etAmount", "500", "Please Enter Branch Name"}};
        for (String[] step : steps) {
            type(topUp, topUp.getResources().getIdentifier(step[0], "id", topUp.getPackageName()), step[1]);
            topUp.findViewById(R.id.btnSubmitTopUp).performClick();
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
        choose(topUp, R.id.spinnerPMode, 1);
        type(topUp, R.id.etAcName, "Asha Stores");
        type(topUp, R.id.etBankName, "City Bank");
        topUp.findViewById(R.id.btnSubmitTopUp).performClick();
        assertEquals("Please Enter Cheque Number", ShadowToast.getTextOfLatestToast());

        type(topUp, R.id.etChequeNo, "000123");
        type(topUp, R.id.etChequeDate, "12/05/2026");
        topUp.findViewById(R.id.btnSubmitTopUp).performClick();
        String result = awaitText(topUp, R.id.tvResult);
        assertTrue(result, result.contains("Recharge Message : Top-up Request Submitted"));
    }
}
