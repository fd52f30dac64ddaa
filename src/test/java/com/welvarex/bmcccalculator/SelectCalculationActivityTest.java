/*
 * Checks the milk payment calculator screen under Robolectric. Values are typed into the milk,
 * fat, CLR and rate fields, buttons are tapped by their labels, and the six result views are read
 * back as text. The tests cover both calculation methods and their result formats, and how editing
 * the enabled rate fills in the other one. They also cover the German comma-decimal locale, empty
 * or unreadable input, reset, and a declined sign-out. Each test starts from a fresh activity
 * built in open().
 */
package com.welvarex.bmcccalculator;

import static com.welvarex.bmcccalculator.Ui.tap;
import static com.welvarex.bmcccalculator.Ui.text;
import static com.welvarex.bmcccalculator.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectCalculationActivityTest {

    /**
     * Result views in the order that assertResults matches its expected strings against.
     */
    static final int[] RESULTS = {R.id.snf_data, R.id.ghee_data, R.id.powder_data, R.id.ghee_amount_data,
            R.id.powder_amount_data, R.id.total_amount_data};

    SelectCalculationActivity activity;

    @Before
    public void open() {
        // setup() takes the activity through create, start and resume, so the views exist and
        // their listeners are attached before anything is typed.
        activity = Robolectric.buildActivity(SelectCalculationActivity.class).setup().get();
    }

    /**
     * The order matters where one field's edit rewrites another. Under the direct method a fat
     * edit replaces CLR, so typing CLR after fat keeps the value the test chose.
     */
    private void enter(String milk, String fat, String clr, String snfRate) {
        type(activity, R.id.milk_field, milk);
        type(activity, R.id.fat_field, fat);
        type(activity, R.id.clr_field, clr);
        type(activity, R.id.snf_rate_field, snfRate);
    }

    private void assertResults(String... expected) {
        // Compares exactly RESULTS.length values, position by position; an expected list shorter
        // than six fails with an index error.
        for (int i = 0; i < RESULTS.length; i++)
            assertEquals(expected[i], text(activity, RESULTS[i]));
    }

    @Test
    public void snfMethodShowsGramsUnlessBothQuantitiesReachTenThenKg() {
        // Powder is 16.12, but ghee is 8: both stay in grams.
        enter("200", "4", "28.5", "325");
        tap(activity, "Calculate");
        // Milk 200 and fat 4 give 8000.00 g of ghee, worth Rs 240.00, and the two amounts add up:
        // 240.00 + 246.54 = 486.54.
        assertResults("806.00", "8000.00 g", "16120.00 g", "Rs 240.00", "Rs 246.54", "Rs 486.54");

        enter("1000", "6", "30", "650");
        tap(activity, "Calculate");
        // Here ghee is 60 and powder is 88.4, so both show in Kg with three decimals. The total is
        // 3600.00 + 2704.00 = 6304.00.
        assertResults("884.00", "60.000 Kg", "88.400 Kg", "Rs 3600.00", "Rs 2704.00", "Rs 6304.00");
    }

    @Test
    public void enabledRateFillsTheOtherAndSwitchingClearsOnlyResults() {
        enter("200", "4", "28.5", "325");
        // Typing the SNF rate fills the disabled direct rate: 325 gives 0.50.
        assertEquals("0.50", text(activity, R.id.direct_rate_field));
        assertFalse(activity.findViewById(R.id.direct_rate_field).isEnabled());
        tap(activity, "Calculate");

        tap(activity, "Direct method");
        // Switching methods empties all six results. Milk keeps 200, but CLR is replaced with
        // 17.4.
        assertResults("", "", "", "", "", "");
        assertEquals("200", text(activity, R.id.milk_field));
        assertEquals("17.4", text(activity, R.id.clr_field));
        assertFalse(activity.findViewById(R.id.snf_rate_field).isEnabled());

        // Under the direct method the roles swap: the direct rate is typed and the now-disabled
        // SNF rate is derived from it, so 0.6 gives 390.00.
        type(activity, R.id.direct_rate_field, "0.6");
        assertEquals("390.00", text(activity, R.id.snf_rate_field));
        type(activity, R.id.fat_field, "5");
        // A fat edit under the direct method recomputes CLR, from 17.4 to 21.7.
        assertEquals("21.7", text(activity, R.id.clr_field));

        tap(activity, "SNF method");
        assertTrue(activity.findViewById(R.id.snf_rate_field).isEnabled());
        type(activity, R.id.fat_field, "6");
        // Under the SNF method, the same kind of edit leaves CLR at 21.7.
        assertEquals("21.7", text(activity, R.id.clr_field));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void commaDecimalLocaleMirrorsRatesAndCLRThatStillCalculate() {
        enter("200", "4", "28.5", "325");
        assertEquals("0.50", text(activity, R.id.direct_rate_field));
        tap(activity, "Direct method");
        // Derived CLR and rates still show a point in this locale, and Calculate must still read
        // them.
        assertEquals("17.4", text(activity, R.id.clr_field));
        type(activity, R.id.direct_rate_field, "0.6");
        assertEquals("390.00", text(activity, R.id.snf_rate_field));
        tap(activity, "Calculate");
        // No toast means Calculate rejected no field as unreadable.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Using the rule the next test checks, 0.6 × 4 × 200 = 480, and the result is written with
        // the locale's comma.
        assertEquals("Rs 480,00", text(activity, R.id.total_amount_data));
    }

    @Test
    public void directMethodTotalIsRateTimesFatTimesMilk() {
        tap(activity, "Direct method");
        type(activity, R.id.milk_field, "100");
        type(activity, R.id.fat_field, "4");
        type(activity, R.id.direct_rate_field, "0.5");
        tap(activity, "Calculate");
        // 0.5 × 4 × 100 = 200.
        assertEquals("Rs 200.00", text(activity, R.id.total_amount_data));
    }

    @Test
    public void emptyOrUnreadableFieldShowsAMessageAndCalculatesNothing() {
        enter("", "4", "28.5", "325");
        tap(activity, "Calculate");
        // An empty milk field gets its own message naming the field.
        assertEquals("Milk cannot be empty.", ShadowToast.getTextOfLatestToast());
        assertResults("", "", "", "", "", "");

        enter("200", ".", "28.5", "325");
        tap(activity, "Calculate");
        // A lone "." does not parse as a number. The pattern accepts the message with or without a
        // space before the field name.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Input data is invalid for ?Fat"));
        assertResults("", "", "", "", "", "");
    }

    @Test
    public void resetClearsInputsAndResults() {
        enter("200", "4", "28.5", "325");
        tap(activity, "Calculate");
        tap(activity, "Reset");
        assertResults("", "", "", "", "", "");
        // Reset also empties the direct rate, which the SNF rate had filled in.
        for (int field : new int[]{R.id.milk_field, R.id.fat_field, R.id.clr_field, R.id.snf_rate_field, R.id.direct_rate_field})
            assertEquals("", text(activity, field));
    }

    @Test
    public void declinedSignOutLeavesTheCalculatorAsItWas() {
        enter("200", "4", "28.5", "325");
        shadowOf(activity).clickMenuItem(R.id.sign_out);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Clicking the negative button and idling runs the posted handling. The checks that follow
        // show the dialog closed, no screen opened, the activity is not finishing, and the typed
        // milk is kept.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Ui.idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertEquals("200", text(activity, R.id.milk_field));
    }
}
