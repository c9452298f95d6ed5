/*
 * Receives Firebase Cloud Messaging events. A refreshed token is saved locally and posted to the
 * server with the current user's id. Each data message becomes a system notification that opens
 * DashboardActivity. onMessageReceived reads the title, message, image url, type and id from the
 * data payload, bumps a shared counter, then picks the picture or the plain builder. Both builders
 * share the notifManager and notificationBuilder fields, and on Android O and later both create
 * the same channel before posting with the counter as the notification id.
 */
package com.ixrizo.yoyostatusvideos.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.activities.DashboardActivity;
import com.ixrizo.yoyostatusvideos.models.AppRequest;
import com.ixrizo.yoyostatusvideos.models.ServiceRequest;
import com.ixrizo.yoyostatusvideos.models.User;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Static, so it is shared by every instance in the process and starts at 0, which gives the
     * first message id 1. It restarts at 0 with the process, so later ids can repeat earlier ones
     * and notify will replace any notification still shown under that id.
     */
    private static int NOTIFICATIONID = 0;
    /**
     * Fetched lazily by whichever builder runs first, then kept for later messages.
     */
    NotificationManager notifManager;
    NotificationCompat.Builder notificationBuilder;
    /**
     * Overwritten on every message from the payload's noti_type and noti_id keys; a missing key
     * leaves null.
     */
    String notitype = "";
    String noti_id = "";

    /**
     * Saves the token locally before trying the upload, so the token is stored even when the
     * device is offline or the request fails. JSON errors from building the request body are only
     * printed.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        //save token
        Helper.saveToken(getApplicationContext(), token);
        try {
            sendRegistrationToServer(token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads only the data map, so a key absent from it yields a null title, message or image url.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG, "Notification Message Body: " + remoteMessage.getData());


        String title = remoteMessage.getData().get("title");
        String message = remoteMessage.getData().get("message");
        String imageUrl = remoteMessage.getData().get("large_icon");
        notitype = remoteMessage.getData().get("noti_type");
        noti_id = remoteMessage.getData().get("noti_id");

        // Incremented before building, so the new value serves both as the notify id and as the
        // content intent's request code.
        NOTIFICATIONID++;
        // Only the exact string "1" chooses the picture layout; null or any other value falls
        // through to the plain one. Putting the constant first avoids a null dereference.
        if ("1".equals(notitype)) {
            sendNotification(title, message, imageUrl);
        } else {
            sendNotificationsmal(title, message);
        }

    }


    /**
     * Downloads the image synchronously first, so the notification appears only after the fetch
     * returns or fails; a failed fetch gives a null picture.
     */
    private void sendNotification(String title, String message, String imageUrl) {
        Log.d("INBIGTSTYLE", "CHECK");

        Bitmap remote_picture = getBitmapFromURL(imageUrl);

        Intent notificationIntent = new Intent(this, DashboardActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        if (notifManager == null) {
            notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {/*Sdk is Gretter Than Oreo*/
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel;
            // The channel is created once. Its user-visible name is the title of the message that
            // created it, and later titles or vibration settings do not change an existing
            // channel.
            if (notifManager.getNotificationChannel("yoyostatusapp") == null) {
                mChannel = new NotificationChannel("yoyostatusapp", title, importance);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notifManager.createNotificationChannel(mChannel);
            }
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "yoyostatusapp");

            // The notification's own intent takes the notification id as its request code, so
            // tapping one notification (a one-shot intent) leaves the others' intents in place.
            PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATIONID, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentTitle(title)
                    .setSmallIcon(R.drawable.notiicon)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setContentText(message).setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(contentIntent)
                    .setTicker(title)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        } else {/*Less than Oreo*/
            // Before O the channel id passed here has no effect, so importance comes from
            // setPriority and the defaults.
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "yoyostatusapp");

            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with no flags means every pre-O notification resolves to the same
            // PendingIntent for the dashboard.
            PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0,
                    notificationIntent, 0);
            notificationBuilder.setContentTitle(title)
                    .setSmallIcon(R.drawable.notiicon)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setContentText(message).setDefaults(NotificationCompat.DEFAULT_ALL).setAutoCancel(true)
                    .setContentIntent(intent)
                    .setTicker(title)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        // When the notification is expanded, the summary text is shown under the picture in place
        // of the content text.
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(remote_picture);
        bigPictureStyle.setSummaryText(message);

        notificationBuilder.setStyle(bigPictureStyle);

        // Reusing an id still on screen replaces that notification instead of adding a new one.
        notifManager.notify(NOTIFICATIONID, notificationBuilder.build());

    }

    /**
     * Same flow as sendNotification, but without the image download, large icon or big-picture
     * style.
     */
    private void sendNotificationsmal(String title, String message) {
        Log.d("INSMALL", "CHECK");

        Intent notificationIntent = new Intent(this, DashboardActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        if (notifManager == null) {
            notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {/*Sdk is Gretter Than Oreo*/
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel;
            if (notifManager.getNotificationChannel("yoyostatusapp") == null) {
                mChannel = new NotificationChannel("yoyostatusapp", title, importance);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notifManager.createNotificationChannel(mChannel);
            }
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "yoyostatusapp");

            PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATIONID, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentTitle(title)
                    .setSmallIcon(R.drawable.notiicon)
                    .setContentText(message).setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(contentIntent)
                    .setTicker(title)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        } else {/*Less than Oreo*/
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "yoyostatusapp");

            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0,
                    notificationIntent, 0);
            notificationBuilder.setContentTitle(title)
                    .setSmallIcon(R.drawable.notiicon)
                    .setContentText(message).setDefaults(NotificationCompat.DEFAULT_ALL).setAutoCancel(true)
                    .setContentIntent(intent)
                    .setTicker(title)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        notifManager.notify(NOTIFICATIONID, notificationBuilder.build());

    }

    /**
     * Opens a blocking HTTP connection and decodes the response body. It returns null on an
     * IOException, and decodeStream also yields null for data it cannot decode.
     */
    public Bitmap getBitmapFromURL(String strURL)
    {
        try
        {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a nested body: an AppRequest holding a ServiceRequest holding the params map. Gson
     * serialises it and the result is parsed into a JSONObject, which is then posted
     * asynchronously.
     */
    private void sendRegistrationToServer(String token) throws JSONException {
        //check internet availability
        if (!Helper.isInternetAvailable(this.getApplicationContext())) {
            // When offline the token is not sent, and this method keeps no record of it to send
            // later.
            return;
        }
        /* ServiceRequest: class to hold request parameters */
        ServiceRequest serviceRequest = new ServiceRequest();
        /* HashMap: class which contains key value pairs for parameters */
        HashMap<String, String> hashMap = new HashMap<>();
        User user = Helper.getUser(this);
        // A device with no saved user still sends its token, with an empty user_id.
        if (user == null) {
            hashMap.put("user_id", "");
        } else {
            hashMap.put("user_id", user.getUserId());
        }
        hashMap.put("token", token);

        serviceRequest.setParams(hashMap);

        // AppRequest: class which holds overall request to server
        AppRequest appRequest = new AppRequest();
        appRequest.setServiceRequest(serviceRequest);

        // construct json object from API POJO
        Gson gson = new Gson();
        JSONObject bodyObj = new JSONObject(gson.toJson(appRequest));
        Log.d(TAG + "post", bodyObj.toString());

        /* Make POST request using Android Networking Library */
        AndroidNetworking.enableLogging();
        // Caching is disabled and the response must come from the network, so each token post
        // actually reaches the server.
        AndroidNetworking.post(URLs.URL_ADDNOTIID)
                .addJSONObjectBody(bodyObj)
                .doNotCacheResponse()
                .getResponseOnlyFromNetwork()
                .build()
                .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                    // A successful response is ignored.
                    @Override
                    public void onResponse(Response okHttpResponse, JSONObject response) {
                    }

                    // Failures are only logged. A null error body prints as the text "null"
                    // because of the empty-string prefix.
                    @Override
                    public void onError(ANError anError) {
                        Log.e("ERROR", "" + anError.getErrorBody());
                        Log.e("ERROR", anError.getErrorDetail());
                        Log.e("ERROR", anError.getErrorCode() + "");
                    }
                });
    }

}
