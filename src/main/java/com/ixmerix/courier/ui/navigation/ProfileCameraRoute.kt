/*
 * Connects the profile camera screen to navigation: both back and done pop the camera entry and
 * return to the screen that opened it, such as user info.
 */
package com.ixmerix.courier.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.ixmerix.courier.ui.screens.profile.ProfileCameraScreen

@Composable
fun ProfileCameraRoute(nav: NavHostController) {
    ProfileCameraScreen(
        onBack = nav.let { remember(it) { { it.popBackStack() } } },
        onDone = nav.let { nv -> remember(nv) { { nv.popBackStack() } } },
    )
}
