/*
 * A route entry that shows SlotsScreen without passing any arguments.
 */
package com.ixmerix.courier.ui.navigation

import androidx.compose.runtime.Composable
import com.ixmerix.courier.ui.screens.slots.SlotsScreen

@Composable
fun SlotsRoute() = SlotsScreen()
