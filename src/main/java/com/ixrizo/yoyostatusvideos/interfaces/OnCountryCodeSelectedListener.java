package com.ixrizo.yoyostatusvideos.interfaces;

/**
 * Receives the row picked in CityListDialog, e.g. "India (+91)".
 */
public interface OnCountryCodeSelectedListener {
    public void onCountryCodeSelected(String item);
}
