/*
 * Holds a fixed set of small Compose fragments (icons, placeholder texts, drag handles, a spacer
 * and a lock-screen notice) as properties of one object, so callers pass the same lambda instances
 * into slot parameters on every composition. Most are built with composableLambdaInstance, which
 * pairs each body with an integer key and an untracked flag, and are then cast to a plain
 * composable function type. The three that take a scope receiver (ColumnScope, RowScope,
 * LazyItemScope) are ordinary composable lambdas. None of the bodies read outside state, so there
 * is no shared mutable state and no call order; each property is set once when the object is first
 * accessed.
 */
package com.example.aramacevaplama

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.material.icons.filled.Dialpad
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Capture-free composable lambdas used by MainActivity, each created once under a fixed group key.
internal object MainScreenSlots {
  /**
   * The ColumnScope receiver lets this be passed as the content of a column-scoped container. The
   * row pads 16dp on all sides and centers the icon vertically against text that may wrap to
   * several lines.
   */
  internal val lockScreenNote: @Composable
          (ColumnScope.() -> Unit) =
          @Composable fun ColumnScope.() {
            Row(
                modifier = Modifier.padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
              Icon(
                  imageVector = Icons.Default.Info,
                  contentDescription = null,
                  tint = Color.Gray,
              )
              // The 12dp gap separates the info icon from the note. The note is 12sp and gray,
              // smaller and dimmer than the default text style.
              Spacer(modifier = Modifier.width(12.dp))
              // The notice tells users that on some devices they may need to grant a
              // show-on-lock-screen permission by hand. It is a literal split across two string
              // pieces, not a resource lookup.
              Text(
                  text =
                      "Huawei/Honor cihazlarda 'Kilit Ekranında Göster' iznini ayrıca manuel " +
                          "vermeniz gerekebilir.",
                  fontSize = 12.sp,
                  color = Color.Gray,
              )
            }
          }

