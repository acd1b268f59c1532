/*
 * Drives MainActivity under Robolectric through Compose's test rule and checks the screens it
 * shows and the intents and toasts it sends. Before each test, PhoneProvider.install loads the
 * call log and contacts from its text file and the DataStore is emptied, so every test starts from
 * the same data. open() grants CALL_PHONE before launching, which skips the permission screen.
 * started() consumes the next activity started on the shadow application, so each call checks one
 * launch.
 */
package com.example.aramacevaplama

import android.Manifest
import android.app.role.RoleManager
import android.provider.ContactsContract
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        PhoneProvider.install()
        // Wipes stored settings such as the WhatsApp target so one test's saves can't reach the
        // next; edit suspends, hence runBlocking.
        runBlocking { app.dataStore.edit { it.clear() } }
    }

    private fun open(): ActivityScenario<MainActivity> {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        return ActivityScenario.launch(MainActivity::class.java)
    }

    private fun tap(description: String) = rule.onNodeWithContentDescription(description).performClick()

    private fun tapText(text: String) = rule.onNodeWithText(text).performClick()

    /**
     * Gives null when nothing was started, otherwise action and data, for example
     * "android.intent.action.CALL tel:053".
     */
    private fun started() = shadowOf(app).nextStartedActivity?.run { "$action $dataString" }

    @Test
    fun permissionScreenAsksForPermissionsAndDialerRoleThenShowsDialer() {
        // Launched without open(), so no permission is granted and the permission screen appears.
        val main = ActivityScenario.launch(MainActivity::class.java)
        tapText("İzin Ver")
        main.onActivity(::grantAsUser)
        rule.onNodeWithContentDescription("Tuş Takımı").assertExists()
        // The dialer role is requested through RoleManager once the permissions are granted.
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun recentCallsAreNewestFirstWithTheirType() {
        open()
        // Call rows are found by the " · " in their text; the part before it holds the name or
        // number, then the call type.
        val rows = rule.onAllNodesWithText(" · ", substring = true).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.Text].joinToString().substringBefore(" ·") }
        assertEquals(listOf("05557778899, Cevapsız", "Ahmet Yılmaz, Gelen", "02124445566, Giden"), rows)
    }

    @Test
    fun keypadTypesDeletesHidesAndCallsOnlyANumber() {
        open()
        tap("Ara")
        // Calling with nothing typed starts no activity.
        assertEquals(null, started())
        tap("Tuş Takımı")
        "053#".forEach { tapText("$it") }
        // Keys 0, 5, 3 and # give "053#", and deleting one character leaves "053", the number
        // expected in the CALL intent.
        tap("Sil")
        tap("Klavye Kapat")
        rule.onNodeWithText("5").assertDoesNotExist()
        tap("Ara")
        assertEquals("android.intent.action.CALL tel:053", started())
    }

    @Test
    fun contactsFilterByAccountAndSearchAndCall() {
        open()
        tap("Kişiler")
        tapText("Telefon")
        rule.onNodeWithText("Zeynep Kaya").assertDoesNotExist()
        tapText("Tümü")
        rule.onNode(hasSetTextAction()).performTextInput("0542")
        rule.onNodeWithText("Ayşe Demir").assertDoesNotExist()
        tap("Temizle")
        rule.onNodeWithText("Ayşe Demir").assertExists()
        tapText("Zeynep Kaya")
        // The contact's number keeps its spaces, which the tel URI encodes as %20.
        assertEquals("android.intent.action.CALL tel:0542%20333%2044%2055", started())
    }

    @Test
    fun callBackAndRowMenuCallOrAddContact() {
        open()
        // Index 0 is the topmost row, the newest call, 05557778899.
        rule.onAllNodesWithContentDescription("Geri Ara")[0].performClick()
        assertEquals("android.intent.action.CALL tel:05557778899", started())
        tapText("Ahmet Yılmaz")
        tapText("Ara")
        assertEquals("android.intent.action.CALL tel:05321112233", started())
        tapText("Ahmet Yılmaz")
        tapText("Kişiye Ekle")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("05321112233", intent.getStringExtra(ContactsContract.Intents.Insert.PHONE))
    }

    @Test
    fun whatsAppForwardNeedsASavedTarget() {
        open()
        rule.onAllNodesWithContentDescription("WA'ya Gönder")[0].performClick()
        assertEquals(null, started())
        assertEquals("Önce ayarlardan WhatsApp numarasını kaydedin", ShadowToast.getTextOfLatestToast())
        // Sets the target directly, bypassing the settings screen; the wa.me link drops the
        // leading + and carries the first row's number as text.
        runBlocking { SpamBlocker.setWaTarget(app, "+905001112233") }
        rule.onAllNodesWithContentDescription("WA'ya Gönder")[0].performClick()
        assertEquals("android.intent.action.VIEW https://wa.me/905001112233?text=05557778899", started())
    }

    @Test
    fun settingsAreKeptAcrossRestart() {
        // use closes the scenario, so the second open() is a fresh launch that must read the
        // settings back from DataStore.
        open().use {
            tap("Ayarlar")
            rule.onNode(isToggleable()).performClick()
            rule.onNode(hasSetTextAction()).performTextInput("+905001112233")
            tap("Kaydet")
            // Waits until the target is stored, so the scenario isn't closed before the save
            // lands.
            rule.waitUntil { runBlocking { app.dataStore.data.first()[SpamBlocker.WA_TARGET_KEY] } != null }
        }
        open()
        tap("Ayarlar")
        rule.onNode(isToggleable()).assertIsOn()
        rule.onNodeWithText("+905001112233").assertExists()
    }
}
