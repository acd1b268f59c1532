/*
 * Holds app-wide flags; for now only whether CALL_PHONE is granted, which reads false until
 * initialize runs.
 */
package com.example.aramacevaplama

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat

/**
 * Compose state, so screens reading hasCallPermission recompose whenever initialize refreshes it.
 */
object AramaConstants {
    var hasCallPermission by mutableStateOf(false)

    /**
     * Reads the grant at call time, so a later permission change shows up only after this runs
     * again.
     */
    fun initialize(context: Context) {
        hasCallPermission =
            ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) ==
                PackageManager.PERMISSION_GRANTED
    }
}