  /**
   * The first argument is the key that identifies this lambda's group. false creates the instance
   * untracked, which fits a body that captures nothing that could change. The result is cast to
   * the composable function type that slot parameters accept.
   */
  internal val backspaceIcon: @Composable
          (() -> Unit) =
      composableLambdaInstance(
          -192951121,
          false,
          @Composable fun() {
            // 28dp and gray, the same as closeKeypadIcon, so these two controls match in size and
            // color. The description gives screen readers a label.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.Backspace,
                contentDescription = "Sil",
                modifier = Modifier.size(28.dp),
                tint = Color.Gray,
            )
          },
      ) as @Composable () -> Unit

  internal val dialpadIcon: @Composable
          (() -> Unit) =
      composableLambdaInstance(
          -317116580,
          false,
          @Composable fun() {
            // Unlike most icons here it is tinted white, so it depends on what it is drawn over
            // for contrast. At 36dp it is the largest of the receiver-less icons.
            Icon(
                imageVector = Icons.Default.Dialpad,
                contentDescription = "Tuş Takımı",
                modifier = Modifier.size(36.dp),
                tint = Color.White,
            )
          },
      ) as @Composable () -> Unit

  internal val closeKeypadIcon: @Composable
          (() -> Unit) =
      composableLambdaInstance(
          1020845361,
          false,
          @Composable fun() {
            Icon(
                imageVector = Icons.Default.KeyboardArrowDown,
                contentDescription = "Klavye Kapat",
                modifier = Modifier.size(28.dp),
                tint = Color.Gray,
            )
          },
      ) as @Composable () -> Unit

  /**
   * At 24dp it is the smallest explicitly sized icon in this object.
   */
  internal val contactsIcon: @Composable
          (() -> Unit) =
      composableLambdaInstance(
          -1374921450,
          false,
          @Composable fun() {
            Icon(
                imageVector = Icons.Default.Contacts,
                contentDescription = "Kişiler",
                modifier = Modifier.size(24.dp),
                tint = Color.Gray,
            )
          },
      ) as @Composable () -> Unit

  /**
   * The RowScope receiver matches content slots that supply a RowScope. The white 40dp call icon
   * is the largest size set anywhere in this object.
   */
  internal val callButtonIcon: @Composable
          (RowScope.() -> Unit) =
          @Composable fun RowScope.() {
            Icon(
                imageVector = Icons.Default.Call,
                contentDescription = "Ara",
                modifier = Modifier.size(40.dp),
                tint = Color.White,
            )
          }

  internal val settingsIcon: @Composable
          (() -> Unit) =
      composableLambdaInstance(
          -2040924584,
          false,
          @Composable fun() {
            Icon(
                imageVector = Icons.Default.Settings,
                contentDescription = "Ayarlar",
                modifier = Modifier.size(26.dp),
                tint = Color.Gray,
            )
          },
      ) as @Composable () -> Unit

  /**
   * The body is identical to contactsDragHandle, but each has its own key, so the two are separate
   * instances.
   */
  internal val settingsDragHandle: @Composable
          (() -> Unit) =
      composableLambdaInstance(
          871981569,
          false,
          @Composable fun() {
            BottomSheetDefaults.DragHandle(color = Color.Gray)
          },
      ) as @Composable () -> Unit

  /**
   * The placeholder shows the expected number format, including its prefix. It uses DarkGray,
   * darker than the gray of searchPlaceholder.
   */
  internal val numberPlaceholder: @Composable
          (() -> Unit) =
      composableLambdaInstance(
          344440367,
          false,
          @Composable fun() {
            Text(text = "+905XXXXXXXXX", color = Color.DarkGray)
          },
      ) as @Composable () -> Unit

  internal val saveIcon: @Composable
          (() -> Unit) =
      composableLambdaInstance(
          811555626,
          false,
          @Composable fun() {
            // No size modifier is given, so Icon's default size applies. The fixed ARGB green is
            // the same value used by callBackIcon and callMenuIcon.
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = "Kaydet",
                tint = Color(0xFF4CAF50),
            )
          },
      ) as @Composable () -> Unit

  internal val contactsDragHandle: @Composable
          (() -> Unit) =
      composableLambdaInstance(
          -2066592533,
          false,
          @Composable fun() {
            // This is the same gray handle as settingsDragHandle, created under a different key.
            BottomSheetDefaults.DragHandle(color = Color.Gray)
          },
      ) as @Composable () -> Unit

  internal val searchPlaceholder: @Composable
          (() -> Unit) =
      composableLambdaInstance(
          -1842854905,
          false,
          @Composable fun() {
            Text(text = "İsim veya numara ara...", color = Color.Gray)
          },
      ) as @Composable () -> Unit

  internal val searchIcon: @Composable
          (() -> Unit) =
      composableLambdaInstance(
          -891023066,
          false,
          @Composable fun() {
            // A null contentDescription makes the icon decorative, so screen readers skip it. Any
            // label has to come from the surrounding control.
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = null,
                tint = Color.Gray,
            )
          },
      ) as @Composable () -> Unit

  internal val clearIcon: @Composable
          (() -> Unit) =
      composableLambdaInstance(
          -1413885140,
          false,
          @Composable fun() {
            // This is decorative like searchIcon, with no description and the same gray tint.
            Icon(
                imageVector = Icons.Default.Clear,
                contentDescription = null,
                tint = Color.Gray,
            )
          },
      ) as @Composable () -> Unit

  internal val allAccountsLabel: @Composable
          (() -> Unit) =
      composableLambdaInstance(
          1556097939,
          false,
          @Composable fun() {
            // No color is passed, so Text resolves its color from the current text style and
            // content color of its surroundings.
            Text(text = "Tümü")
          },
      ) as @Composable () -> Unit

  /**
   * The LazyItemScope receiver lets this be used as the body of a lazy list item. It adds 16dp of
   * vertical space as an item of its own.
   */
  internal val bottomSpacer: @Composable
          (LazyItemScope.() -> Unit) =
          @Composable fun LazyItemScope.() {
            Spacer(modifier = Modifier.height(16.dp))
          }

  internal val whatsAppIcon: @Composable
          (() -> Unit) =
      composableLambdaInstance(
          592831846,
          false,
          @Composable fun() {
            // A PlayArrow glyph with its own fixed green tint. At 26dp it is the same size as
            // settingsIcon.
            Icon(
                imageVector = Icons.Default.PlayArrow,
                contentDescription = "WA'ya Gönder",
                modifier = Modifier.size(26.dp),
                tint = Color(0xFF25D366),
            )
          },
      ) as @Composable () -> Unit

  internal val callBackIcon: @Composable
          (() -> Unit) =
      composableLambdaInstance(
          35952203,
          false,
          @Composable fun() {
            // It shares the Call glyph with callButtonIcon and callMenuIcon but differs in tint,
            // size and description. Here it is green at the default size, labelled for calling
            // back.
            Icon(
                imageVector = Icons.Default.Call,
                contentDescription = "Geri Ara",
                tint = Color(0xFF4CAF50),
            )
          },
      ) as @Composable () -> Unit

  internal val callMenuText: @Composable
          (() -> Unit) =
      composableLambdaInstance(
          -513945031,
          false,
          @Composable fun() {
            // White text, while its likely companion callMenuIcon is tinted green.
            Text(text = "Ara", color = Color.White)
          },
      ) as @Composable () -> Unit

  internal val callMenuIcon: @Composable
          (() -> Unit) =
      composableLambdaInstance(
          -1838618346,
          false,
          @Composable fun() {
            // Decorative like searchIcon, with no description. The surrounding element must
            // provide the label, for example callMenuText.
            Icon(
                imageVector = Icons.Default.Call,
                contentDescription = null,
                tint = Color(0xFF4CAF50),
            )
          },
      ) as @Composable () -> Unit

  internal val addContactText: @Composable
          (() -> Unit) =
      composableLambdaInstance(
          1260848866,
          false,
          @Composable fun() {
            // White text. The related addContactIcon is gray and carries no description of its
            // own.
            Text(text = "Kişiye Ekle", color = Color.White)
          },
      ) as @Composable () -> Unit

  internal val addContactIcon: @Composable
          (() -> Unit) =
      composableLambdaInstance(
          -439887233,
          false,
          @Composable fun() {
            // The PersonAdd glyph is gray with a null description, so it adds no screen-reader
            // label of its own.
            Icon(
                imageVector = Icons.Default.PersonAdd,
                contentDescription = null,
                tint = Color.Gray,
            )
          },
      ) as @Composable () -> Unit
}
