/*
 * Drives the account screens through their real views: logging in, registering, the checks on the
 * login and register forms, Home's tiles and log-out, and how the app behaves offline or when the
 * service fails. Each test starts from AppTest's launcher helpers, which reset the service and the
 * controller map before every test. The saved session is read back from the shared preferences
 * file that MainActivity.PREFS names. Tests that need Home get it from logIn, so the known user
 * and password must exist on the service. fillRegister builds a fully valid registration, and
 * single tests then spoil one field of it.
 */
package com.quavevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    /**
     * Mode 0 is the private mode, so the test reads the same session file the app writes under
     * MainActivity.PREFS.
     */
    static SharedPreferences session(Activity activity) {
        return activity.getSharedPreferences(MainActivity.PREFS, 0);
    }

    @Test
    public void logInSavesTheSessionAndOpensHome() {
        Home home = logIn();

        // Every session key is checked, including the plain password, because a relaunch decides
        // from this session whether to skip the login, as the next test shows.
        SharedPreferences sp = session(home);
        assertEquals("C1001", sp.getString(MainActivity.CID, null));
        assertEquals("Asha Stores", sp.getString(MainActivity.UNAME, null));
        assertEquals("Active", sp.getString(MainActivity.USTATUS, null));
        assertEquals("5000", sp.getString(MainActivity.UAMOUNT, null));
        assertEquals(USER, sp.getString(MainActivity.UID, null));
        assertEquals(PASSWORD, sp.getString(MainActivity.UPW, null));
    }

    @Test
    public void savedSessionGoesStraightToHome() {
        logIn();
        // logIn left the session saved, so this second launch of the launcher intent is expected
        // to finish MainActivity at once and start Home without any typing.
        MainActivity main = launch();

        assertTrue(main.isFinishing());
        assertEquals(Home.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginFormChecksItsFieldsAndCancelEmptiesThem() {
        MainActivity main = launch();
        // An empty form must set the error on the user id field first; the password check is only
        // reached once the id is typed.
        main.findViewById(R.id.submit).performClick();
        assertEquals("Please Enter User Id", ((EditText) main.findViewById(R.id.id)).getError().toString());

        type(main, R.id.id, USER);
        main.findViewById(R.id.submit).performClick();
        assertEquals("Please Enter Password", ((EditText) main.findViewById(R.id.password)).getError().toString());
        assertNull("nothing is sent", ShadowDialog.getLatestDialog());

        type(main, R.id.password, PASSWORD);
        // Cancel is pressed with both fields filled, so the test proves it empties them rather
        // than finding them already empty.
        main.findViewById(R.id.cancel).performClick();
        assertEquals("", text(main, R.id.id));
        assertEquals("", text(main, R.id.password));
    }

    @Test
    public void wrongPasswordShowsTryAgain() {
        MainActivity main = launch();
        type(main, R.id.id, USER);
        type(main, R.id.password, "wrong1");
        main.findViewById(R.id.submit).performClick();

        // awaitToast polls because the service's answer arrives later on the main looper; after
        // it, no screen may have been started and no customer id stored.
        awaitToast("TRY AGAIN ! USER ID OR PASSWORD IS INCORRECT.");
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(session(main).getString(MainActivity.CID, null));
    }

    /**
     * Each call starts from a fresh launch and fills every field with valid values and the terms
     * box ticked. A test can then change one field, or the three unique values username, email and
     * phone, and expect only that change to matter. The password and its confirmation match and
     * are longer than the six-character minimum.
     */
    static Register_ fillRegister(String username, String email, String phone) {
        Register_ register = (Register_) click(launch(), R.id.btnRegister);
        type(register, R.id.etName, "Ravi Traders");
        type(register, R.id.etPhone, phone);
        type(register, R.id.etEmail, email);
        type(register, R.id.etState, "Tamil Nadu");
        type(register, R.id.etPin, "403001");
        type(register, R.id.etUserName, username);
        type(register, R.id.etPass, "ravi/1234");
        type(register, R.id.etConfirmPass, "ravi/1234");
        ((CheckBox) register.findViewById(R.id.cbTnc)).setChecked(true);
        return register;
    }

    @Test
    public void registerCreatesTheAccountAndOpensHome() {
        Register_ register = fillRegister("ravitraders", "ravi@shop.example", "9000000001");
        // The account is only sent after the confirm dialog's positive button is pressed.
        register.findViewById(R.id.btnSubmit).performClick();
        confirm();

        // next waits for Home's intent and starts it. The new user's zero balance arrives later
        // from the service, so it is awaited, while the name and user id are read at once.
        Home home = (Home) next(register);
        assertEquals("Ravi Traders", text(home, R.id.textUserName));
        assertEquals("ravitraders", session(home).getString(MainActivity.UID, null));
        waitFor(() -> text(home, R.id.tvAmount).equals("0"));
    }

    @Test
    public void registerRefusesATakenUsername() {
        // The known user's name is reused with a new email and phone, so the refusal can only come
        // from the username; the expected toast is the combined message for all three.
        Register_ register = fillRegister(USER, "new@shop.example", "9000000002");
        register.findViewById(R.id.btnSubmit).performClick();
        confirm();

        awaitToast("Email id, Phone no, Username already exists");
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void registerShowsEachFieldsErrorAndClearEmptiesThem() {
        // LinkedHashMap keeps insertion order, which must match the errors array index by index; a
        // HashMap would pair fields with other fields' messages.
        Map<Integer, String> mistakes = new LinkedHashMap<>();
        mistakes.put(R.id.etName, "");
        mistakes.put(R.id.etPhone, "12345");
        mistakes.put(R.id.etEmail, "not-an-email");
        mistakes.put(R.id.etState, "");
        mistakes.put(R.id.etPin, "");
        // Username and password of four characters fall under the six-character minimum; the
        // confirm value differs from the valid password fillRegister set.
        mistakes.put(R.id.etUserName, "ravi");
        mistakes.put(R.id.etPass, "ravi");
        mistakes.put(R.id.etConfirmPass, "ravi9999");
        String[] errors = {"Please provide Retailer Name", "Invalid Contact no", "Invalid Email", "Please provide State",
                "Please provide Pin(Zip)", "Please enter at-least 6 letters", "Please enter at-least 6 letters",
                "Password didn't match confirm Password"};
        int i = 0;
        for (Map.Entry<Integer, String> mistake : mistakes.entrySet()) {
            // A fresh, valid form each round leaves exactly one field wrong, so the error read
            // back is that field's own.
            Register_ register = fillRegister("ravitraders", "ravi@shop.example", "9000000001");
            type(register, mistake.getKey(), mistake.getValue());
            register.findViewById(R.id.btnSubmit).performClick();
            assertEquals(errors[i++], ((EditText) register.findViewById(mistake.getKey())).getError().toString());
        }

        Register_ register = fillRegister("ravitraders", "ravi@shop.example", "9000000001");
        ((CheckBox) register.findViewById(R.id.cbTnc)).setChecked(false);
        register.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please Accept Terms And Conditions to proceed further", ShadowToast.getTextOfLatestToast());

        register.findViewById(R.id.btnClear).performClick();
        // The three fields are concatenated so one assertion checks they are all empty, and any
        // leftover text shows in the failure.
        assertEquals("", text(register, R.id.etName) + text(register, R.id.etEmail) + text(register, R.id.etPass));
        register.findViewById(R.id.btnBack).performClick();
        assertTrue(register.isFinishing());
    }

    @Test
    public void homeShowsNameBalanceAndNews() {
        Home home = logIn();

        assertEquals("Asha Stores", text(home, R.id.tvName));
        assertEquals("Asha Stores", text(home, R.id.textUserName));
        // The news comes from the service after Home opens, so it is awaited, while the name and
        // balance are asserted straight away.
        assertTrue(awaitText(home, R.id.tvNews).contains("Recharges are open around the clock."));
        assertEquals("5000", text(home, R.id.tvAmount));
    }

    @Test
    public void homeTilesOpenTheirScreens() {
        Home home = logIn();
        // getNextStartedActivity also removes the intent it returns, so each loop round sees only
        // the intent from its own tile's click.
        Map<Integer, Class<?>> tiles = new LinkedHashMap<>();
        tiles.put(R.id.rlBtnMobile, Mobile.class);
        tiles.put(R.id.rlBtnDataCard, Datacard.class);
        tiles.put(R.id.rlBtnDth, Dth.class);
        tiles.put(R.id.rlBtnPayment, Payment.class);
        tiles.put(R.id.rlBtnTopup, TopUpSelect.class);
        tiles.put(R.id.rlBtnMoreOptions, More_Options.class);
        tiles.put(R.id.rlBtnLastTrans, Last_Trans.class);
        tiles.put(R.id.rlBtnLastRefund, Last_Refund.class);
        for (Map.Entry<Integer, Class<?>> tile : tiles.entrySet()) {
            home.findViewById(tile.getKey()).performClick();
            assertEquals(tile.getValue().getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void logOutClearsTheSessionAndShowsTheLogin() {
        Home home = logIn();
        // click returns the screen the log-out button starts. Home must finish, the login screen
        // must stay open, and the customer id and password must be gone from the session.
        Activity main = click(home, R.id.btnLogOut);

        assertTrue(home.isFinishing());
        assertTrue(main instanceof MainActivity);
        assertFalse(main.isFinishing());
        assertNull(session(main).getString(MainActivity.CID, null));
        assertNull(session(main).getString(MainActivity.UPW, null));
    }

    @Test
    public void offlineShowsNoInternetAndSendsNothing() {
        MainActivity main = launch();
        // Only the active network is removed and the service still runs, so an absent dialog shows
        // that the app checked connectivity before sending.
        online(false);
        type(main, R.id.id, USER);
        type(main, R.id.password, PASSWORD);
        main.findViewById(R.id.submit).performClick();
        // idle runs the posted work, so the no-internet message is in the view tree before it is
        // searched.
        idle();
        assertTrue(shows(main.getWindow().getDecorView(), "No Internet"));
        assertNull("nothing is sent", ShadowDialog.getLatestDialog());

        online(true);
        // The test logs in while online, then cuts the network, so Home's Mobile tile is checked
        // under the same offline rule.
        Home home = logIn();
        online(false);
        home.findViewById(R.id.rlBtnMobile).performClick();
        idle();
        assertTrue(shows(home.getWindow().getDecorView(), "No Internet"));
        assertNull(shadowOf(home).getNextStartedActivity());
        // The manifest must register ConnectivityReceiver for the connectivity-change broadcast;
        // only the first match is read.
        assertEquals(ConnectivityReceiver.class.getName(), home.getPackageManager()
                .queryBroadcastReceivers(new Intent(ConnectivityManager.CONNECTIVITY_ACTION), 0).get(0).activityInfo.name);
    }

    @Test
    public void aServiceErrorEndsTheWaitAndIsShownOnEveryScreen() {
        MainActivity main = launch();
        // serviceDown points MainActivity.url at a closed local port, so the login request fails
        // and the app must show the network error and close any wait dialog.
        serviceDown();
        type(main, R.id.id, USER);
        type(main, R.id.password, PASSWORD);
        main.findViewById(R.id.submit).performClick();
        awaitToast("NETWORK ERROR");
        assertNoWaitShown();

        // fillRegister launches MainActivity anew, and the later logIn succeeds after serviceDown,
        // so a new launch restores a working address. That is why serviceDown is repeated after
        // each launch.
        Register_ register = fillRegister("ravitraders", "ravi@shop.example", "9000000001");
        serviceDown();
        register.findViewById(R.id.btnSubmit).performClick();
        // The earlier NETWORK ERROR toast is cleared; otherwise awaitToast would pass at once on
        // the old one.
        ShadowToast.reset();
        confirm();
        awaitToast("NETWORK ERROR");
        assertNoWaitShown();

        logIn();
        serviceDown();
        // Each of these screens asks the service as it opens, so each is started directly with
        // open and must end its wait with the network error.
        for (Class<? extends Activity> type : Arrays.asList(Home.class, TopUpNew.class, TopUpView.class,
                Last_Trans.class, Last_Refund.class, RefundResponse.class, RefundedAmount.class, RefundCash.class)) {
            ShadowToast.reset();
            open(type);
            awaitToast("NETWORK ERROR");
            assertNoWaitShown();
        }
        // ChangePassword calls the service only on submit, so it is filled, and its toast is
        // reset, before the button is pressed.
        ChangePassword change = open(ChangePassword.class);
        type(change, R.id.etOldPass, PASSWORD);
        type(change, R.id.etNewPass, "newpass9");
        type(change, R.id.etConfPass, "newpass9");
        ShadowToast.reset();
        change.findViewById(R.id.button6).performClick();
        awaitToast("NETWORK ERROR");
        assertNoWaitShown();
    }
}
