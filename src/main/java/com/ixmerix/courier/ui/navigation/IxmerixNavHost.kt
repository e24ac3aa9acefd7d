/*
 * Hosts the app's navigation with one NavController. It drives a Scaffold whose bottom bar and tab
 * set follow the tenant policy flows from the app container, and a NavHost whose graph registers
 * every route. The current back-stack route feeds three decisions: whether the bar shows
 * (showBottomBar), which tab is highlighted (selectedTab), and whether a LaunchedEffect must
 * redirect away. The bar, the redirects and the graph all read the same showSlots, poolMode and
 * settlement values. A separate effect sends logged-out users to login and clears the back stack.
 */
package com.ixmerix.courier.ui.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.ui.theme.appColors

/**
 * Each tab pairs a route with a label, an outlined icon for the unselected state and a filled icon
 * for the selected state.
 */
private val homeTab = Tab("home", "Ana Ekran", Icons.Outlined.Home, Icons.Filled.Home)
private val slotsTab = Tab("slots", "Slotlar", Icons.Outlined.Schedule, Icons.Filled.Schedule)
private val poolTab = Tab("pool", "Bekleyen", Icons.Outlined.Inventory2, Icons.Filled.Inventory2)
private val ordersTab = Tab("orders", "Siparişler", Icons.Outlined.Inventory2, Icons.Filled.Inventory2)
/**
 * Shares the "orders" route with ordersTab and differs only in its label, so in pool mode the same
 * orders destination appears under another name and selection treats both alike.
 */
private val activeDeliveriesTab = Tab("orders", "Atanan", Icons.Outlined.Inventory2, Icons.Filled.Inventory2)
private val earningsTab = Tab("earnings", "Kazançlar", Icons.Outlined.AccountBalanceWallet, Icons.Filled.AccountBalanceWallet)
private val profileTab = Tab("profile", "Profil", Icons.Outlined.Person, Icons.Filled.Person)

/**
 * Builds the bar left to right: home, then at most one of pool or slots (poolMode wins even when
 * showSlots is true), then the orders tab, optional earnings, and profile last, giving three to
 * five tabs. Example: poolMode=true, showSlots=true, showEarnings=false yields home, pool, orders
 * under the activeDeliveriesTab label, profile.
 */
private fun visibleTabs(showSlots: Boolean, poolMode: Boolean, showEarnings: Boolean): List<Tab> = buildList {
    add(homeTab)
    when {
        poolMode -> add(poolTab)
        showSlots -> add(slotsTab)
    }
    add(if (poolMode) activeDeliveriesTab else ordersTab)
    if (showEarnings) add(earningsTab)
    add(profileTab)
}

/**
 * Route strings of the visible tabs. showBottomBar uses them so that a tab route hidden by policy,
 * such as slots in pool mode, does not count as a main route.
 */
private fun mainRoutes(showSlots: Boolean, poolMode: Boolean, showEarnings: Boolean): List<String> =
    visibleTabs(showSlots, poolMode, showEarnings).map { it.route }

// Maps sub-screens to the bottom tab they belong to.
private fun selectedTab(route: String?, poolMode: Boolean): String? = when {
    // Every profile sub-screen listed here highlights the profile tab. This list must stay in step
    // with the one in showBottomBar, or a screen could show the bar with no tab selected.
    route == "settings" || route == "settings-sound" || route == "metrics" || route == "announcements" || route == "assistant" || route == "restaurant-suggest" || route == "digital-id" || route == "user-info" || route == "profile-camera" -> "profile"
    route?.startsWith("tracking/") == true -> "home"
    // Prefix matches cover parameterised routes, so "order-detail/42" maps to orders. Any other
    // route, including null, is returned unchanged, so a route that is not a tab route leaves
    // every tab unselected.
    route?.startsWith("order-detail/") == true -> "orders"
    route == "pool" -> "pool"
    else -> route
}

/**
 * The bar shows on tab routes allowed by the current policy, on the profile sub-screens, and on
 * tracking and order-detail screens. Splash, login, forgot-password, change-password, softpos and
 * complete screens get no bar. A disallowed tab route, such as earnings with showEarnings false,
 * also hides the bar until the redirect effect moves away.
 */
