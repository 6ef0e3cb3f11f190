/*
 * Stand-in for ConnectionBuddy (com.zplesac.connectionbuddy), which is not served here. Only the
 * members that the app calls.
 */
package com.zplesac.connectionbuddy.interfaces;

public interface NetworkRequestCheckListener {

    void onResponseObtained();

    void onNoResponse();
}
