// Stand-in for Fast Android Networking's Priority (not served by the registries): the
// priorities the app gives its requests. The stand-in records a request's priority on the
// OkHttp request (Request.tag(Priority.class)); OkHttp itself runs calls in the order they come.
package com.androidnetworking.common;

public enum Priority {
    MEDIUM,
    HIGH,
    IMMEDIATE
}
