package com.ixrizo.yoyostatusvideos.interfaces;

/**
 * The listener UserHomeAdapter.setOnEntryShareClickedListener stores. The adapter never calls it,
 * so it declares no method.
 */
public interface OnEntryShareButtonClickedListener {
}
