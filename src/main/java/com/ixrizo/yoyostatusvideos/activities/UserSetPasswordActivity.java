/*
 * Lets the user set a new password for the account named by the "PHONE" intent extra, without
 * asking for the current one. onCreate reads that phone number and wires the button, so the number
 * is stored before any click can reach updatePass. The click handler checks the two new-password
 * fields and then calls updatePass. updatePass posts the phone and password as JSON and reacts to
 * the reply. On success it clears the fields and, after a short delay, opens MainActivity and
 * closes this screen.
 */
package com.ixrizo.yoyostatusvideos.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.models.AppRequest;
import com.ixrizo.yoyostatusvideos.models.ServiceRequest;

import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSetPasswordActivity extends AppCompatActivity {

    // widgets
    Toolbar toolbar;
    EditText currPassEditText, newPassEditText, confNewPassEditText;
    AppCompatButton changePassButton;
    /**
     * Read from the "PHONE" extra in onCreate and sent as the "phone" parameter; it is null if the
     * extra was not supplied.
     */
    String phone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_set_password);

        // widgets
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.update_password);
        setSupportActionBar(toolbar);
        // The action bar is non-null here because the toolbar was installed on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView title = findViewById(R.id.change_pass_title);
        title.setText(R.string.set_new_pass);
        phone=getIntent().getStringExtra("PHONE");

        currPassEditText = findViewById(R.id.input_current_password);
        newPassEditText = findViewById(R.id.input_new_password);
        confNewPassEditText = findViewById(R.id.input_new_password_conf);
        // This screen reuses the change-password layout but never reads the current-password
        // field, so the field is hidden.
        currPassEditText.setVisibility(View.GONE);
        changePassButton = findViewById(R.id.but_change_pass);
        changePassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newPassword = newPassEditText.getText().toString();
                String confNewPassword = confNewPassEditText.getText().toString();
                // Only the new password is checked for emptiness; a non-empty new password with an
                // empty confirmation goes to the mismatch branch (e.g. "abc" and "" shows the
                // "don't match" alert).
                if (newPassword.isEmpty()) {
                    Helper.showErrorAlertWithMessage(getString(R.string.all_fields_compulsory), UserSetPasswordActivity.this);
                } else if (newPassword.equals(confNewPassword)) {
                    try {
                        // A JSONException from building the request body is only printed; the user
                        // sees no message.
                        updatePass(changePassButton, newPassword);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Helper.showErrorAlertWithMessage(getString(R.string.pass_dont_match), UserSetPasswordActivity.this);
                }
            }
        });
    }

    private void updatePass(final View view, String newPassword) throws JSONException {
        // When offline, the internet error is shown and no progress dialog is opened.
        if (Helper.isInternetAvailable(UserSetPasswordActivity.this)) {
            Helper.showProgressDialog(UserSetPasswordActivity.this);
            // The params map is wrapped in ServiceRequest and then AppRequest; the JSON nesting
            // the server receives comes from how Gson serializes these two model classes.
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("phone", phone);
            params.put("password", newPassword);
            serviceRequest.setParams(params);
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);

            Gson gson = new Gson();
            // Gson produces a JSON string that is re-parsed into a JSONObject, because
            // addJSONObjectBody takes an org.json object rather than a model.
            final JSONObject object = new JSONObject(gson.toJson(appRequest));
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.api-host.example/yoyostatus/appapi/set_new_password")
                    .addJSONObjectBody(object)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {
                            Log.w("HEADERS", okHttpResponse.headers().toString());
                            try {
                                // The server signals success with an integer "success" field equal
                                // to 1; any other value shows the generic error alert.
                                if (response.getInt("success") == 1) {
                                    Helper.hideProgressDialog();
                                    Snackbar.make(view, R.string.pass_updated, Snackbar.LENGTH_LONG)
                                            .show();
                                    newPassEditText.setText("");
                                    confNewPassEditText.setText("");
                                    // The 2000 ms delay lets the snackbar be seen before this
                                    // screen is replaced.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(UserSetPasswordActivity.this, MainActivity.class);
                                            startActivity(intent);
                                            // Finishing removes this screen from the back stack,
                                            // so Back from MainActivity does not return here.
                                            UserSetPasswordActivity.this.finish();
                                        }
                                    }, 2000);
                                } else {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(getString(R.string.error), UserSetPasswordActivity.this);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // On a network or HTTP failure the dialog is hidden and a generic
                            // internet error is shown; the error body, detail and code are logged
                            // separately.
                            Helper.hideProgressDialog();
                            Helper.showInternetError(UserSetPasswordActivity.this);
                            Log.e("ERROR", "" + anError.getErrorBody());
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", "" + anError.getErrorCode());
                        }
                    });
        } else {
            Helper.showInternetError(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the system Back button and consumes the event.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
