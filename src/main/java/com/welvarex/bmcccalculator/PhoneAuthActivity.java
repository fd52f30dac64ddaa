/*
 * Runs phone-number sign-in in two taps. sendCodeButtonClicked asks PhoneAuthProvider to send a
 * code and keeps the verification id that comes back. verifyButtonClicked pairs that id with the
 * typed code to make a credential. That credential, or one the provider completes by itself, goes
 * through signIn. On success signIn opens SelectCalculationActivity in a fresh task, and on
 * failure it shows the wrong-code message. mVerificationId is the state the two taps share, so the
 * verify step depends on onCodeSent having run first.
 */
package com.welvarex.bmcccalculator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

/**
 * Signs in with a phone number: Firebase sends a code to the number, and the code the user types
 * back signs in. The calculator opens once signed in.
 */
public class PhoneAuthActivity extends AppCompatActivity {

    EditText mPhone, mCode;
    View mVerifyButton;

    /**
     * Set only in onCodeSent; verifyButtonClicked reads it to build the credential.
     */
    String mVerificationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_auth);

        mPhone = findViewById(R.id.phone_field);
        mCode = findViewById(R.id.code_field);
        mVerifyButton = findViewById(R.id.verify_button);
    }

    /**
     * Only a number that is blank after trimming is rejected here. Any other refusal comes back
     * from the provider through onVerificationFailed, which shows the exception's own message.
     */
    public void sendCodeButtonClicked(View view) {
        String phoneNumber = mPhone.getText().toString().trim();
        if (phoneNumber.length() == 0) {
            Toast.makeText(this, R.string.phone_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The answers arrive later through these callbacks, not as a return value, so nothing
        // after this call can rely on a code having been sent.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, this,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                        signIn(credential);
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        Toast.makeText(PhoneAuthActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                        mVerificationId = verificationId;
                        // The code can only be checked once one has been sent.
                        mVerifyButton.setEnabled(true);
                        Toast.makeText(PhoneAuthActivity.this, R.string.code_sent, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void verifyButtonClicked(View view) {
        // Trims the typed code and pairs it with the id from the latest onCodeSent; a code that
        // doesn't match shows up as a failed task in signIn.
        signIn(PhoneAuthProvider.getCredential(mVerificationId, mCode.getText().toString().trim()));
    }

    private void signIn(PhoneAuthCredential credential) {
        // Registering the listener with this activity ties it to the activity's lifecycle, and it
        // runs on the main thread.
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                Intent calculatorIntent = new Intent(this, SelectCalculationActivity.class);
                // Clearing the task keeps Back from returning to sign-in.
                calculatorIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(calculatorIntent);
            } else {
                // Every failed task shows this same message, whatever its cause.
                Toast.makeText(this, R.string.wrong_code, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
