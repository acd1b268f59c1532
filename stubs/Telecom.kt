package com.example.aramacevaplama

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.telecom.*
import android.telecom.ParcelableCall.ParcelableCallBuilder
import com.android.internal.telecom.ICallScreeningService
import com.android.internal.telecom.IInCallAdapter
import com.android.internal.telecom.IInCallService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/**
 * Stand-in for Android's Telecom, which Robolectric lacks: screens incoming calls with the app's
 * SpamScreeningService, delivers calls to its CallService through InCallService's own binder, and
 * answers the app's commands as Telecom would. State changes reach the app through the Call.
 */
class Telecom {
    val screening: SpamScreeningService = Robolectric.setupService(SpamScreeningService::class.java)
    val tones = mutableListOf<Char>()
    private val binder =
        Robolectric.setupService(CallService::class.java).onBind(Intent(InCallService.SERVICE_INTERFACE)) as IInCallService
    private val calls = mutableMapOf<String, ParcelableCallBuilder>()
    /**
     * Only earpiece and speaker are offered, starting unmuted on the earpiece, unlike Telecom,
     * which reports the routes the device has.
     */
    var audio = CallAudioState(
        false, CallAudioState.ROUTE_EARPIECE, CallAudioState.ROUTE_EARPIECE or CallAudioState.ROUTE_SPEAKER
    )
        private set(state) {
            field = state
            binder.onCallAudioStateChanged(state)
        }

    init {
        val adapter = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IInCallAdapter::class.java)) { _, method, args ->
            val id = args?.get(0).toString()
            // Commands not named here, such as stopping a tone or merging calls, are ignored and
            // return null, while Telecom acts on them.
            when (method.name) {
                "answerCall", "unholdCall" -> update(id, Call.STATE_ACTIVE)
                "holdCall" -> update(id, Call.STATE_HOLDING)
                "rejectCall" -> update(id, Call.STATE_DISCONNECTED, DisconnectCause.REJECTED)
                "disconnectCall" -> update(id, Call.STATE_DISCONNECTED, DisconnectCause.LOCAL)
                "playDtmfTone" -> tones += args!![1] as Char
                "mute" -> audio = CallAudioState(args!![0] as Boolean, audio.route, audio.supportedRouteMask)
                "setAudioRoute" -> audio = CallAudioState(audio.isMuted, args!![0] as Int, audio.supportedRouteMask)
            }
            null
        } as IInCallAdapter
        binder.setInCallAdapter(adapter)
        idle()
    }

    /** Screens an incoming call and rings it; a blocked one gives null. */
    fun ring(number: String?): String? {
        val call = builder(number, Call.STATE_RINGING, Call.Details.DIRECTION_INCOMING)
        (screening.onBind(Intent(CallScreeningService.SERVICE_INTERFACE)) as ICallScreeningService)
            .screenCall(null, call.createParcelableCall())
        idle()
        if (shadowOf(screening).lastRespondToCallInput.get().callResponse.disallowCall) return null
        return add(call)
    }

    fun dial(number: String) = add(builder(number, Call.STATE_DIALING, Call.Details.DIRECTION_OUTGOING))

    fun answerRemote(id: String) {
        update(id, Call.STATE_ACTIVE)
        idle()
    }

    /** The other side hangs up; a call still ringing ends as missed. */
    fun endRemote(id: String) {
        val ringing = calls[id]!!.createParcelableCall().state == Call.STATE_RINGING
        update(id, Call.STATE_DISCONNECTED, if (ringing) DisconnectCause.MISSED else DisconnectCause.REMOTE)
        idle()
    }

    private fun builder(number: String?, state: Int, direction: Int) = ParcelableCallBuilder()
        .setId("call${calls.size}")
        .setHandle(number?.let { Uri.fromParts("tel", it, null) })
        .setState(state)
        .setCallDirection(direction)
        .setChildCallIds(emptyList())
        .setConferenceableCallIds(emptyList())

    private fun add(call: ParcelableCallBuilder): String {
        val id = "call${calls.size}"
        calls[id] = call
        binder.addCall(call.createParcelableCall())
        idle()
        return id
    }

    private fun update(id: String, state: Int, cause: Int = DisconnectCause.UNKNOWN) {
        binder.updateCall(calls[id]!!.setState(state).setDisconnectCause(DisconnectCause(cause)).createParcelableCall())
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
