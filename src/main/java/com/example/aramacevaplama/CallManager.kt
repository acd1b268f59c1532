/*
 * Holds the shared call state (one active call, one waiting call and the audio route info) as
 * Compose state, and turns UI actions into Call or InCallService requests. CallService fills these
 * fields, and each action does nothing while the field it uses is null.
 */
package com.example.aramacevaplama

import android.telecom.Call
import android.telecom.CallAudioState
import android.telecom.InCallService
import android.telecom.VideoProfile
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object CallManager {
    var currentCall by mutableStateOf<Call?>(null)
    var waitingCall by mutableStateOf<Call?>(null)
    var audioRoute by mutableIntStateOf(CallAudioState.ROUTE_EARPIECE)
    /**
     * A bit mask: routes are OR-ed together, so the default allows earpiece and speaker.
     */
    var supportedAudioRoutes by mutableIntStateOf(CallAudioState.ROUTE_EARPIECE or CallAudioState.ROUTE_SPEAKER)

    // Store the InCallService so actions can be delegated to it
    var inCallService: InCallService? = null

    fun answerCall() {
        currentCall?.answer(VideoProfile.STATE_AUDIO_ONLY)
    }

    fun rejectCall() {
        // A call that is still ringing is declined with reject and no text reply; any other state
        // is hung up with disconnect.
        if (currentCall?.state == Call.STATE_RINGING) {
            currentCall?.reject(false, null)
        } else {
            currentCall?.disconnect()
        }
    }

    fun holdAndAnswerWaiting() {
        // Put the ongoing call on hold, then answer the waiting (incoming) call.
        currentCall?.hold()
        waitingCall?.answer(VideoProfile.STATE_AUDIO_ONLY)
        // Swap so the answered call is active and the held one waits.
        currentCall = waitingCall.also { waitingCall = currentCall }
    }

    fun rejectWaiting() {
        waitingCall?.reject(false, null)
        waitingCall = null
    }

    fun setMuted(muted: Boolean) {
        inCallService?.setMuted(muted)
    }

    fun selectAudioRoute(route: Int) {
        inCallService?.setAudioRoute(route)
    }

    fun sendDtmf(digit: Char) {
        currentCall?.playDtmfTone(digit)
        currentCall?.stopDtmfTone()
    }

    fun toggleHold() {
        val call = currentCall ?: return
        // Only holding and active calls toggle; ringing, dialing and other states are left alone.
        when (call.state) {
            Call.STATE_HOLDING -> call.unhold()
            Call.STATE_ACTIVE -> call.hold()
            else -> Unit
        }
    }
}
