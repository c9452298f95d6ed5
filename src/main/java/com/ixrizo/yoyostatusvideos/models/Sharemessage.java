package com.ixrizo.yoyostatusvideos.models;

/**
 * An item of the "sharemessages" answer. The app only keeps the list (DataHolder.shareMessages)
 * and reads no field of it.
 */
public class Sharemessage {
}
