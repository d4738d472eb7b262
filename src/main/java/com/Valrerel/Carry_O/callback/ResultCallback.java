package com.Valrerel.Carry_O.callback;

/**
 * Two result forms: a tip alone, or a tip with a second line; isEmpty says whether the list is empty.
 */
public interface ResultCallback {
    void onResult(boolean isEmpty, String tip);
    void onResultDetailed(boolean isEmpty, String tip, String dtip);
}
