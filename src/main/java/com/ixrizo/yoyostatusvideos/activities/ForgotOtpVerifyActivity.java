/*
 * Verifies a phone number with a Firebase Authentication SMS code, then opens
 * UserSetPasswordActivity with that number. onCreate starts verification for the "get_phone"
 * extra. mCallbacks either signs in at once, when Firebase completes verification itself, or
 * stores the verification id so that a code typed into the Pinview can become a credential. Both
 * paths end in signInWithPhoneAuthCredential, which on success passes the number on as "PHONE" and
 * finishes this screen.
 */
package com.ixrizo.yoyostatusvideos.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.goodiebag.pinview.Pinview;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.ixrizo.yoyostatusvideos.R;

import java.util.concurrent.TimeUnit;

public class ForgotOtpVerifyActivity extends AppCompatActivity {
    private String mVerificationId;
    private FirebaseAuth mAuth;
    private Pinview editTextCode;
    AppCompatButton otp_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_otp_verify);
        mAuth = FirebaseAuth.getInstance();

        editTextCode = findViewById(R.id.editTextCode);

        final String mobile = getIntent().getStringExtra("get_phone");

        sendVerificationCode(mobile);

        otp_submit = findViewById(R.id.forgot_otp_submit);
        otp_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = editTextCode.getValue();

                // Codes shorter than six characters are refused here, before any Firebase call;
                // "123" only shows the toast.
                if (code.isEmpty() || code.length() < 6) {

                    Toast.makeText(getApplicationContext(),"   Enter valid code    ",Toast.LENGTH_SHORT).show();
                    return;
                }
                verifyVerificationCode(code);
            }
        });

    }

    /**
     * The number is sent with "+91" put in front, so a ten-digit extra becomes +91 followed by
     * those digits. Firebase waits up to 60 seconds for auto-retrieval and runs the callbacks on
     * the main thread.
     */
    private void sendVerificationCode(String mobile) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                "+91" + mobile,
                60,
                TimeUnit.SECONDS,
                TaskExecutors.MAIN_THREAD,
                mCallbacks);
    }

    /**
     * A field initializer, so the callbacks exist before onCreate calls sendVerificationCode.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            String code = phoneAuthCredential.getSmsCode();


            // Instant verification can complete without an SMS code. In that case nothing is
            // filled in, and the credential signs in all the same.
            if (code != null) {
                editTextCode.setValue(code);
            }
            signInWithPhoneAuthCredential(phoneAuthCredential);
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            // Only a toast is shown; verification is not started again on this screen.
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(verificationId, forceResendingToken);

            // mVerificationId stays null until this callback runs, so a manual submit before it
            // arrives is refused.
            mVerificationId = verificationId;
        }
    };

    private void verifyVerificationCode(String code) {
        if (mVerificationId == null) {
            Toast.makeText(getApplicationContext(),"   Code not sent yet    ",Toast.LENGTH_SHORT).show();
            return;
        }

        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, code);


        signInWithPhoneAuthCredential(credential);
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Toast.makeText(getApplicationContext(),"   Verified Number   ",Toast.LENGTH_SHORT).show();

                            // The raw extra, without the +91 prefix, is passed on.
                            Intent intent = new Intent(ForgotOtpVerifyActivity.this,UserSetPasswordActivity.class);
                            intent.putExtra("PHONE",getIntent().getStringExtra("get_phone"));
                            startActivity(intent);
                            // Finishing keeps Back from returning to the code screen after a
                            // successful sign-in.
                            finish();
                        } else {

                            // An invalid code shows its own message; other failures show Firebase's.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {

                                Toast.makeText(ForgotOtpVerifyActivity.this,"Invalid code entered...",Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ForgotOtpVerifyActivity.this,task.getException().getMessage(),Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }
}
