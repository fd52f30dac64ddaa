// Stand-in for Firebase Authentication (not served by any registry here): signs in when a
// credential's code is the one PhoneAuthProvider sent for its verification id.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private AuthResult mSignedIn;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String sent = PhoneAuthProvider.sentCodes.get(credential.verificationId);
        if (sent == null || !sent.equals(credential.smsCode)) {
            return Tasks.forException(new FirebaseException("The verification code is invalid."));
        }
        // A code signs in once.
        PhoneAuthProvider.sentCodes.remove(credential.verificationId);
        mSignedIn = new AuthResult() {
        };
        return Tasks.forResult(mSignedIn);
    }

    public void signOut() {
        mSignedIn = null;
    }
}
