/*
 * Reusable Compose pieces the screens are built from: a header bar, cards, buttons, form and
 * settings rows, and menu rows. Each one reads its colours from appColors() during composition and
 * its sizes and text styles from the Ds* theme objects, so a theme change reaches every screen
 * that uses them. None of them keeps state. Values arrive as parameters and user input leaves only
 * through the given callbacks, so the caller owns the state and must pass updated values back in.
 */
package com.ixmerix.courier.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.ixmerix.courier.ui.theme.DsElevation
import com.ixmerix.courier.ui.theme.DsRadius
import com.ixmerix.courier.ui.theme.DsSpace
import com.ixmerix.courier.ui.theme.DsType
import com.ixmerix.courier.ui.theme.ToggleGreen
import com.ixmerix.courier.ui.theme.appColors

/** Dark top bar; the back arrow shows only when [onBack] is given. */
@Composable
fun DarkHeader(title: String, onBack: (() -> Unit)? = null, subtitle: String? = null) {
    val c = appColors()
    // The Scaffold passes no insets, so the bar pads itself below the status bar.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(c.header)
            .statusBarsPadding()
            .padding(horizontal = 4.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (onBack != null) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Geri", tint = c.textOnHeader)
            }
        } else {
            // With no back button, this spacer keeps the title DsSpace.rowH from the screen edge
            // once the row's 4dp horizontal padding is counted, which is the inset MenuRow uses.
            // Its 48dp height keeps the bar about as tall as it is when the icon button is shown.
            Spacer(Modifier.width(DsSpace.rowH - 4.dp).height(48.dp))
        }
        Column {
            Text(title, style = DsType.section, color = c.textOnHeader)
            // A null subtitle draws nothing; otherwise it uses the header text colour at 70% alpha
            // so it reads as secondary to the title.
            subtitle?.let { Text(it, style = DsType.meta, color = c.textOnHeader.copy(alpha = 0.7f)) }
        }
    }
}

/** Full-width rounded surface card; children stack vertically. */
@Composable
fun WhiteCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    val c = appColors()
    // The same shape is used for the shadow and the clip so that both follow the rounded corners.
    val shape = RoundedCornerShape(DsRadius.card)
    // The order of modifiers matters here. The caller's modifier comes first, so padding passed in
    // acts as an outer margin. The shadow comes before the clip so it is drawn outside the clipped
    // area. The background comes after the clip so it gets the rounded corners. The card padding
    // is last, so it sits inside the background.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .shadow(DsElevation.card, shape, ambientColor = c.shadow, spotColor = c.shadow)
            .clip(shape)
            .background(c.surface)
            .padding(DsSpace.card),
        content = content,
    )
}

/** Rounded card in a given colour, e.g. a chat bubble. */
@Composable
fun AppCard(
    modifier: Modifier = Modifier,
    color: Color = appColors().surface,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Unlike WhiteCard, this card has no fillMaxWidth and no shadow, so it is only as wide as its
    // content unless the caller sizes it. Its inner padding is DsSpace.gap rather than
    // DsSpace.card.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(DsRadius.card))
            .background(color)
            .padding(DsSpace.gap),
        content = content,
    )
}

/** Red error line; draws nothing for a null or blank message. */
@Composable
fun ErrorText(message: String?) {
    // Null, empty and whitespace-only messages return before any layout, so no padded empty line
    // is left behind.
    if (message.isNullOrBlank()) return
    Text(
        message,
        color = appColors().danger,
        style = DsType.caption,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
    )
}

/** Full-width pill-shaped filled button with a white label. */
@Composable
fun PillButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    color: Color = appColors().accent,
) {
    // fillMaxWidth and the 52dp height are added after the caller's modifier, so padding passed in
    // stays outside the button. The label is always white, whatever container colour is given.
    Button(
        onClick = onClick,
        modifier = modifier.fillMaxWidth().height(52.dp),
        shape = RoundedCornerShape(DsRadius.pill),
        colors = ButtonDefaults.buttonColors(containerColor = color, contentColor = Color.White),
    ) {
        Text(text, style = DsType.button)
    }
}

