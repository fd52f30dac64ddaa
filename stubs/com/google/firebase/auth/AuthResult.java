// Stand-in for Firebase Authentication (not served by any registry here): what a sign-in returns.
package com.google.firebase.auth;

public interface AuthResult {
}
