/*
 * Computes SNF, ghee and powder quantities and their money values for a milk quantity, priced
 * either by an SNF rate or by a direct rate. Text watchers keep the two rate fields in step (÷ 650
 * one way, × 650 the other) and, in direct mode, fill CLR from fat. The radio buttons decide which
 * rate field is editable, and that enabled state is what lets only one rate watcher act at a time.
 * The calculate button checks for empty fields, parses every field into the float fields, runs the
 * calculate methods in a fixed order that feeds each result into the next, then formats them into
 * the views.
 */
package com.welvarex.bmcccalculator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welvarex.bmcccalculator.Utilis.NumberException;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Locale;

public class SelectCalculationActivity extends AppCompatActivity {

    /**
     * Input fields; mRateSNF and mRateDirect are editable one at a time, depending on the chosen
     * method.
     */
    EditText mCLR, mMilk, mFat, mRateSNF, mRateDirect;
    RadioButton mMethodSNF, mMethodDirect;
    /**
     * The mDisplay views are captions for the value views of the same name; enableOutputs switches
     * some captions and values together.
     */
    TextView mRateSNFText, mRateDirectText, mCLRText, mSNF, mGhee, mGheeAmount, mPowder, mPowderAmount, mTotalAmount,
            mDisplaySNF, mDisplayGhee, mDisplayGheeAmount, mDisplayPowder, mDisplayPowderAmount, mDisplayTotalAmount;
    /**
     * Parsed inputs and computed results shared by the watchers, getInputData, the calculate
     * methods and updateUI; the rate watchers also write mFRateDirect and mFSNF, but
     * calculateButtonClicked re-parses and recomputes both before they are used.
     */
    float mFCLR, mFMilk, mFFat, mFRateSNF, mFSNF, mFGhee, mFPowder, mFGheeAmount, mFPowderAmount, mFTotalAmount, mFRateDirect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_calculation);

        mCLR = findViewById(R.id.clr_field);
        mMilk = findViewById(R.id.milk_field);
        mFat = findViewById(R.id.fat_field);
        mRateSNF = findViewById(R.id.snf_rate_field);
        mRateDirect = findViewById(R.id.direct_rate_field);

        mMethodSNF = findViewById(R.id.method_snf);
        mMethodDirect = findViewById(R.id.method_direct);
        mRateSNFText = findViewById(R.id.snf_rate_text);
        mRateDirectText = findViewById(R.id.direct_rate_text);
        mCLRText = findViewById(R.id.clr_text);

        mSNF = findViewById(R.id.snf_data);
        mGhee = findViewById(R.id.ghee_data);
        mGheeAmount = findViewById(R.id.ghee_amount_data);
        mPowder = findViewById(R.id.powder_data);
        mPowderAmount = findViewById(R.id.powder_amount_data);
        mTotalAmount = findViewById(R.id.total_amount_data);
        mDisplaySNF = findViewById(R.id.SNF);
        mDisplayGhee = findViewById(R.id.ghee);
        mDisplayGheeAmount = findViewById(R.id.ghee_amount);
        mDisplayPowder = findViewById(R.id.powder);
        mDisplayPowderAmount = findViewById(R.id.powder_amount);
        mDisplayTotalAmount = findViewById(R.id.total_amount);

        // Starts in SNF mode, so only the SNF rate field accepts input until the direct radio
        // button is chosen.
        enableMethodSNF();

        mRateSNF.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Acts only while this field is the editable one; setting mRateDirect below fires
                // that field's watcher, whose own isEnabled check keeps it from writing back here
                // and looping.
                if (mRateSNF.isEnabled()) {
                    // Empty text or a lone "." is not a number yet, so the other rate is cleared
                    // instead of parsed.
                    if (s.length() == 0 || (s.length() == 1 && s.charAt(0) == '.'))
                        mRateDirect.setText("");
                    else {
                        try {
                            mFRateSNF = Float.parseFloat(mRateSNF.getText().toString());
                            // Example: an SNF rate of 650 gives a direct rate of 1.00; 325 gives
                            // 0.50.
                            mFRateDirect = mFRateSNF / 650f;
                            mRateDirect.setText(String.format(Locale.US, "%.2f", mFRateDirect));
                        } catch (NumberFormatException ex) {
                            mRateDirect.setText("");
                        }
                    }
                }
            }
        });

        mRateDirect.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counterpart of the SNF rate watcher for direct mode; setting mRateSNF fires its
                // watcher, which does nothing while that field is disabled.
                if (mRateDirect.isEnabled()) {
                    if (s.length() == 0 || (s.length() == 1 && s.charAt(0) == '.'))
                        mRateSNF.setText("");
                    else {
                        try {
                            mFRateDirect = Float.parseFloat(mRateDirect.getText().toString());
                            // Example: a direct rate of 1.25 gives an SNF rate of 812.50; the
                            // value passes through mFSNF, which calculateSNF later overwrites.
                            mFSNF = mFRateDirect * 650f;
                            mRateSNF.setText(String.format(Locale.US, "%.2f", mFSNF));
                        } catch (NumberFormatException ex) {
                            mSNF.setText("");
                        }
                    }
                }
            }
        });

        mFat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fat fills CLR only while the direct rate field is enabled, that is in direct
                // mode; in SNF mode CLR is typed by hand.
                if (mRateDirect.isEnabled()) {
                    if (s.length() == 0 || (s.length() == 1 && s.charAt(0) == '.'))
                        mCLR.setText("");
                    else {
                        try {
                            float fat = Float.parseFloat(mFat.getText().toString());
                            try {
                                // Example: fat 4.0 gives 17.36, shown as "17.4"; getInputData
                                // later parses this rounded text, not the unrounded product.
                                mCLR.setText(String.format(Locale.US, "%.1f", fat * 4.34));
                            } catch (IllegalArgumentException ex) {
                            }
                        } catch (NumberFormatException ex) {
                            mCLR.setText("");
                        }
                    }
                }
            }
        });
        // Gives these four fields a Done key on the soft keyboard; mRateSNF is not among them.
        mMilk.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mFat.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mRateDirect.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mCLR.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflator = getMenuInflater();
        menuInflator.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the sign-out item is handled here; any other item goes to the default handling.
        if (item.getItemId() == R.id.sign_out) {
            signOut();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation in a dialog with a styled custom title; only the positive button signs
     * out, while the negative one just lets the dialog close.
     */
    private void signOut() {
        TextView tvTitle= new TextView(this);
        tvTitle.setText(R.string.sign_out_dialog);
        tvTitle.setPadding(40, 40, 20, 30);
        tvTitle.setTextColor(getColor(R.color.colorPrimaryDark));
        tvTitle.setTextSize(20);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(tvTitle)
               .setPositiveButton(R.string.yes_sign_out, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       // Signs out of Firebase first, then replaces the task with the welcome
                       // screen.
                       FirebaseAuth.getInstance().signOut();
                       restartLoginActivity();
                   }
               })
               .setNegativeButton(R.string.no_cancel_sign_out, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {

                   }
               })
               .create()
               .show();
    }

    private void restartLoginActivity() {
        Intent loginActRestartIntent = new Intent(this, WelcomeActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from the welcome
        // screen cannot return to this calculator.
        loginActRestartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(loginActRestartIntent);
    }

    /**
     * Runs the empty-field check, then parsing, then the calculations, then display; a failure at
     * either check returns before any calculation, leaving the previous outputs on screen.
     */
    public void calculateButtonClicked(View view) {
        if (validateInputData()) {
            try {
                getInputData();
            } catch (NumberException e) {
                // The message is the field label that getInputData put into the exception.
                Toast.makeText(this, "Input data is invalid for" + e.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            // Order matters: powder needs mFSNF, the amounts need ghee and powder, and the total
            // needs both amounts.
            calculateSNF();
            calculateGhee();
            calculatePowder();
            calculateGheeAmount();
            calculatePowderAmount();
            calculateTotalAmount();
            // In direct mode the total is replaced by rate × fat × milk, while the other outputs
            // keep their SNF-based values.
            if (mMethodDirect.isChecked())
                calculateTotalAmountDirect();
            updateUI();
        }
    }

    /**
     * Fills CLR from the current fat text (fat × 4.34, one decimal) on switching to direct mode,
     * because the fat watcher only reacts to later edits; empty or unparsable fat leaves CLR
     * unchanged.
     */
    private void setCLRTextIfDirect() {
        if (mFat.getText().toString().length() != 0) {
            try {
                float fat = Float.parseFloat(mFat.getText().toString());
                try {
                    mCLR.setText(String.format(Locale.US, "%.1f", fat * 4.34));
                } catch (IllegalArgumentException ex) {
                }
            } catch (NumberFormatException ex) {

            }
        }
    }

    private void resetInputData() {
        mMilk.setText("");
        mFat.setText("");
        mCLR.setText("");
        mRateDirect.setText("");
        mRateSNF.setText("");
    }

    private void resetOutputData() {
        mSNF.setText("");
        mGhee.setText("");
        mPowder.setText("");
        mGheeAmount.setText("");
        mPowderAmount.setText("");
        mTotalAmount.setText("");
    }

    /**
     * Example: ghee 4 and powder 8.06 are shown as "4000.00 g" and "8060.00 g"; grams are used
     * whenever either value is at most 9.99, and both switch to kg together otherwise.
     */
    private void updateUI() {
        mSNF.setText(String.format("%.2f", mFSNF));
        if (mFGhee <= 9.99 || mFPowder <= 9.99) {
            mGhee.setText(String.format("%.2f g", mFGhee * 1000));
            mPowder.setText(String.format("%.2f g", mFPowder * 1000));
        } else {
            mGhee.setText(String.format("%.3f Kg", mFGhee));
            mPowder.setText(String.format("%.3f Kg", mFPowder));
        }
        mGheeAmount.setText(String.format("Rs %.2f", mFGheeAmount));
        mPowderAmount.setText(String.format("Rs %.2f", mFPowderAmount));
        mTotalAmount.setText(String.format("Rs %.2f", mFTotalAmount));
    }


    /**
     * Parses the fields in a fixed order and stops at the first that fails, throwing
     * NumberException with a label for the toast in calculateButtonClicked; fields parsed before
     * the failure keep their new values.
     */
    private void getInputData() throws NumberException {
        try {
            mFMilk = Float.parseFloat(mMilk.getText().toString());
        } catch (NumberFormatException ex) {
            throw new NumberException("Milk");
        }
        try {
            mFFat = Float.parseFloat(mFat.getText().toString());
        } catch (NumberFormatException ex) {
            throw new NumberException("Fat");
        }
        try {
            mFCLR = Float.parseFloat(mCLR.getText().toString());
        } catch (NumberFormatException ex) {
            throw new NumberException("CLR");
        }
        try {
            mFRateSNF = Float.parseFloat(mRateSNF.getText().toString());
        } catch (NumberFormatException ex) {
            throw new NumberException("Direct Rate");
        }
        try {
            mFRateDirect = Float.parseFloat(mRateDirect.getText().toString());
        } catch (NumberFormatException ex) {
            throw new NumberException("Rate SNF");
        }
    }

    private void calculateSNF() {
        // The cast truncates only the CLR part. Example: CLR 28.5 and fat 4 give 712.5 + 14 =
        // 726.5, truncated to 726, plus 80, so 806.
        mFSNF = (int) ((mFCLR * 25) + 14) + (mFFat * 20);
    }

    private void calculatePowder() {
        // Example: SNF 806 and milk 100 give 0.0806 × 100 = 8.06.
        mFPowder = (mFSNF / 10000) * mFMilk;
    }

    private void calculateGhee() {
        // Example: fat 4 and milk 100 give 4.
        mFGhee = (mFFat / 100) * mFMilk;
    }

    private void calculateGheeAmount() {
        // Example: ghee 4 at an SNF rate of 650 gives 4 × 60 = 240.
        mFGheeAmount = mFGhee * (mFRateSNF * 60 / 650);
    }

    private void calculatePowderAmount() {
        // Example: powder 8.06 at an SNF rate of 650 gives 8.06 × 30.588… ≈ 246.54.
        mFPowderAmount = mFPowder * (mFRateSNF * 40 / 850);
    }

    private void calculateTotalAmount() {
        // Example: 246.54 + 240 = 486.54.
        mFTotalAmount = mFPowderAmount + mFGheeAmount;
    }

    /**
     * Example: direct rate 1.00, fat 4 and milk 100 give 400.
     */
    private void calculateTotalAmountDirect() { mFTotalAmount = mFRateDirect * mFFat * mFMilk; }

    public void onRadioButtonClicked(View view) {

        // The cast assumes the clicked view is one of the method radio buttons.
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.method_snf:
                if (checked)
                    enableMethodSNF();
                break;
            case R.id.method_direct:
                if (checked)
                    enableMethodDirect();
                // Runs whatever the checked state is, refreshing CLR from the current fat text.
                setCLRTextIfDirect();
                break;
        }
    }

    /**
     * Clears old results so outputs from the other method are not left showing, then makes the
     * direct rate editable and locks the SNF rate; the locked field still receives values from the
     * direct rate watcher.
     */
    private void enableMethodDirect() {
        resetOutputData();
        enableOutputs(true);
        mRateSNFText.setEnabled(false);
        mRateSNF.setEnabled(false);
        mRateDirectText.setEnabled(true);
        mRateDirect.setEnabled(true);
    }

    /**
     * Leaves the ghee and total views, and their captions, as they are.
     */
    private void enableOutputs(boolean isEnabled) {
        mSNF.setEnabled(isEnabled);
        mPowder.setEnabled(isEnabled);
        mGheeAmount.setEnabled(isEnabled);
        mPowderAmount.setEnabled(isEnabled);
        mDisplaySNF.setEnabled(isEnabled);
        mDisplayPowder.setEnabled(isEnabled);
        mDisplayGheeAmount.setEnabled(isEnabled);
        mDisplayPowderAmount.setEnabled(isEnabled);
    }

    private void enableMethodSNF() {
        resetOutputData();
        enableOutputs(true);
        mRateSNFText.setEnabled(true);
        mRateSNF.setEnabled(true);
        mRateDirect.setEnabled(false);
        mRateDirectText.setEnabled(false);
    }

    /**
     * Clears every input and result field; the watchers fired by these clears only empty fields
     * that are being emptied anyway.
     */
    public void resetButtonClicked(View view) {
        resetInputData();
        resetOutputData();
    }

    /**
     * Checks only for empty text, stopping at the first empty field with a toast. Both rate fields
     * are required whatever the method, which works because the watchers fill the locked one. Text
     * such as "." passes here and is rejected later by getInputData.
     */
    private boolean validateInputData() {

        if (mMilk.getText().toString().length() == 0) {
            Toast.makeText(this, "Milk cannot be empty.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mFat.getText().toString().length() == 0) {
            Toast.makeText(this, "Fat cannot be empty.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mRateSNF.getText().toString().length() == 0) {
            Toast.makeText(this, "Rate cannot be empty.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mRateDirect.getText().toString().length() == 0) {
            Toast.makeText(this, "Rate cannot be empty.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mCLR.getText().toString().length() == 0) {
            Toast.makeText(this, "CLR cannot be empty.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
