// Stand-in for Firebase Authentication (not served by any registry here): a verification id with
// the code typed for it.
package com.google.firebase.auth;

public class PhoneAuthCredential {

    final String verificationId, smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }
}
