// Stand-in for com.google.firebase.auth.PhoneAuthProvider (Firebase Auth), without Google's
// servers and without an SMS: verifyPhoneNumber makes a verification id and a random 6-digit
// code, reports onCodeSent and then, as automatic retrieval would, onVerificationCompleted with
// a credential holding that code, both through the given executor. The codes made are kept in
// memory for FirebaseAuth.signInWithCredential to check.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static PhoneAuthProvider instance;

    private final SecureRandom random = new SecureRandom();
    /** verification id -> the code made for it */
    private final Map<String, String> issuedCodes = new HashMap<>();

    private PhoneAuthProvider() {
    }

    public static synchronized PhoneAuthProvider getInstance() {
        if (instance == null) {
            instance = new PhoneAuthProvider();
        }
        return instance;
    }

    /** As in Firebase, a credential needs both a verification id and a code. */
    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        if (verificationId == null || verificationId.isEmpty() || smsCode == null || smsCode.isEmpty()) {
            throw new IllegalArgumentException("A credential needs a verification id and a code");
        }
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /**
     * The timeout is how long automatic retrieval may take; here the code is handed over at once,
     * so it is not waited for.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Executor executor,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        String digits = phoneNumber == null ? "" : phoneNumber.startsWith("+") ? phoneNumber.substring(1) : phoneNumber;
        if (!digits.matches("[0-9]{7,15}")) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                            "The format of the phone number provided is incorrect."));
                }
            });
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        final String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        synchronized (issuedCodes) {
            issuedCodes.put(verificationId, code);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callbacks.onVerificationCompleted(new PhoneAuthCredential(verificationId, code));
            }
        });
    }

    boolean isIssuedCode(String verificationId, String code) {
        if (verificationId == null || code == null) {
            return false;
        }
        synchronized (issuedCodes) {
            return code.equals(issuedCodes.get(verificationId));
        }
    }

    /** Handed to onCodeSent; asking for the code again is not offered by this stand-in. */
    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
