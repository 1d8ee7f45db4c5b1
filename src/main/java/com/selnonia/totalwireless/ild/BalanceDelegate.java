package com.selnonia.totalwireless.ild;

/**
 * Callback for a screen waiting on a balance. BalanceObject calls it at most once per
 * registration.
 */
interface  BalanceDelegate {
    // called from the singleton when a new balance has been received

    void newBalanceReceived();
}
