package com.ixmerix.courier

import androidx.compose.runtime.Composable
import com.ixmerix.courier.ui.navigation.IxmerixNavHost
import com.ixmerix.courier.ui.theme.IxmerixTheme

/** Uygulama kökü: açık tema içinde gezinme. Karanlık ayarı yalnızca haritayı etkiler. */
@Composable
fun IxmerixAppRoot() {
    IxmerixTheme { IxmerixNavHost() }
}
