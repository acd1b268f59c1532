/*
 * Shows an in-call screen over the lock screen and keeps it in step with CallManager's current
 * call. CallScreen reads that call on each composition and follows its Telecom state through a
 * registered callback. Each button becomes a CallManager call: answer, reject, hold, mute, audio
 * route or a DTMF tone. When no call is current, it runs onEnd, which finishes the activity.
 */
package com.example.aramacevaplama

import android.os.Bundle
import android.telecom.Call
import android.telecom.CallAudioState
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * In-call screen driving CallManager; it closes once no call is current.
 */
class CallActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both flags let the screen appear and wake the display while the device is locked, which
        // an incoming call needs.
        setShowWhenLocked(true)
        setTurnScreenOn(true)
        setContent {
            MaterialTheme(colorScheme = darkColorScheme()) {
                Surface(Modifier.fillMaxSize()) { CallScreen(onEnd = ::finish) }
            }
        }
    }
}

/**
 * Pairs each route constant with its chip label; the list order is the order the chips appear in.
 */
private val audioRoutes = listOf(
    CallAudioState.ROUTE_EARPIECE to "Ahize",
    CallAudioState.ROUTE_SPEAKER to "Hoparlör",
    CallAudioState.ROUTE_BLUETOOTH to "Bluetooth"
)

@Composable
private fun CallScreen(onEnd: () -> Unit) {
    val call = CallManager.currentCall
    if (call == null) {
        // Finishing runs inside LaunchedEffect so it happens after composition rather than during
        // it; the early return leaves nothing on screen.
        LaunchedEffect(Unit) { onEnd() }
        return
    }
    // Recomposes whenever Telecom changes the call's state.
    var state by remember(call) { mutableIntStateOf(call.state) }
    // Keyed on the call, so a new call object unregisters the old callback and registers one on
    // the new call; leaving the screen unregisters it too.
    DisposableEffect(call) {
        val callback = object : Call.Callback() {
            override fun onStateChanged(call: Call, newState: Int) {
                state = newState
            }
        }
        call.registerCallback(callback)
        onDispose { call.unregisterCallback(callback) }
    }
    // The selection lives only here and starts off; each tap flips it and passes the new value to
    // CallManager.setMuted.
    var muted by remember { mutableStateOf(false) }
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(call.details.handle?.schemeSpecificPart ?: "Gizli numara", fontSize = 30.sp)
        Text(
            when (state) {
                Call.STATE_RINGING -> "Gelen arama"
                Call.STATE_DIALING, Call.STATE_CONNECTING -> "Aranıyor"
                Call.STATE_ACTIVE -> "Görüşmede"
                Call.STATE_HOLDING -> "Beklemede"
                else -> ""
            }
        )
        // While ringing, only answer and reject are offered; return@Column skips the waiting-call,
        // route, keypad and hold controls.
        if (state == Call.STATE_RINGING) {
            Button(onClick = CallManager::answerCall) { Text("Cevapla") }
            Button(onClick = CallManager::rejectCall) { Text("Reddet") }
            return@Column
        }
        CallManager.waitingCall?.let { waiting ->
            Text("Bekleyen arama: ${waiting.details.handle?.schemeSpecificPart ?: "Gizli numara"}")
            Button(onClick = CallManager::holdAndAnswerWaiting) { Text("Beklet ve Cevapla") }
            Button(onClick = CallManager::rejectWaiting) { Text("Reddet") }
        }
        Row {
            FilterChip(
                selected = muted,
                onClick = { muted = !muted; CallManager.setMuted(muted) },
                label = { Text("Sessiz") }
            )
            // The infix and binds tighter than !=, so this tests the bit mask: with supported
            // routes 9 (earpiece 1 plus speaker 8), Bluetooth 2 gives 9 and 2 = 0 and gets no
            // chip.
            audioRoutes.filter { CallManager.supportedAudioRoutes and it.first != 0 }.forEach { (route, name) ->
                FilterChip(
                    selected = CallManager.audioRoute == route,
                    onClick = { CallManager.selectAudioRoute(route) },
                    label = { Text(name) }
                )
            }
        }
        listOf("123", "456", "789", "*0#").forEach { keys ->
            Row {
                keys.forEach { key ->
                    TextButton(onClick = { CallManager.sendDtmf(key) }) { Text("$key", fontSize = 24.sp) }
                }
            }
        }
        Button(onClick = CallManager::toggleHold) { Text(if (state == Call.STATE_HOLDING) "Devam Et" else "Beklet") }
        Button(onClick = CallManager::rejectCall) { Text("Kapat") }
    }
}
