/*
 * Runs the dialer home screen. It asks for phone, call-log, contact and notification permissions
 * and the default dialer role, then shows the call log with a keypad, a settings sheet and a
 * contacts sheet. refresh reloads AramaConstants and the call log on each resume and after the
 * permission dialog, then writes the list into Compose state so DialerScreen redraws. Calls go out
 * through ACTION_CALL and contacts through an insert-or-edit intent. Numbers go to WhatsApp as a
 * wa.me link to the target saved in settings. Both lists come from one query helper that yields an
 * empty list when a read fails.
 */
package com.example.aramacevaplama

import android.Manifest
import android.app.role.RoleManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.database.Cursor
import android.provider.CallLog.Calls
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.RawContacts
import android.text.format.DateFormat
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.emptyPreferences
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class MainActivity : ComponentActivity() {

    /**
     * Compose state, so assigning a new list in refresh recomposes the call log in DialerScreen.
     */
    var callLog by mutableStateOf(emptyList<CallLogEntry>())

    /**
     * The result is ignored; returning from the role dialog resumes the activity, and onResume
     * runs refresh.
     */
    private val roleLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}

    /**
     * Runs whatever the user chose, granted or not: it reloads first, then asks for the dialer
     * role only when the role is not already held.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            refresh()
            val roles = getSystemService(RoleManager::class.java)!!
            if (!roles.isRoleHeld(RoleManager.ROLE_DIALER)) {
                roleLauncher.launch(roles.createRequestRoleIntent(RoleManager.ROLE_DIALER))
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AramaConstants.initialize(this)
        setContent {
            MaterialTheme(colorScheme = darkColorScheme()) {
                Surface(Modifier.fillMaxSize()) {
                    if (AramaConstants.hasCallPermission) DialerScreen(this) else PermissionScreen(this)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    private fun refresh() {
        AramaConstants.initialize(this)
        // Column indices below follow the projection order: 0 number, 1 cached name, 2 type, 3
        // date in epoch milliseconds, 4 duration. Calls.DEFAULT_SORT_ORDER puts the newest call
        // first.
        callLog = query(
            Calls.CONTENT_URI,
            arrayOf(Calls.NUMBER, Calls.CACHED_NAME, Calls.TYPE, Calls.DATE, Calls.DURATION),
            Calls.DEFAULT_SORT_ORDER
        ) { CallLogEntry(it.getString(0), it.getString(1), it.getInt(2), it.getLong(3), it.getLong(4)) }
    }

    // Without the read permissions a query throws; the lists stay empty then.
    private fun <T> query(uri: Uri, columns: Array<String>, order: String, row: (Cursor) -> T) = runCatching {
        // List(c.count) advances the cursor once per element before reading it, so a cursor of 3
        // rows is read at positions 0, 1 and 2. A null cursor hits !! and, like any throw inside
        // row, turns the whole result into the empty list.
        contentResolver.query(uri, columns, null, null, order)!!.use { c -> List(c.count) { c.moveToNext(); row(c) } }
    }.getOrDefault(emptyList())

    fun askPermissions() {
        permissionLauncher.launch(
            arrayOf(
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS
            )
        )
    }

    fun call(number: String) {
        // An empty number does nothing, which also covers the call button pressed with nothing
        // typed.
        if (number.isEmpty()) return
        if (AramaConstants.hasCallPermission) {
            // fromParts builds the tel URI from the raw number, so characters such as # or * are
            // encoded rather than read as URI syntax.
            startActivity(Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null)))
        } else {
            // Without the permission the number is dropped after asking; the user has to press
            // call again.
            askPermissions()
        }
    }

    fun addContact(number: String) {
        // INSERT_OR_EDIT lets the user pick a new or an existing contact, with the number already
        // filled in.
        startActivity(
            Intent(Intent.ACTION_INSERT_OR_EDIT)
                .setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE)
                .putExtra(ContactsContract.Intents.Insert.PHONE, number)
        )
    }

    fun sendToWhatsApp(number: String) {
        // runBlocking waits on the calling thread for the first snapshot of the stored
        // preferences.
        val target = runBlocking { dataStore.data.first()[SpamBlocker.WA_TARGET_KEY] }
        if (target.isNullOrBlank()) {
            Toast.makeText(this, "Önce ayarlardan WhatsApp numarasını kaydedin", Toast.LENGTH_SHORT).show()
        } else {
            // Only a leading + is removed from the target, and the number is percent-encoded as
            // message text: target +901234 and number +90 55 give wa.me/901234?text=%2B90%2055.
            val link = "https://wa.me/${target.removePrefix("+")}?text=${Uri.encode(number)}"
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        }
    }

    /**
     * Returns pairs of the row shown in the list and its account, ordered by display name; the
     * account half feeds the filter chips in ContactsSheet.
     */
    fun loadContacts() = query(
        Phone.CONTENT_URI,
        arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI, RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE),
        Phone.DISPLAY_NAME + " ASC"
    ) { c ->
        val account = ContactAccount(c.getString(3), c.getString(4), c.getString(3) ?: "Telefon")
        ContactListEntry(c.getString(0), c.getString(1), c.getString(2)?.let(Uri::parse), account.displayLabel) to account
    }
}

