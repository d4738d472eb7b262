package com.Valrerel.Carry_O.callback;

/**
 * Two result forms; the detailed one keeps network success apart from the returned state.
 */
public interface ResultCallback {
    void onResult(boolean state, String info);
    void onResultDetailed(boolean netState, String state, String info);
}
