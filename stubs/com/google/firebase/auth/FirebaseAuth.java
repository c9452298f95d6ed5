// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth), without Google's servers:
// signing in with a phone credential succeeds when its code is the one PhoneAuthProvider made
// for its verification id, and fails with FirebaseAuthInvalidCredentialsException otherwise.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        if (!PhoneAuthProvider.getInstance().isIssuedCode(credential.getVerificationId(), credential.getSmsCode())) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "The verification code or verification id is invalid."));
        }
        return Tasks.forResult((AuthResult) new AuthResult() {
        });
    }
}
