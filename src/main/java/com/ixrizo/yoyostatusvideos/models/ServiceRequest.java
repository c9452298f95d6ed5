package com.ixrizo.yoyostatusvideos.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Holds the request parameters, all of them strings, under "params".
 */
public class ServiceRequest {

    @SerializedName("params")
    @Expose
    private Map<String, String> params;

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
