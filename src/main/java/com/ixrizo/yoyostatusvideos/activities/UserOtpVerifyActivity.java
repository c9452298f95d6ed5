/*
 * Confirms a phone number by SMS code using Firebase phone auth. Once Firebase sign-in succeeds,
 * it marks the user verified on the backend and loads their profile before opening the dashboard.
 * Verification starts in onCreate. The code can arrive by auto-completion through mCallbacks, or
 * the user can type it into the pin view and submit it. Both paths meet in
 * signInWithPhoneAuthCredential, after which verifyUser and then getUserProfile run, each started
 * by the previous step's success. mVerificationId, set when Firebase reports the code was sent,
 * must exist before a typed code can be checked.
 */
package com.ixrizo.yoyostatusvideos.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.goodiebag.pinview.Pinview;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.Gson;
import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.models.AppRequest;
import com.ixrizo.yoyostatusvideos.models.ServiceRequest;
import com.ixrizo.yoyostatusvideos.models.User;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserOtpVerifyActivity extends AppCompatActivity {

    AppCompatButton otp_submit;
    /**
     * Null until onCodeSent runs; a typed code cannot be turned into a credential before then.
     */
    private String mVerificationId;
    private FirebaseAuth mAuth;
    String phone;
    /**
     * The backend account id taken from the intent, sent in both the verify request and the
     * profile request.
     */
    String user_id;
    private Pinview editTextCode;
    String ccode;
    String reset_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_otp_verify);
        mAuth = FirebaseAuth.getInstance();
        editTextCode = (Pinview) findViewById(R.id.editTextCode);

        Intent intent = getIntent();
        phone = intent.getStringExtra("phone_number");
        user_id = intent.getStringExtra("user_id");
        ccode = intent.getStringExtra("get_ccode");
        reset_number = intent.getStringExtra("get_phone");
        Log.d("OtpVerify", phone + ccode + reset_number);

        // Started immediately, so the SMS is requested as soon as the screen opens.
        sendVerificationCode(phone);
        otp_submit = findViewById(R.id.but_otp_submit);
        otp_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = editTextCode.getValue();
                // Codes shorter than six characters, including an empty one, are rejected with a
                // toast. For example, 12345 never reaches Firebase.
                if (code.isEmpty() || code.length() < 6) {

                    Toast.makeText(getApplicationContext(), "   Enter valid code    ", Toast.LENGTH_SHORT).show();
                    return;
                }
                verifyVerificationCode(code);


            }

        });

    }

    /**
     * Created as a field initializer, so it already exists when onCreate passes it to
     * verifyPhoneNumber.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks
            mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        // Called when Firebase completes verification without a typed code. If an SMS code is
        // present it is shown in the pin view, and sign-in goes ahead without waiting for the
        // submit button.
        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {
            String code = credential.getSmsCode();

            if (code != null) {
                editTextCode.setValue(code);
            }
            signInWithPhoneAuthCredential(credential);
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
            super.onCodeSent(verificationId, token);
            mVerificationId = verificationId;
        }
    };


    /**
     * Prepends the fixed prefix 91 to the phone extra, allows a 60-second timeout and delivers the
     * callbacks on the main thread.
     */
    private void sendVerificationCode(String phone) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                "91" + phone,
                60,
                TimeUnit.SECONDS,
                TaskExecutors.MAIN_THREAD,
                mCallbacks
        );
    }



    private void verifyVerificationCode(String code) {
        if (mVerificationId == null) {
            Toast.makeText(getApplicationContext(), "   Code not sent yet    ", Toast.LENGTH_SHORT).show();
            return;
        }
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, code);
        signInWithPhoneAuthCredential(credential);

    }

    /**
     * The listener is tied to this activity, so it is dropped if the activity stops. Success moves
     * on to verifyUser. A failure shows a specific toast for an invalid code and otherwise the
     * exception message.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Toast.makeText(getApplicationContext(), "   Verified Number   ", Toast.LENGTH_SHORT).show();
                            try {
                                verifyUser();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                Toast.makeText(UserOtpVerifyActivity.this, "Invalid code entered...", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(UserOtpVerifyActivity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * Posts user_id with verify_status 1 to mark the account verified. The progress dialog is
     * hidden as soon as any response arrives, and a success value other than 1 ends there with no
     * message.
     */
    private void verifyUser() throws JSONException {
        if (Helper.isInternetAvailable(UserOtpVerifyActivity.this)) {
            Helper.showProgressDialog(UserOtpVerifyActivity.this);
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", user_id);
            params.put("verify_status", "1");
            serviceRequest.setParams(params);
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);
            Gson gson = new Gson();
            JSONObject requestObject = new JSONObject(gson.toJson(appRequest));
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://backend.example/app/appapi/verify_otp")
                    .addJSONObjectBody(requestObject)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {
                            Log.w("HEADERS", okHttpResponse.headers().toString());
                            Helper.hideProgressDialog();
                            try {
                                if (response.getInt("success") == 1) {
                                    // Shows the server's response_message anchored to the submit
                                    // button before the profile is fetched.
                                    Snackbar.make(otp_submit, response.getString("response_message"), Snackbar.LENGTH_LONG).show();

                                    try {
                                        getUserProfile();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            Helper.hideProgressDialog();
                            Helper.showInternetError(UserOtpVerifyActivity.this);
                            Log.e("ERROR", "" + error.getErrorBody());
                            Log.e("ERROR", error.getErrorDetail());
                            Log.e("ERROR", "" + error.getErrorCode());
                        }
                    });

        } else {
            Helper.showInternetError(UserOtpVerifyActivity.this);
        }
    }

    /**
     * Shows no progress dialog of its own. It sends only user_id and expects the full user record
     * back under the user key.
     */
    private void getUserProfile() throws JSONException {
        if (Helper.isInternetAvailable(UserOtpVerifyActivity.this)) {
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", user_id);
            serviceRequest.setParams(params);

            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);
            Gson gson = new Gson();
            JSONObject requestObject = new JSONObject(gson.toJson(appRequest));
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://backend.example/app/appapi/get_user")
                    .addJSONObjectBody(requestObject)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {
                            Log.w("HEADERS", okHttpResponse.headers().toString());
                            try {
                                if (response.getInt("success") == 1) {
                                    Helper.hideProgressDialog();
                                    JSONObject userObject = response.getJSONObject("user");
                                    // The user JSON is mapped onto User with Gson and saved
                                    // locally, so the dashboard starts with the fresh account
                                    // data.
                                    User user = new Gson().fromJson(userObject.toString(), User.class);
                                    Helper.saveUserDetails(UserOtpVerifyActivity.this, user);
                                    Intent intent = new Intent(UserOtpVerifyActivity.this, DashboardActivity.class);
                                    startActivity(intent);
                                    // Finishing removes this screen from the back stack, so
                                    // pressing back on the dashboard does not return to the code
                                    // entry.
                                    finish();

                                } else {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(getString(R.string.error), UserOtpVerifyActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError error) {
                            Helper.hideProgressDialog();
                            Helper.showInternetError(UserOtpVerifyActivity.this);
                            Log.e("ERROR", "" + error.getErrorBody());
                            Log.e("ERROR", error.getErrorDetail());
                            Log.e("ERROR", "" + error.getErrorCode());
                        }
                    });


        } else {
            Helper.showInternetError(UserOtpVerifyActivity.this);
        }
    }

}
