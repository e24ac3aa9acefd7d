/*
 * Connects the user info screen to navigation: back pops this entry, and change photo pushes the
 * profile camera, whose back or done returns here.
 */
package com.ixmerix.courier.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.ixmerix.courier.ui.screens.profile.UserInfoScreen

@Composable
fun UserInfoRoute(nav: NavHostController) {
    UserInfoScreen(
        onBack = nav.let { remember(it) { { it.popBackStack() } } },
        onChangePhoto = nav.let { nv -> remember(nv) { { nv.navigate("profile-camera") } } },
    )
}