@Composable
private fun PermissionScreen(activity: MainActivity) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically)
    ) {
        Text("Arama için izinler ve varsayılan telefon uygulaması olmak gerekiyor.")
        Text(
            "İzin Ver",
            Modifier.clickable { activity.askPermissions() }.padding(16.dp),
            color = MaterialTheme.colorScheme.primary,
            fontSize = 20.sp
        )
        Card(content = MainScreenSlots.lockScreenNote)
    }
}

@Composable
private fun DialerScreen(activity: MainActivity) {
    // The typed number and all three sheet and keypad flags are remembered only while DialerScreen
    // stays composed.
    var number by remember { mutableStateOf("") }
    var keypad by remember { mutableStateOf(false) }
    var contacts by remember { mutableStateOf(false) }
    var settings by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().padding(8.dp)) {
        Row {
            IconButton(onClick = { contacts = true }, content = MainScreenSlots.contactsIcon)
            Box(Modifier.weight(1f))
            IconButton(onClick = { settings = true }, content = MainScreenSlots.settingsIcon)
        }
        LazyColumn(Modifier.weight(1f)) {
            items(activity.callLog) { entry -> CallLogRow(activity, entry) }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(number, Modifier.weight(1f), fontSize = 30.sp)
            if (number.isNotEmpty()) {
                // Shown only while there is something to delete; each tap drops the last
                // character.
                IconButton(onClick = { number = number.dropLast(1) }, content = MainScreenSlots.backspaceIcon)
            }
        }
        if (keypad) {
            listOf("123", "456", "789", "*0#").forEach { keys ->
                Row {
                    keys.forEach { key ->
                        TextButton(onClick = { number += key }, Modifier.weight(1f)) { Text("$key", fontSize = 26.sp) }
                    }
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (keypad) {
                IconButton(onClick = { keypad = false }, content = MainScreenSlots.closeKeypadIcon)
            } else {
                IconButton(onClick = { keypad = true }, content = MainScreenSlots.dialpadIcon)
            }
            Button(onClick = { activity.call(number) }, content = MainScreenSlots.callButtonIcon)
        }
    }
    // The sheets sit outside the Column so they overlay the dialer; dismissing one clears its flag
    // and removes its content from composition.
    if (settings) {
        ModalBottomSheet(onDismissRequest = { settings = false }, dragHandle = MainScreenSlots.settingsDragHandle) {
            SettingsSheet(activity)
        }
    }
    if (contacts) {
        ModalBottomSheet(onDismissRequest = { contacts = false }, dragHandle = MainScreenSlots.contactsDragHandle) {
            ContactsSheet(activity)
        }
    }
}

@Composable
private fun CallLogRow(activity: MainActivity, entry: CallLogEntry) {
    var menu by remember { mutableStateOf(false) }
    Box {
        Row(
            Modifier.fillMaxWidth().clickable { menu = true }.padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) {
                Text(entry.name ?: entry.number)
                // Any other type value, such as rejected or blocked, shows an empty label.
                val type = when (entry.type) {
                    Calls.INCOMING_TYPE -> "Gelen"
                    Calls.OUTGOING_TYPE -> "Giden"
                    Calls.MISSED_TYPE -> "Cevapsız"
                    else -> ""
                }
                Text("$type · ${DateFormat.format("dd.MM.yyyy HH:mm", entry.date)}", fontSize = 12.sp)
            }
            // Sends this entry's number as message text to the saved WhatsApp target.
            IconButton(onClick = { activity.sendToWhatsApp(entry.number) }, content = MainScreenSlots.whatsAppIcon)
            IconButton(onClick = { activity.call(entry.number) }, content = MainScreenSlots.callBackIcon)
        }
        DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
            // Each item closes the menu before acting, so the menu is gone when the next screen
            // opens.
            DropdownMenuItem(
                text = MainScreenSlots.callMenuText,
                leadingIcon = MainScreenSlots.callMenuIcon,
                onClick = { menu = false; activity.call(entry.number) }
            )
            DropdownMenuItem(
                text = MainScreenSlots.addContactText,
                leadingIcon = MainScreenSlots.addContactIcon,
                onClick = { menu = false; activity.addContact(entry.number) }
            )
        }
    }
}