/** A label above a filled text field. */
@Composable
fun FormField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String = "",
    singleLine: Boolean = true,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    trailingIcon: (@Composable () -> Unit)? = null,
) {
    val c = appColors()
    // The bottom padding of DsSpace.sectionV spaces out fields stacked one after another.
    Column(Modifier.fillMaxWidth().padding(bottom = DsSpace.sectionV)) {
        Text(label, style = DsType.caption, color = c.textSecondary, modifier = Modifier.padding(bottom = 4.dp))
        // The field only shows the value it is given. Typing calls onValueChange, and the text
        // changes only when the caller passes the new value back. Both indicator colours are
        // transparent, which removes the underline, and the fill colour is the same whether or not
        // the field is focused.
        TextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text(placeholder, color = c.iconMuted) },
            trailingIcon = trailingIcon,
            visualTransformation = visualTransformation,
            keyboardOptions = keyboardOptions,
            singleLine = singleLine,
            shape = RoundedCornerShape(DsRadius.input),
            colors = TextFieldDefaults.colors(
                focusedContainerColor = c.inputFill,
                unfocusedContainerColor = c.inputFill,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
            ),
        )
    }
}

/** Small grey section caption. */
@Composable
fun SectionTitle(text: String) {
    Text(
        text,
        style = DsType.tab,
        color = appColors().textSecondary,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 4.dp),
    )
}

/**
 * A label (and optional subtitle) with a switch that reports the new value through [onToggle].
 * [defaultOn] only names the setting's default; the switch shows [checked].
 */
@Composable
fun SettingToggleRow(
    text: String,
    checked: Boolean,
    onToggle: (Boolean) -> Unit,
    defaultOn: Boolean = false,
    subtitle: String? = null,
) {
    val c = appColors()
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column all the width left over by the switch, so long labels
        // wrap instead of pushing the switch off the row.
        Column(Modifier.weight(1f).padding(end = 12.dp)) {
            Text(text, style = DsType.bodyRegular, color = c.textPrimary)
            subtitle?.let { Text(it, style = DsType.meta, color = c.textSecondary) }
        }
        // The switch does not flip itself. onToggle receives the requested value, and the switch
        // moves only once the caller passes it back as checked. Only the checked track colour is
        // overridden; every other colour keeps the Material default.
        Switch(
            checked = checked,
            onCheckedChange = onToggle,
            colors = SwitchDefaults.colors(checkedTrackColor = ToggleGreen),
        )
    }
}

/** A menu row: icon, title, optional chevron and a hairline divider below. */
@Composable
fun MenuRow(title: String, icon: @Composable () -> Unit, onClick: () -> Unit, showChevron: Boolean = true) {
    val c = appColors()
    // clickable comes before padding, so the whole padded row, not only the text, responds to
    // taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = DsSpace.rowH, vertical = DsSpace.rowV),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        icon()
        // weight(1f) lets the title take the free width, which pushes the chevron to the end of
        // the row.
        Text(title, style = DsType.body, color = c.textPrimary, modifier = Modifier.weight(1f).padding(start = DsSpace.gap))
        if (showChevron) {
            Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, contentDescription = null, tint = c.iconMuted)
        }
    }
    // The divider is a sibling of the Row, not part of it, so the parent column stacks it under
    // the row and taps on it do nothing. Every row draws one, including the last in a group.
    HorizontalDivider(thickness = DsSpace.hairline, color = c.divider)
}

/** Rounded surface card that groups menu rows. */
@Composable
fun GroupedMenuCard(content: @Composable ColumnScope.() -> Unit) {
    val c = appColors()
    // Padding comes before the clip and background, so the card is inset by DsSpace.screen at the
    // sides and 8dp above and below. There is no shadow, unlike WhiteCard.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = DsSpace.screen, vertical = 8.dp)
            .clip(RoundedCornerShape(DsRadius.card))
            .background(c.surface),
        content = content,
    )
}
