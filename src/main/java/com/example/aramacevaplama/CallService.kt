/*
 * Receives call events from the system telecom framework and mirrors them into CallManager. A new
 * call becomes current, or waiting if one is already current, and the call screen is brought to
 * the front. A removed call promotes the waiting one, and the service reference is cleared once no
 * call is left.
 */
package com.example.aramacevaplama

import android.content.Intent
import android.telecom.Call
import android.telecom.CallAudioState
import android.telecom.DisconnectCause
import android.telecom.InCallService

class CallService : InCallService() {

    override fun onCallAudioStateChanged(audioState: CallAudioState) {
        super.onCallAudioStateChanged(audioState)
        CallManager.audioRoute = audioState.route
        CallManager.supportedAudioRoutes = audioState.supportedRouteMask
    }

    override fun onCallAdded(call: Call) {
        super.onCallAdded(call)

        CallManager.inCallService = this
        // callAudioState is nullable, so routes are copied only when it is present; later changes
        // arrive through onCallAudioStateChanged.
        callAudioState?.let {
            CallManager.audioRoute = it.route
            CallManager.supportedAudioRoutes = it.supportedRouteMask
        }

        // A second call while one is current goes into waitingCall.
        if (CallManager.currentCall != null) {
            CallManager.waitingCall = call
        } else {
            CallManager.currentCall = call
        }

        val intent = Intent(this, CallActivity::class.java).apply {
            addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
            )
        }
        startActivity(intent)
    }

    override fun onCallRemoved(call: Call) {
        super.onCallRemoved(call)

        // Notify the user when the call ended as missed.
        if (call.details.disconnectCause?.code == DisconnectCause.MISSED) {
            // For a tel URI the scheme-specific part is the number; it is null when the call has
            // no handle.
            val number = call.details.handle?.schemeSpecificPart
            MissedCallNotifier.notifyMissedCall(this, number)
        }

        if (call == CallManager.currentCall) {
            CallManager.currentCall = CallManager.waitingCall
            CallManager.waitingCall = null
        } else if (call == CallManager.waitingCall) {
            CallManager.waitingCall = null
        }

        if (CallManager.currentCall == null) {
            // Clearing the reference once no call remains turns setMuted and selectAudioRoute into
            // no-ops.
            CallManager.inCallService = null
        }
    }
}