@Composable
private fun SettingsSheet(activity: MainActivity) {
    // Until DataStore emits, emptyPreferences makes the switch read off and the target field
    // empty.
    val prefs by activity.dataStore.data.collectAsState(emptyPreferences())
    val scope = rememberCoroutineScope()
    val saved = prefs[SpamBlocker.WA_TARGET_KEY] ?: ""
    // Keyed on the saved value, so the field resets to what is stored whenever that changes, such
    // as on first load or after a save; edits stay local until the save icon is tapped.
    var target by remember(saved) { mutableStateOf(saved) }
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Bilinmeyen numaraları engelle", Modifier.weight(1f))
            // The switch shows only the stored value, so it moves once the write reaches DataStore
            // and the flow emits again.
            Switch(
                checked = prefs[SpamBlocker.BLOCK_UNKNOWN_KEY] ?: false,
                onCheckedChange = { scope.launch { SpamBlocker.setBlockUnknown(activity, it) } }
            )
        }
        Text("WhatsApp hedef numarası")
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = target,
                onValueChange = { target = it },
                Modifier.weight(1f),
                placeholder = MainScreenSlots.numberPlaceholder
            )
            IconButton(
                onClick = { scope.launch { SpamBlocker.setWaTarget(activity, target) } },
                content = MainScreenSlots.saveIcon
            )
        }
    }
}

@Composable
private fun ContactsSheet(activity: MainActivity) {
    // Loaded once each time the sheet opens, since closing the sheet drops this state.
    val rows = remember { activity.loadContacts() }
    var query by remember { mutableStateOf("") }
    var account by remember { mutableStateOf<String?>(null) }
    Column(Modifier.padding(horizontal = 16.dp)) {
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            Modifier.fillMaxWidth(),
            placeholder = MainScreenSlots.searchPlaceholder,
            leadingIcon = MainScreenSlots.searchIcon,
            trailingIcon = {
                if (query.isNotEmpty()) {
                    IconButton(
                        onClick = { query = "" },
                        Modifier.semantics { contentDescription = "Temizle" },
                        content = MainScreenSlots.clearIcon
                    )
                }
            }
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The selection is kept as a label string, with null meaning all accounts; a chip is
            // drawn for each distinct account among the rows.
            FilterChip(selected = account == null, onClick = { account = null }, label = MainScreenSlots.allAccountsLabel)
            rows.map { it.second }.distinct().forEach { a ->
                FilterChip(
                    selected = account == a.displayLabel,
                    onClick = { account = a.displayLabel },
                    label = { Text(a.displayLabel) }
                )
            }
        }
        LazyColumn {
            // Recomputed on each change of query or account. An empty query matches every row
            // because contains("") is true. The name test ignores case and the number test is a
            // plain substring, so 532 finds 05321112233.
            val shown = rows.map { it.first }.filter {
                (account == null || it.accountLabel == account) &&
                    (it.name.contains(query, ignoreCase = true) || it.number.contains(query))
            }
            items(shown) { contact ->
                Column(Modifier.fillMaxWidth().clickable { activity.call(contact.number) }.padding(vertical = 8.dp)) {
                    Text(contact.name)
                    Text(contact.number, fontSize = 12.sp)
                }
            }
            item(content = MainScreenSlots.bottomSpacer)
        }
    }
}
