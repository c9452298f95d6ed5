package com.ixrizo.yoyostatusvideos.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The body of every request: {"serviceRequest":{"params":{...}}}. Callers fill a ServiceRequest,
 * wrap it here and turn the whole thing into JSON with Gson.
 */
public class AppRequest {

    @SerializedName("serviceRequest")
    @Expose
    private ServiceRequest serviceRequest;

    public void setServiceRequest(ServiceRequest serviceRequest) {
        this.serviceRequest = serviceRequest;
    }
}
