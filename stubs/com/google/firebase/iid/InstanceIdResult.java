// Stand-in for com.google.firebase.iid.InstanceIdResult (Firebase Instance ID): what
// FirebaseInstanceId.getInstanceId() hands back; the app reads the token.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