internal fun showBottomBar(route: String?, showSlots: Boolean, poolMode: Boolean, showEarnings: Boolean): Boolean = when (route) {
    // Null means the NavHost has no current destination yet.
    null -> false
    in mainRoutes(showSlots, poolMode, showEarnings) -> true
    "settings" -> true
    "settings-sound" -> true
    "metrics" -> true
    "announcements" -> true
    "assistant" -> true
    "restaurant-suggest" -> true
    "digital-id" -> true
    "user-info" -> true
    "profile-camera" -> true
    else -> route.startsWith("tracking/") || route.startsWith("order-detail/")
}

@Composable
fun IxmerixNavHost() {
    // Passed to HomeRoute. While it is true, no bar is drawn, even on routes where showBottomBar
    // allows one.
    val overlayHidesBar = remember { mutableStateOf(false) }
    val nav = rememberNavController()
    // Observing the back stack as state recomposes this function on every navigation, which
    // recomputes current, the selected tab and the bar visibility.
    val backStack by nav.currentBackStackEntryAsState()
    val current = backStack?.destination?.route
    val context = LocalContext.current
    // This cast throws if the application class is not IxmerixApp.
    val app = context.applicationContext as IxmerixApp
    // Both flows are collected only while the lifecycle is at least started. A policy change
    // recomposes the bar and reruns the redirect effect; a change to softPos or poolMode also
    // rebuilds the graph.
    val policy by app.container.settingsStore.tenantPolicy.collectAsStateWithLifecycle()
    val loggedIn by app.container.sessionStore.loggedInFlow.collectAsStateWithLifecycle()

    val showSlots = policy.showSlots
    val poolMode = policy.poolMode
    // The earnings tab follows the policy's settlement flag.
    val showEarnings = policy.settlement
    val softPos = policy.softPos

    appColors()

    val tabs = visibleTabs(showSlots, poolMode, showEarnings)
    val selected = selectedTab(current, poolMode)

    // Send logged-out users back to login from any non-public screen.
    LaunchedEffect(loggedIn, current) {
        // With no destination yet there is nothing to guard, so the check waits for the next run.
        val route = current ?: return@LaunchedEffect
        // change-password is not public, so a logged-out user there is also sent to login.
        val publicRoutes = setOf("splash", "login", "forgot-password")
        if (!loggedIn && route !in publicRoutes) {
            nav.navigate("login") {
                // popUpTo(0) with inclusive clears the whole back stack, so back cannot return to
                // a protected screen after logout. launchSingleTop avoids a second login entry.
                popUpTo(0) { inclusive = true }
                launchSingleTop = true
            }
        }
    }

    // Leave tabs that the tenant policy no longer allows.
    LaunchedEffect(current, poolMode, showSlots, showEarnings) {
        // Each check compares the same current route, so at most one branch navigates per run. The
        // effect reruns when the route or any of the three flags changes. Example: on slots when
        // poolMode turns on, the user lands on pool, whose own check then passes.
        if (current == "slots" && (poolMode || !showSlots)) {
            nav.navigate(if (poolMode) "pool" else "home") {
                // Popping the disallowed tab inclusively removes it from the back stack, so back
                // does not return to it.
                popUpTo("slots") { inclusive = true }
                launchSingleTop = true
            }
        }
        if (current == "earnings" && !showEarnings) {
            nav.navigate("home") {
                popUpTo("earnings") { inclusive = true }
                launchSingleTop = true
            }
        }
        if (current == "pool" && !poolMode) {
            // With pool mode off, the slots tab may be visible again, so it is preferred over
            // home.
            nav.navigate(if (showSlots) "slots" else "home") {
                popUpTo("pool") { inclusive = true }
                launchSingleTop = true
            }
        }
    }

    Scaffold(
        bottomBar = {
            if (showBottomBar(current, showSlots, poolMode, showEarnings)) {
                val appColors = appColors()
                if (!overlayHidesBar.value) {
                    NavigationBar(containerColor = appColors.navBarBg, tonalElevation = 0.dp) {
                        tabs.forEach { tab ->
                            val isSelected = selected == tab.route
                            // Selection compares routes, not tab objects. In pool mode, the
                            // activeDeliveriesTab entry is therefore highlighted on order-detail
                            // screens, just as ordersTab is otherwise.
                            NavigationBarItem(
                                selected = isSelected,
                                onClick = {
                                    nav.navigate(tab.route) {
                                        // Popping to home (splash, the start destination, is
                                        // gone by now) with saveState, together with restoreState,
                                        // keeps one saved stack per tab. Switching tabs returns
                                        // each tab to where it was instead of stacking copies.
                                        popUpTo(Routes.HOME) { saveState = true }
                                        launchSingleTop = true
                                        restoreState = true
                                    }
                                },
                                icon = {
                                    Icon(
                                        if (isSelected) tab.filled else tab.outlined,
                                        contentDescription = tab.label,
                                        tint = if (isSelected) MaterialTheme.colorScheme.primary else appColors.navBarInactive
                                    )
                                },
                                label = { Text(tab.label, color = if (isSelected) MaterialTheme.colorScheme.primary else appColors.navBarInactive) }
                            )
                        }
                    }
                }
            }
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            // The graph is rebuilt only when softPos or poolMode change, because HomeRoute,
            // OrdersDestination and TrackingRoute capture those values. Other policy flags do not
            // recreate the graph.
            val graph: NavGraphBuilder.() -> Unit = remember(app, nav, softPos, poolMode) {
                {
                    // These route strings must match the names used by selectedTab, showBottomBar
                    // and the redirect effects, or those checks stop applying to the screen.
                    composable("splash") { SplashRoute(app, nav) }
                    // install() runs with this route object and the graph builder both as
                    // receivers.
                    with(LoginRoute(app, nav)) { install() }
                    composable("forgot-password") { ForgotPasswordRoute(nav) }
                    composable("change-password") { ChangePasswordRoute(nav, app) }
                    // overlayHidesBar is a remembered state object, so the graph can capture it
                    // without being keyed on it.
                    composable("home") { HomeRoute(nav, softPos, overlayHidesBar) }
                    composable("slots") { SlotsRoute() }
                    // The destination object is created inside the entry's content and then
                    // invoked with the content scope and the back stack entry.
                    composable("pool") { PoolOrdersDestination(nav)(this, it) }
                    composable("orders") { OrdersDestination(nav, poolMode)(this, it) }
                    composable("earnings") { EarningsRoute() }
                    composable("profile") { ProfileDestination(nav)(this, it) }
                    composable("digital-id") { DigitalIdDestination(nav)(this, it) }
                    composable("user-info") { UserInfoRoute(nav) }
                    composable("profile-camera") { ProfileCameraRoute(nav) }
                    composable("announcements") { AnnouncementsRoute(nav) }
                    composable("assistant") { AssistantRoute(nav) }
                    with(RestaurantSuggestRoute(nav)) { install() }
                    with(SettingsRoute(nav)) { install() }
                    with(NotificationSoundRoute(nav)) { install() }
                    with(MetricsRoute(nav)) { install() }
                    with(TrackingRoute(softPos, nav)) { install() }
                    // orderId is declared as a string argument, and each screen receives its own
                    // back stack entry to read it from. softpos and complete screens show no
                    // bottom bar.
                    composable("order-detail/{orderId}", arguments = listOf(navArgument("orderId") { type = NavType.StringType })) { OrderDetailRoute(nav, it) }
                    composable("softpos/{orderId}", arguments = listOf(navArgument("orderId") { type = NavType.StringType })) { SoftPosRoute(nav, it) }
                    composable("complete/{orderId}", arguments = listOf(navArgument("orderId") { type = NavType.StringType })) { CompleteRoute(nav, it) }
                }
            }
            // splash is the start destination; it pops itself once it has routed onward.
            NavHost(navController = nav, startDestination = "splash", modifier = Modifier.fillMaxSize(), builder = graph)
        }
    }
}
