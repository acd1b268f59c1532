package com.example.aramacevaplama

import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

val Context.dataStore by preferencesDataStore(name = "settings")

object SpamBlocker {

    private val SPAM_NUMBERS_KEY = stringSetPreferencesKey("spam_numbers")
    val BLOCK_UNKNOWN_KEY = booleanPreferencesKey("block_unknown")
    val WA_TARGET_KEY = stringPreferencesKey("wa_target_number")

    // Hafıza önbelleği; dosyayı sürekli okumamak için
    private var cachedSpamNumbers: Set<String>? = null

    /**
     * Matching is a literal prefix test on the cleaned number, so each prefix is listed in both
     * its "+90" and "0" form.
     */
    private val defaultSpamList = setOf(
        "+90850",
        "0850",
        "+90212945",
        "0212945"
    )

    fun shouldBlock(context: Context, phoneNumber: String?): Boolean {
        // A hidden caller (null) is never blocked, even with block-unknown on.
        if (phoneNumber == null) return false

        // Gelen numarayı temizle (+90850... ya da 0850... olarak normalleştir)
        // Sadece rakamlar ve + işaretini bırakıyoruz
        val cleanNumber = phoneNumber.replace(Regex("[^0-9+]"), "")

        // 1. Adım: Spam Kontrolü (Senin listende var mı?)
        if (isSpam(context, cleanNumber)) {
            return true
        }

        // 2. Adım: Bilinmeyen Numara Kontrolü
        // Eğer kullanıcı bilinmeyen numaraları engellemeyi açmışsa
        val isBlockUnknown = runBlocking {
            // This blocks the calling thread until the setting is read. An unset key means false.
            context.dataStore.data.map { prefs -> prefs[BLOCK_UNKNOWN_KEY] ?: false }.first()
        }

        if (isBlockUnknown) {
            // Rehberde var mı kontrol et
            if (!isInContacts(context, phoneNumber)) {
                return true // Rehberde yoksa kes
            }
        }

        return false
    }

    private fun isSpam(context: Context, cleanNumber: String): Boolean {
        // Önbellekte yoksa DataStore'dan çek (Sadece ilk seferde)
        val currentSpamList = cachedSpamNumbers ?: runBlocking {
            val list = context.dataStore.data
                .map { prefs -> prefs[SPAM_NUMBERS_KEY] ?: defaultSpamList }
                .first()
            cachedSpamNumbers = list
            list
        }

        // Listede bu numara veya bu numaranın başlangıcı var mı?
        // Örnek: Listede "0850" varsa, "08501112233" da yakalansın.
        return currentSpamList.any { spamEntry ->
            cleanNumber.startsWith(spamEntry)
        }
    }

    private fun isInContacts(context: Context, phoneNumber: String): Boolean {
        val uri = Uri.withAppendedPath(
            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            Uri.encode(phoneNumber)
        )
        val projection = arrayOf(ContactsContract.PhoneLookup._ID)
        val cursor = context.contentResolver.query(uri, projection, null, null, null)
            ?: return false
        return cursor.use { it.count > 0 }
    }

    // Ayarları kaydetme yardımcıları
    suspend fun setBlockUnknown(context: Context, block: Boolean) {
        context.dataStore.edit { it[BLOCK_UNKNOWN_KEY] = block }
    }

    suspend fun setWaTarget(context: Context, number: String) {
        context.dataStore.edit { it[WA_TARGET_KEY] = number }
    }

    // Spam listesini güncellemek için
    suspend fun updateSpamList(context: Context, newList: Set<String>) {
        context.dataStore.edit { it[SPAM_NUMBERS_KEY] = newList }
        // This runs only after the edit succeeds. If the write throws, the cache is left as it
        // was.
        cachedSpamNumbers = newList // Önbelleği de güncelle
    }
}
