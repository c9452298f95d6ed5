/*
 * Checks that push tokens reach the backend under the right owner and that incoming push messages
 * become notifications. The dashboard saves a token under "token" in the default shared
 * preferences and sends it. The tests then read the owner stored for that token straight from the
 * backend's private token map: an empty string for a guest, the user id once someone is signed in.
 * The messaging service is driven directly: onNewToken stores and sends a token, and
 * onMessageReceived posts notifications on the "yoyostatusapp" channel that open the dashboard.
 * All tests share the server and context() from AppTest.
 */
package com.ixrizo.yoyostatusvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.ixrizo.yoyostatusvideos.activities.DashboardActivity;
import com.ixrizo.yoyostatusvideos.helper.MyFirebaseMessagingService;
import com.ixrizo.yoyostatusvideos.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import server.BackendServer;

/** Push tokens reach the server (dashboard start, refresh); messages become notifications. */
public class PushTest extends AppTest {

    @Test
    public void dashboardSendsTheTokenForGuestThenForTheSignedInUser() {
        // The first dashboard launch has nobody signed in, so the token must go up as a guest's.
        Robolectric.buildActivity(DashboardActivity.class).setup();
        String token = PreferenceManager.getDefaultSharedPreferences(context()).getString("token", null);
        assertNotNull("token kept on the device", token);
        // A guest is stored with an empty owner, not null. Since tokenOwner returns null for an
        // unknown token, this separates "sent as guest" from "not sent yet".
        waitUntil("guest token on the server", () -> "".equals(tokenOwner(token)));

        User user = signIn("Esha", "9100100101");
        // A second launch after sign-in sends the same token again, and the owner in the map is
        // overwritten with the user's id.
        Robolectric.buildActivity(DashboardActivity.class).setup();
        waitUntil("token of the signed-in user", () -> user.getUserId().equals(tokenOwner(token)));
    }

    @Test
    public void refreshedTokenIsSentWithTheUser() {
        User user = signIn("Farah", "9100100102");
        // The service is built through Robolectric so that create() runs and the service has a
        // context before onNewToken is called.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("refreshed-token-9100100102");
        waitUntil("refreshed token on the server", () -> user.getUserId().equals(tokenOwner("refreshed-token-9100100102")));
        // The refreshed token must also replace the one kept on the device, not only reach the
        // server.
        assertEquals("refreshed-token-9100100102",
                PreferenceManager.getDefaultSharedPreferences(context()).getString("token", null));
    }

    @Test
    public void messagesBecomeNotificationsOpeningTheDashboard() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Types "1" and "2" take different display paths. Both bundles carry the same noti_id,
        // "7", from message().
        service.onMessageReceived(new RemoteMessage(message("New video", "Watch it now", "1")));
        service.onMessageReceived(new RemoteMessage(message("Hello", "Plain news", "2")));

        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("yoyostatusapp"));
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // The count is two even though noti_id is shared, so the second message must not replace
        // the first notification.
        assertEquals("each message keeps its own notification", 2, shown.size());
        for (Notification notification : shown) {
            assertEquals("yoyostatusapp", notification.getChannelId());
            assertEquals(DashboardActivity.class.getName(),
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
            String title = notification.extras.getString(Notification.EXTRA_TITLE);
            String template = notification.extras.getString(Notification.EXTRA_TEMPLATE);
            if ("New video".equals(title)) {
                assertEquals("Watch it now", notification.extras.getString(Notification.EXTRA_TEXT));
                // Only the type "1" message, titled "New video", is expected to use the
                // big-picture template.
                assertEquals(Notification.BigPictureStyle.class.getName(), template);
            } else {
                assertNotEquals(Notification.BigPictureStyle.class.getName(), template);
            }
        }
        shown.get(0).contentIntent.send();
        // Sending the first pending intent must not cancel the second, so each notification needs
        // its own pending intent.
        assertFalse("a tap on one notification leaves the other's intent", shadowOf(shown.get(1).contentIntent).isCanceled());
    }

    /**
     * Builds the data payload that RemoteMessage wraps, using the keys the service reads.
     */
    private Bundle message(String title, String text, String type) {
        Bundle data = new Bundle();
        data.putString("from", "sender");
        data.putString("title", title);
        data.putString("message", text);
        // the picture is a media load; it fails quietly here
        data.putString("large_icon", server.getBaseUrl() + "/uploads/missing.png");
        data.putString("noti_type", type);
        data.putString("noti_id", "7");
        return data;
    }

    /** The user id the backend stand-in keeps for a token (no endpoint answers it), or null. */
    @SuppressWarnings("unchecked")
    private static String tokenOwner(String token) {
        try {
            // BackendServer has no endpoint that reports token owners, so the private "backend"
            // field and then its "tokens" map are read by reflection.
            Field backendField = BackendServer.class.getDeclaredField("backend");
            backendField.setAccessible(true);
            Object backend = backendField.get(server);
            Field tokensField = backend.getClass().getDeclaredField("tokens");
            tokensField.setAccessible(true);
            // The map is read while holding the backend object's monitor, so the read does not
            // interleave with code that holds that same monitor.
            synchronized (backend) {
                return ((Map<String, String>) tokensField.get(backend)).get(token);
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an AssertionError, so the test fails without declaring
            // checked exceptions.
            throw new AssertionError(e);
        }
    }
}
