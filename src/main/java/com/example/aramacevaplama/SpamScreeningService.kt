/*
 * Answers Telecom's screening request for a call with one allow-or-block decision.
 */
package com.example.aramacevaplama

import android.telecom.Call
import android.telecom.CallScreeningService

// Android binds the default dialer's screening service for each call; SpamBlocker decides.
class SpamScreeningService : CallScreeningService() {

    override fun onScreenCall(callDetails: Call.Details) {
        // Outgoing calls are never blocked; only incoming ones reach SpamBlocker.
        val block = callDetails.callDirection == Call.Details.DIRECTION_INCOMING &&
            SpamBlocker.shouldBlock(this, callDetails.handle?.schemeSpecificPart)
        // One flag drives all three settings, so a blocked call is rejected with no notification,
        // and an allowed one gets all three false.
        respondToCall(
            callDetails,
            CallResponse.Builder()
                .setDisallowCall(block)
                .setRejectCall(block)
                .setSkipNotification(block)
                .build()
        )
    }
}
