package com.example.aramacevaplama

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: runs the app in Robolectric, playing the phone's part (mvn -q test -Dtest=Phone, and
 * -Dincoming=NUMBER to ring that number after).
 */
@RunWith(RobolectricTestRunner::class)
class Phone {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val show = { println(rule.onRoot().printToString(Int.MAX_VALUE)) }
        PhoneProvider.install()
        ActivityScenario.launch(MainActivity::class.java).use { main ->
            show()
            rule.onNodeWithText("İzin Ver").performClick()
            main.onActivity(::grantAsUser)
            rule.waitForIdle()
            show()
        }
        val incoming = System.getProperty("incoming") ?: return
        if (Telecom().ring(incoming) == null) return println("$incoming: engellendi")
        println("$incoming: izin verildi")
        ActivityScenario.launch<CallActivity>(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        show()
    }
}

/** Grants the permissions that the activity asked for, as the user would in Android's dialog. */
fun grantAsUser(activity: Activity) {
    val request = shadowOf(activity).lastRequestedPermission
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
    // Every requested permission is reported as granted, whereas Android's dialog lets the user
    // deny any of them.
    activity.onRequestPermissionsResult(
        request.requestCode, request.requestedPermissions,
        IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
    )
}
