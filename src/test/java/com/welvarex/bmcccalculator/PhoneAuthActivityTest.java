/*
 * Drives the phone sign-in screen under Robolectric the way a user would, through the Ui helpers.
 * The user types a number, taps Send code, reads the code from the log lines tagged "SMS", and
 * taps Verify. One test walks the whole path from the launcher's welcome screen, through sign-in
 * and the calculator, and back out by signing out. The other tests check that a changed code, or a
 * blank or malformed number, shows a message and goes no further.
 */
package com.welvarex.bmcccalculator;

import static com.welvarex.bmcccalculator.Ui.tap;
import static com.welvarex.bmcccalculator.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class PhoneAuthActivityTest {

    /** Asks for a code for this number and reads it where the phone receives it. */
    private static String requestCode(PhoneAuthActivity activity, String number) {
        // tap idles the main looper, so the posted onCodeSent has already run and its toast is the
        // latest one before the inbox is read.
        type(activity, R.id.phone_field, number);
        tap(activity, "Send code");
        assertEquals(activity.getString(R.string.code_sent), ShadowToast.getTextOfLatestToast());
        List<ShadowLog.LogItem> inbox = ShadowLog.getLogsForTag("SMS");
        // Reads only the newest "SMS" entry, so codes sent earlier in the same run are ignored;
        // the six digits are captured as group 1.
        Matcher code = Pattern.compile("(\\d{6}) is your verification code").matcher(inbox.get(inbox.size() - 1).msg);
        // find must run before group, or group throws IllegalStateException.
        code.find();
        return code.group(1);
    }

    @Test
    public void welcomeLoginSignInCalculatorSignOutWelcome() throws Exception {
        WelcomeActivity welcome = (WelcomeActivity) Ui.launchApp().get();
        tap(welcome, "Login");
        PhoneAuthActivity signIn = Ui.follow(welcome, PhoneAuthActivity.class);

        // requestCode runs first, and its result is what gets typed into the code field.
        type(signIn, R.id.code_field, requestCode(signIn, "+911234567890"));
        tap(signIn, "Verify");
        SelectCalculationActivity calculator = Ui.follow(signIn, SelectCalculationActivity.class);

        // Sign-out asks for confirmation. Clicking the positive button and idling runs the
        // handling that was posted, and only then does follow check that the welcome screen was
        // started.
        shadowOf(calculator).clickMenuItem(R.id.sign_out);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        Ui.follow(calculator, WelcomeActivity.class);
    }

    @Test
    public void wrongCodeShowsAMessageAndStays() {
        PhoneAuthActivity activity = Robolectric.buildActivity(PhoneAuthActivity.class).setup().get();
        String code = requestCode(activity, "+15551234567");
        // Change one digit of the code that was sent.
        type(activity, R.id.code_field, (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1));
        tap(activity, "Verify");
        assertEquals(activity.getString(R.string.wrong_code), ShadowToast.getTextOfLatestToast());
        // No started activity means the failed sign-in left the user on this screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyOrMalformedNumberShowsAMessageAndSendsNoCode() {
        PhoneAuthActivity activity = Robolectric.buildActivity(PhoneAuthActivity.class).setup().get();
        // With the field empty, the activity rejects the input itself before the provider is
        // called.
        tap(activity, "Send code");
        assertEquals(activity.getString(R.string.phone_empty), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.phone_field, "12345");
        tap(activity, "Send code");
        // This message comes from the provider through onVerificationFailed, because 12345 has no
        // leading + and country code.
        assertEquals("Invalid phone number: use + and the country code, e.g. +911234567890.", ShadowToast.getTextOfLatestToast());
        // A disabled verify button and an empty "SMS" log together show that no code went out.
        assertFalse(activity.findViewById(R.id.verify_button).isEnabled());
        assertEquals(0, ShadowLog.getLogsForTag("SMS").size());
    }
}
