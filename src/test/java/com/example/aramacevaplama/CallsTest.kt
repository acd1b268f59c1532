/*
 * Robolectric tests that drive calls through a Telecom instance and check CallManager, the in-call
 * screen, missed-call notices and call screening. setUp resets the shared CallManager fields and
 * the preferences store, which outlive a single test, and creates a fresh Telecom. UI tests start
 * the call first and only then open the screen, so CallActivity finds a current call on its first
 * composition.
 */
package com.example.aramacevaplama

import android.app.Notification
import android.app.NotificationManager
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallsTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var telecom: Telecom

    @Before
    fun setUp() {
        CallManager.currentCall = null
        CallManager.waitingCall = null
        PhoneProvider.install()
        runBlocking { app.dataStore.edit { it.clear() } }
        telecom = Telecom()
    }

    /**
     * Launches the intent Robolectric recorded as next started on the app, so the screen opens the
     * way the call flow started it.
     */
    private fun showCallScreen() = ActivityScenario.launch<CallActivity>(shadowOf(app).nextStartedActivity)

    private fun tap(text: String) = rule.onNodeWithText(text).performClick()

    private fun number(call: android.telecom.Call?) = call?.details?.handle?.schemeSpecificPart

    @Test
    fun ringingCallIsAnsweredFromTheScreen() {
        telecom.ring("05321112233")
        showCallScreen()
        rule.onNodeWithText("Gelen arama").assertExists()
        tap("Cevapla")
        rule.onNodeWithText("Görüşmede").assertExists()
    }

    @Test
    fun activeCallControlsReachTelecomAndHangingUpClosesTheScreen() {
        // Each control is tapped on screen and its effect checked on Telecom: muted, one DTMF '5',
        // and a hold then resume that ends back in the active label.
        telecom.answerRemote(telecom.dial("05321112233"))
        val screen = showCallScreen()
        tap("Sessiz")
        tap("Hoparlör")
        rule.onNodeWithText("Hoparlör").assertIsSelected()
        tap("5")
        tap("Beklet")
        tap("Devam Et")
        rule.onNodeWithText("Görüşmede").assertExists()
        assertTrue(telecom.audio.isMuted)
        assertEquals(listOf('5'), telecom.tones)
        tap("Kapat")
        // Lets the LaunchedEffect that runs onEnd finish before the activity is checked.
        rule.waitForIdle()
        assertNull(CallManager.currentCall)
        screen.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun waitingCallIsHeldAndAnsweredOrRejected() {
        telecom.answerRemote(telecom.dial("05321112233"))
        telecom.ring("05424445566")
        showCallScreen()
        // Holding and answering swaps the calls: the second number becomes current and the first
        // becomes the waiting call.
        tap("Beklet ve Cevapla")
        rule.onNodeWithText("05424445566").assertExists()
        rule.onNodeWithText("Görüşmede").assertExists()
        assertEquals("05321112233", number(CallManager.waitingCall))
        telecom.ring("05557778899")
        // With the call active, only the waiting-call Reddet exists, so this rejects the third
        // call and leaves the current one.
        tap("Reddet")
        rule.onNodeWithText("Bekleyen arama: 05557778899").assertDoesNotExist()
        assertEquals("05424445566", number(CallManager.currentCall))
    }

    @Test
    fun callServiceTracksACurrentAndAWaitingCall() {
        val first = telecom.ring("05321112233")!!
        val second = telecom.ring("05424445566")!!
        assertEquals("05424445566", number(CallManager.waitingCall))
        // Ending the current call promotes the waiting one; CallManager.inCallService stays set
        // until the last call ends.
        telecom.endRemote(first)
        assertEquals("05424445566", number(CallManager.currentCall))
        assertNull(CallManager.waitingCall)
        assertNotNull(CallManager.inCallService)
        telecom.endRemote(second)
        assertNull(CallManager.currentCall)
        assertNull(CallManager.inCallService)
    }

    @Test
    fun missedCallsLeaveOneNoticeEach() {
        telecom.endRemote(telecom.ring("05321112233")!!)
        telecom.endRemote(telecom.ring(null)!!)
        val notices = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        // A null number appears as the fallback label; sorting makes the check order-free, and 0
        // sorts before G.
        assertEquals(listOf("05321112233", "Gizli numara"), notices.map { it.extras.getString(Notification.EXTRA_TEXT)!! }.sorted())
    }

    @Test
    fun screeningBlocksSpamPrefixesAndUnknownNumbers() {
        // A null from ring marks a screened-out call; the last screening response confirms it was
        // rejected without notification.
        assertNull(telecom.ring("0850 123 45 67"))
        val response = shadowOf(telecom.screening).lastRespondToCallInput.get().callResponse
        assertTrue(response.rejectCall && response.skipNotification)
        assertNotNull(telecom.ring("05551112233"))
        // With unknown numbers blocked, the same number is refused while the +90 form and a null
        // number still get through.
        runBlocking { SpamBlocker.setBlockUnknown(app, true) }
        assertNull(telecom.ring("05551112233"))
        assertNotNull(telecom.ring("+90 532 111 22 33"))
        assertNotNull(telecom.ring(null))
        runBlocking {
            SpamBlocker.setBlockUnknown(app, false)
            // Once the list is set to 0555 alone, 0555 is refused and 0850 is allowed again.
            SpamBlocker.updateSpamList(app, setOf("0555"))
        }
        assertNull(telecom.ring("05551112233"))
        assertNotNull(telecom.ring("08501234567"))
    }
}
