// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID), without
// Google's servers: the token is a random string made on first use and kept in the app's
// SharedPreferences, so it stays the same until the app's data is cleared. When it is made, the
// app's messaging service (the service answering com.google.firebase.MESSAGING_EVENT) is started
// so that its onNewToken sees it.
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.security.SecureRandom;
import java.util.List;

public class FirebaseInstanceId {

    private static final String TAG = "FirebaseInstanceId";
    private static final String PREFS = "com.google.firebase.iid.standin";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * The task is already complete when returned, unlike Firebase, where it completes later, once
     * the token has been fetched.
     */
    public Task<InstanceIdResult> getInstanceId() {
        final String current = getOrMakeToken();
        return Tasks.forResult((InstanceIdResult) new InstanceIdResult() {
            @Override
            public String getToken() {
                return current;
            }
        });
    }

    private synchronized String getOrMakeToken() {
        Context context = currentApplication();
        SharedPreferences prefs = context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (token == null && prefs != null) {
            token = prefs.getString(KEY_TOKEN, null);
        }
        if (token == null) {
            byte[] bytes = new byte[96];
            new SecureRandom().nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            // Without an application context, the token is kept in memory only, is made anew in
            // each process, and no messaging service is told of it.
            if (prefs != null) {
                prefs.edit().putString(KEY_TOKEN, token).apply();
                announceNewToken(context, token);
            }
        }
        return token;
    }

    private static void announceNewToken(Context context, String newToken) {
        Intent query = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
        if (services == null || services.isEmpty()) {
            return;
        }
        Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                .setClassName(context.getPackageName(), services.get(0).serviceInfo.name)
                .putExtra(FirebaseMessagingService.EXTRA_TOKEN, newToken);
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            Log.w(TAG, "could not hand the new token to the messaging service", e);
        }
    }

    /** No Context is passed in, so the running application is looked up. */
    private static Context currentApplication() {
        try {
            Object application = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Application) application;
        } catch (Exception e) {
            Log.w(TAG, "no application context; the token is kept in memory only", e);
            return null;
        }
    }
}
