/*
 * Signs a user in by mobile number and password, and links to registration and to password
 * recovery. The sign-in click copies the typed mobile into get_phone, wraps both fields as params
 * of a ServiceRequest inside an AppRequest, turns that into a JSONObject through Gson and passes
 * it to userLogin, which posts it and routes on the answer. get_phone is the state shared between
 * the click and the later response callback, which passes the number on to OTP verification. The
 * forgot-password dialog keeps its own copy of the number and sends it straight to
 * ForgotOtpVerifyActivity.
 */
package com.ixrizo.yoyostatusvideos.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.google.gson.Gson;
import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.helper.URLs;
import com.ixrizo.yoyostatusvideos.models.AppRequest;
import com.ixrizo.yoyostatusvideos.models.ServiceRequest;
import com.ixrizo.yoyostatusvideos.models.User;

import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sign-in screen every "not signed in" path opens. Mobile and password go to user_login. A
 * verified account is saved and the dashboard replaces the whole back stack; an account whose
 * phone is not verified yet goes to UserOtpVerifyActivity first.
 */
public class MainActivity extends AppCompatActivity {

    Toolbar toolbar;
    EditText loginMobile, loginPassword;
    AppCompatButton buttonLogin;
    TextView forgotPassword, registerLink;
    /**
     * Mobile number of the latest sign-in attempt. It is set on each click before the request goes
     * out and read again in userLogin's callback when the account still needs OTP verification; it
     * stays empty until the button is first pressed.
     */
    String get_phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.main_toolbar);
        toolbar.setTitle(R.string.main_signin_title);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns this toolbar only after setSupportActionBar above; the up
        // arrow it enables reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loginMobile = findViewById(R.id.main_input_mobile);
        loginPassword = findViewById(R.id.main_input_password);
        forgotPassword = findViewById(R.id.main_forgot_password);
        registerLink = findViewById(R.id.main_register_link);

        buttonLogin = findViewById(R.id.main_but_sign_in);
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Kept in the field rather than a local, because the response arrives later and
                // needs the same number for UserOtpVerifyActivity.
                get_phone = loginMobile.getText().toString();
                String pass = loginPassword.getText().toString();

                // As on the register screen, only emptiness is tested.
                if (get_phone.length() > 0 && pass.length() > 0) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    try {
                        // The same param names the register screen sends for these two fields.
                        hashMap.put("mobile", get_phone);
                        hashMap.put("password", pass);

                        // The params map is nested in a ServiceRequest inside an AppRequest, the
                        // same envelope UserProfileActivity sends. Gson writes it as text and
                        // JSONObject parses that text again, since the networking call takes a
                        // JSONObject body.
                        ServiceRequest serviceRequest = new ServiceRequest();
                        serviceRequest.setParams(hashMap);

                        AppRequest appRequest = new AppRequest();
                        appRequest.setServiceRequest(serviceRequest);

                        Gson gson = new Gson();
                        // Parsing Gson's output is where the checked JSONException can arise; if
                        // it does, the stack trace is printed and no request is sent.
                        JSONObject obj = new JSONObject(gson.toJson(appRequest));

                        userLogin(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A blank mobile or password never reaches the network; the shared "all fields
                    // compulsory" alert shows instead.
                    Helper.showErrorAlertWithMessage(getString(R.string.all_fields_compulsory), MainActivity.this);
                }
            }
        });

        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
                // This screen is not finished, so Back from registration returns here.
                startActivity(intent);
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgotDialog();
            }
        });
    }

    /**
     * Asks for the mobile number and hands it to ForgotOtpVerifyActivity as "get_phone", which
     * sends the SMS code and then opens UserSetPasswordActivity with the same number.
     */
    private void showForgotDialog() {
        final EditText input = new EditText(MainActivity.this);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setHint(R.string.main_mobile_hint);
        // The dialog's field starts with whatever is already in the sign-in mobile box, so a
        // number typed there need not be typed again.
        input.setText(loginMobile.getText().toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.main_forgot_title);
        builder.setMessage(R.string.main_forgot_message);
        builder.setView(input);
        builder.setPositiveButton(R.string.main_forgot_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String mobile = input.getText().toString();
                // Only emptiness is tested here too. Either way the dialog closes, since an
                // AlertDialog button dismisses it after its click; an empty value then shows the
                // alert.
                if (mobile.length() > 0) {
                    Intent intent = new Intent(MainActivity.this, ForgotOtpVerifyActivity.class);
                    intent.putExtra("get_phone", mobile);
                    startActivity(intent);
                } else {
                    Helper.showErrorAlertWithMessage(getString(R.string.all_fields_compulsory), MainActivity.this);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Posts the credentials. The answer carries the account under "user"; its "verify_status" tells
     * whether the phone was verified ("1") and "ccode" is the country code given at registration.
     */
    private void userLogin(JSONObject obj) {
        // Connectivity is checked first; without it no progress dialog appears and only the
        // internet error shows.
        if (Helper.isInternetAvailable(MainActivity.this)) {

            Helper.showProgressDialog(MainActivity.this);

            AndroidNetworking.enableLogging();
            // The call skips the cache and must come from the network, at IMMEDIATE priority. The
            // listener gets both the raw OkHttp response, used here only to log headers, and the
            // parsed JSON body.
            AndroidNetworking.post(URLs.USER_LOGIN)
                    .addJSONObjectBody(obj)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject object) {
                            Log.w("HEADERS", response.headers().toString());
                            try {
                                // A success of 1 means the sign-in went through; any other value
                                // shows the server's response_message. Each branch hides the
                                // progress dialog before the next screen or alert.
                                if (object.getInt("success") == 1) {
                                    Helper.hideProgressDialog();

                                    JSONObject userObject = object.getJSONObject("user");
                                    User user = new Gson().fromJson(userObject.toString(), User.class);

                                    // Any value other than "1" counts as unverified and leads to
                                    // OTP verification.
                                    if (userObject.getString("verify_status").equals("1")) {
                                        //Save User details to local storage
                                        Helper.saveUserDetails(MainActivity.this, user);

                                        // The dashboard replaces everything below it, so Back does
                                        // not return to a signed-out dashboard or to this screen.
                                        Intent intent = new Intent(MainActivity.this, DashboardActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        // The user is saved by UserOtpVerifyActivity once the code
                                        // is confirmed and the account is marked verified.
                                        Intent intent = new Intent(MainActivity.this, UserOtpVerifyActivity.class);
                                        // phone_number and get_phone both carry the number typed
                                        // on this screen, not a value from the answer; only
                                        // user_id and the country code come from the server.
                                        intent.putExtra("phone_number", get_phone);
                                        intent.putExtra("user_id", user.getUserId());
                                        intent.putExtra("get_ccode", userObject.getString("ccode"));
                                        intent.putExtra("get_phone", get_phone);
                                        startActivity(intent);
                                        // Finishing here means Back from verification does not
                                        // return to sign-in.
                                        finish();
                                    }
                                } else {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(object.getString("response_message"), MainActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Body, detail and code of the failure are only logged; the user sees
                            // the generic internet error, never a server message.
                            Log.e("ERROR", String.valueOf(anError.getErrorBody()));
                            Log.e("ERROR", String.valueOf(anError.getErrorDetail()));
                            Log.e("ERROR", anError.getErrorCode() + "");
                            Helper.hideProgressDialog();
                            Helper.showInternetError(MainActivity.this);
                        }
                    });
        } else {
            Helper.showInternetError(MainActivity.this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves exactly like the Back key.
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
