/*
 * Runs the sign-up screen: it collects name, email, password, phone, country code and an optional
 * referral code, and posts them as a JSON request to the register endpoint. The country picker is
 * filled once in onCreate from the phone-number library's supported regions, and its choice is
 * parsed back into the code field. A successful registration clears the form and waits three
 * seconds. It then calls getUserProfile with the returned user_id, which saves the user and opens
 * DashboardActivity. userReg shows the progress dialog, and each response path hides it.
 */
package com.ixrizo.yoyostatusvideos.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.YoYoStatus;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.interfaces.OnCountryCodeSelectedListener;
import com.ixrizo.yoyostatusvideos.models.AppRequest;
import com.ixrizo.yoyostatusvideos.models.ServiceRequest;
import com.ixrizo.yoyostatusvideos.models.User;
import com.ixrizo.yoyostatusvideos.views.CityListDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    EditText regFName,regLName, regEmail, regPass, regPhone,regReferCode;
    TextView countryCode,referbyname,termstext;
    Toolbar toolbar;
    CheckBox termscheck;
    String OTP;
    /**
     * Filled once in onCreate with entries of the form "Name (+code)"; the picker callback depends
     * on that exact format to pull the digits back out.
     */
    List<String> countryNamesCodes = new ArrayList<>();
    /**
     * Overwritten from the form on each sign-up tap; they start as empty strings and keep the last
     * submitted values.
     */
    String get_phone = "", get_ccode = "",refercode="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.signup);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        regFName = findViewById(R.id.input_reg_fName);
        regLName = findViewById(R.id.input_reg_lName);
        regEmail = findViewById(R.id.input_reg_email);
        regPass = findViewById(R.id.input_reg_password);
        regPhone = findViewById(R.id.input_reg_mobile);
        regReferCode=findViewById(R.id.input_refer_code);
        countryCode = findViewById(R.id.input_reg_countrycode);
        referbyname=findViewById(R.id.referbyname);
        termstext=findViewById(R.id.termstext);

        termscheck=findViewById(R.id.termscheck);



        // Pre-fills the referral code when Helper holds a referrer; the getter is called twice,
        // once to test and once to read.
        if(Helper.getReferredBy(this)!=null)
        {
            regReferCode.setText(Helper.getReferredBy(this));

        }


        // If reflection fails, this is an empty set, the loop below adds nothing and the picker
        // opens with no entries.
        Set<String> supportedRegionCodes = getSupportedRegions(PhoneNumberUtil.getInstance());

        for (String regionCode : supportedRegionCodes) {
            String countryCodeVal = "" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(regionCode);
            // A new Locale is built on each pass from the application's language, so country names
            // are shown in the app language rather than the device language.
            Locale appLocale = new Locale(((YoYoStatus)getApplicationContext()).getLang());
            String countryName = getRegionDisplayName(regionCode, appLocale);
            // For a region whose display name comes back empty, the entry starts directly with "
            // (+", and the parsing in the picker still works.
            countryNamesCodes.add(countryName + " (+" + countryCodeVal + ")");
        }

        countryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh array is taken from the list on every tap, because CityListDialog takes
                // a plain String array.
                String[] countryEntries = countryNamesCodes.toArray(new String[countryNamesCodes.size()]);

                new CityListDialog(RegisterActivity.this, countryEntries, new OnCountryCodeSelectedListener() {
                    @Override
                    public void onCountryCodeSelected(String item) {
                        // This takes the digits between the last "(" and the last ")". The +2
                        // skips both "(" and "+", so "Name (+44)" becomes "44", and a display name
                        // that itself contains "(", as "Myanmar (Burma) (+95)", still gives "95".
                        countryCode.setText(item.substring(item.lastIndexOf("(") + 2, item.lastIndexOf(")")));
                    }
                }).show();

            }
        });


        AppCompatButton buttonSignup = findViewById(R.id.but_sign_up);
        buttonSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String fname = regFName.getText().toString();
                String lname = regLName.getText().toString();
                String email = regEmail.getText().toString();
                String pass = regPass.getText().toString();
                get_phone = regPhone.getText().toString();
                get_ccode = countryCode.getText().toString();
                refercode = regReferCode.getText().toString();

                // The terms box is checked before the fields, so an unticked box shows the terms
                // message even when fields are also empty.
                if(termscheck.isChecked())
                {
                    // Email and referral code are not required and may be sent empty; the checks
                    // only test length, so a field holding only spaces passes.
                    if (fname.length() > 0 && lname.length() > 0 && pass.length() > 0 && get_phone.length() > 0 && get_ccode.length() > 0) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        try {
                            hashMap.put("firstname", fname);
                            hashMap.put("lastname", lname);
                            hashMap.put("email", email);
                            hashMap.put("password", pass);
                            hashMap.put("ccode", get_ccode);
                            hashMap.put("mobile", get_phone);
                            hashMap.put("refercode", refercode);

                            ServiceRequest serviceRequest = new ServiceRequest();
                            serviceRequest.setParams(hashMap);

                            AppRequest appRequest = new AppRequest();
                            appRequest.setServiceRequest(serviceRequest);

                            Gson gson = new Gson();
                            // Gson turns the AppRequest into a JSON string, which is parsed into a
                            // JSONObject for the networking call; if that parse throws, the
                            // exception is only printed and no request is sent.
                            JSONObject obj = new JSONObject(gson.toJson(appRequest));

                            userReg(obj, view);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    else
                    {
                        Helper.showErrorAlertWithMessage(getString(R.string.all_fields_compulsory),RegisterActivity.this);
                    }

                }
                else
                {
                    Helper.showErrorAlertWithMessage(getString(R.string.termstext),RegisterActivity.this);

                }

            }
        });

        termstext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(RegisterActivity.this);
                dialog.setContentView(R.layout.dialog_terms);
                dialog.setTitle("Terms & Conditions");

                WebView webView=dialog.findViewById(R.id.termsweb);
                webView.getSettings().setJavaScriptEnabled(true);
                // Loads the terms page bundled in the app's assets into the dialog's WebView, with
                // JavaScript enabled.
                webView.loadUrl("file:///android_asset/TCklipking.html");

                AppCompatButton dialogButton = dialog.findViewById(R.id.close);
                // if button is clicked, close the custom dialog
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow acts as Back; the call still falls through to the superclass, whose
        // result is returned.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks the method up by reflection: getSupportedRegions is tried first, and only a
     * NoSuchMethodException moves on to getSupportedCountries. Any other failure in either step
     * returns an empty set instead of throwing.
     */
    private Set<String> getSupportedRegions(PhoneNumberUtil phoneUtil) {
        try {
            Method m = phoneUtil.getClass().getMethod("getSupportedRegions");
            return (Set<String>) m.invoke(phoneUtil);
        } catch (NoSuchMethodException ex) {
            // older library versions only have getSupportedCountries
        } catch (Exception e) {
            return new HashSet<>();
        }
        try {
            Method m = phoneUtil.getClass().getMethod("getSupportedCountries");
            return (Set<String>) m.invoke(phoneUtil);
        } catch (Exception e) {
            return new HashSet<>();
        }
    }

    /**
     * Returns "" for null, "ZZ" or the non-geographic region code; otherwise builds a Locale with
     * no language and the given region and asks for its country name in the requested locale, so
     * "GB" with an English locale gives "United Kingdom".
     */
    public String getRegionDisplayName(String regionCode, Locale locale) {
        return (regionCode == null || regionCode.equals("ZZ") || regionCode.equals(PhoneNumberUtil.REGION_CODE_FOR_NON_GEO_ENTITY))
                ? "" : new Locale("", regionCode).getDisplayCountry(locale);
    }


    private void userReg(JSONObject obj, View view) {
        // When offline, only the internet error is shown; no progress dialog is opened, so there
        // is nothing to hide.
        if (Helper.isInternetAvailable(this)) {

            Helper.showProgressDialog(this);

            // Posts the JSON body with caching turned off and the answer taken only from the
            // network; the listener receives both the raw OkHttp response and the parsed JSON
            // body.
            AndroidNetworking.post("https://www.backend.example/yoyostatus/appapi/register_user")
                    .addJSONObjectBody(obj)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject object) {
                            Log.w("HEADERS", response.headers().toString());
                            Log.e("SERV_RESP", object.toString());

                            try {
                                // A reply without "success" or, later, without "user_id" or
                                // "response_message" throws JSONException, which the catch below
                                // only prints.
                                if (object.getInt("success") == 1) {
                                    Helper.hideProgressDialog();

                                    Snackbar.make(view, R.string.reg_success, Snackbar.LENGTH_LONG).show();

                                    // Only the text inputs are cleared; the selected country code
                                    // stays in its field.
                                    regFName.setText(""); regLName.setText("");
                                    regEmail.setText(""); regPass.setText("");
                                    regPhone.setText(""); regReferCode.setText("");

                                    // Read now and held in a final local so the delayed Runnable
                                    // can capture it.
                                    final int userId = object.getInt("user_id");

                                    // For 3000 ms the screen stays here with the success Snackbar
                                    // showing before getUserProfile runs; a JSONException from
                                    // building that request is printed and the user stays on this
                                    // screen.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                getUserProfile(String.valueOf(userId));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, 3000);
                                } else {
                                    Helper.hideProgressDialog();
                                    // On failure the server's own "response_message" is shown,
                                    // unlike getUserProfile, which shows a fixed string.
                                    Helper.showErrorAlertWithMessage(object.getString("response_message"),RegisterActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Every transport or HTTP failure ends the same way: details go to the
                            // log and the user sees the generic internet error.
                            Log.e("ERROR", String.valueOf(anError.getErrorBody()));
                            Log.e("ERROR", String.valueOf(anError.getErrorDetail()));
                            Log.e("ERROR", anError.getErrorCode() + "");
                            Helper.hideProgressDialog();
                            Helper.showInternetError(RegisterActivity.this);
                        }
                    });
        } else {
            Helper.showInternetError(this);
        }

    }

    /**
     * Builds a request holding only user_id and posts it to get_user at immediate priority. On
     * success the "user" object is mapped to User by Gson and stored with Helper.saveUserDetails,
     * and DashboardActivity is started. It throws JSONException only when building the request
     * body.
     */
    private void getUserProfile(String userId) throws JSONException {
        if (Helper.isInternetAvailable(RegisterActivity.this)) {
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("user_id", userId);
            serviceRequest.setParams(hashMap);

            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);

            Gson gson = new Gson();
            JSONObject obj = new JSONObject(gson.toJson(appRequest));

            // Turns on the networking library's request logging before this call.
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.backend.example/yoyostatus/appapi/get_user")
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
                                if (object.getInt("success") == 1) {
                                    Helper.hideProgressDialog();

                                    JSONObject userObject = object.getJSONObject("user");

                                    Gson gson = new Gson();
                                    User user = gson.fromJson(userObject.toString(), User.class);
                                    Helper.saveUserDetails(RegisterActivity.this, user);
                                    Intent intent = new Intent(RegisterActivity.this, DashboardActivity.class);
                                    startActivity(intent);
                                    // Finishing removes the sign-up screen, so Back from the
                                    // dashboard does not return to an already submitted form.
                                    finish();

                                } else {
                                    Helper.hideProgressDialog();
                                    // Any response other than success 1 is reported with the
                                    // generic error message, not a server message.
                                    String errorMsg = getString(R.string.error);
                                    Helper.showErrorAlertWithMessage(errorMsg, RegisterActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Helper.hideProgressDialog();
                            Helper.showInternetError(RegisterActivity.this);
                            Log.e("ERROR", String.valueOf(anError.getErrorBody()));
                            Log.e("ERROR", String.valueOf(anError.getErrorDetail()));
                            Log.e("ERROR", anError.getErrorCode() + "");
                        }
                    });
        } else {
            // When offline at this point, the account has already been created on the server, but
            // no user details are saved and the screen stays open.
            Helper.showInternetError(RegisterActivity.this);
        }
    }

}
