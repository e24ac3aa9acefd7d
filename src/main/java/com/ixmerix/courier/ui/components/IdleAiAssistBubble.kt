/*
 * Shows a white card near the bottom of a full-width box once a delay passes while the bubble is
 * enabled, inviting the user to open an assistant chat. Two remembered flags drive it: a launched
 * effect restarts its timer whenever enabled or dismissed changes and sets visible when the delay
 * ends, while taps on the card or its end button set dismissed. Once dismissed is true the timer
 * never runs again while this composition keeps its remembered state.
 */
package com.ixmerix.courier.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.SmartToy
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixmerix.courier.ui.theme.accentGreen
import com.ixmerix.courier.ui.theme.headerDark
import kotlinx.coroutines.delay

/**
 * Body text shown under the title; declared top-level and public, so it is readable outside this
 * composable.
 */
const val AI_IDLE_POPUP_TEXT =
    "Merak ettiğin bir şey mi var ya da günün koşturmacasında moral ve motivasyona mı ihtiyacın var? " +
        "Yapay Zeka Asistanınla hemen sohbet edebilirsin!"

/**
 * idleMs is counted from the latest change of enabled or dismissed, not from the last touch; with
 * the default 12000 the card appears 12 seconds after enabled turns true, and changing idleMs
 * alone does not restart the timer because it is not an effect key.
 */
@Composable
fun IdleAiAssistBubble(
    enabled: Boolean,
    idleMs: Long = 12_000L,
    onOpenAssistant: () -> Unit,
) {
    var visible by remember { mutableStateOf(false) }
    // Nothing here resets this flag, so one dismissal hides the card until the composable leaves
    // and re-enters composition.
    var dismissed by remember { mutableStateOf(false) }

    // Show the bubble only after idleMs have passed while enabled and not dismissed.
    LaunchedEffect(enabled, dismissed) {
        // Clearing first means toggling enabled off and on hides the card and starts a full new
        // delay; a cancelled run stops inside delay and never sets visible.
        visible = false
        if (enabled && !dismissed) {
            delay(idleMs)
            visible = true
        }
    }

    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.BottomCenter) {
        // Rechecking enabled and dismissed here starts the exit animation in the same frame they
        // change, before the relaunched effect clears visible.
        AnimatedVisibility(
            visible = visible && enabled && !dismissed,
            enter = fadeIn() + slideInVertically { it / 2 },
            exit = fadeOut() + slideOutVertically { it / 2 },
        ) {
            // Clipping comes before background and clickable, so the white fill and the ripple
            // both follow the rounded corners.
            Column(
                modifier = Modifier
                    .padding(horizontal = 16.dp, vertical = 88.dp)
                    .shadow(10.dp, RoundedCornerShape(18.dp))
                    .clip(RoundedCornerShape(18.dp))
                    .background(Color.White)
                    .clickable {
                        // Setting dismissed keys the effect to stop, so the card hides and stays
                        // hidden after the assistant is opened.
                        dismissed = true
                        onOpenAssistant()
                    }
                    .padding(14.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                    Icon(
                        imageVector = Icons.Outlined.SmartToy,
                        contentDescription = null,
                        modifier = Modifier.align(Alignment.CenterStart),
                        tint = accentGreen,
                    )
                    // Dismisses without calling onOpenAssistant; as its own clickable it consumes
                    // the tap, so the card's click handler does not run.
                    IconButton(
                        onClick = { dismissed = true },
                        modifier = Modifier.align(Alignment.CenterEnd),
                    ) {
                    }
                }
                Text(
                    "Yapay Zeka Asistanı",
                    color = headerDark,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    AI_IDLE_POPUP_TEXT,
                    modifier = Modifier.padding(top = 8.dp),
                    color = headerDark,
                    fontSize = 13.sp,
                )
                Text(
                    "Sohbete başla →",
                    modifier = Modifier.padding(top = 10.dp),
                    color = accentGreen,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
