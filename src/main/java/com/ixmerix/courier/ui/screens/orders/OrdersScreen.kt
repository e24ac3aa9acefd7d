/*
 * Renders the courier's order lists as a Compose screen driven by OrdersViewModel's state flow.
 * OrdersScreen turns its focus argument into a tab string for the view model factory. It reloads
 * every 12 seconds while the lifecycle is at least STARTED, and turns each claimed order id into
 * one onOpenLive call. Scrolling first slides the header up or down, then scrolls the list. The
 * body shows PoolList, an empty-state message or MineList; pool cards send claims back through the
 * view model, while own-order cards only call the navigation callbacks.
 */
package com.ixmerix.courier.ui.screens.orders

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.currentStateAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.core.DistributionCopy
import com.ixmerix.courier.core.money
import com.ixmerix.courier.core.orderStatusLabel
import com.ixmerix.courier.core.platformLabel
import com.ixmerix.courier.data.remote.dto.OrderDto
import com.ixmerix.courier.ui.components.DarkHeader
import com.ixmerix.courier.ui.components.ErrorText
import com.ixmerix.courier.ui.theme.DsRadius
import com.ixmerix.courier.ui.theme.DsSpace
import com.ixmerix.courier.ui.theme.accentGreen
import com.ixmerix.courier.ui.theme.appColors
import com.ixmerix.courier.ui.theme.headerDark
import com.ixmerix.courier.ui.theme.textSecondary
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

/**
 * focus decides which list is forced and which header wording is used; with Auto, the tab row
 * appears only when the state reports pool mode.
 */
@Composable
fun OrdersScreen(
    onOpenLive: (String) -> Unit,
    onOpenDetail: (String) -> Unit,
    focus: OrdersFocus = OrdersFocus.Auto,
) {
    val context = LocalContext.current
    // Throws ClassCastException unless the application class is IxmerixApp.
    val app = context.applicationContext as IxmerixApp
    // The factory gets the app container and a tab string from focus: "pool" for PoolOnly, "mine"
    // for ActiveOnly, and null for Auto.
    val vm: OrdersViewModel = viewModel(
        factory = OrdersViewModel.factory(
            app.container,
            when (focus) {
                OrdersFocus.PoolOnly -> "pool"
                OrdersFocus.ActiveOnly -> "mine"
                OrdersFocus.Auto -> null
            },
        ),
    )
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so state
    // refreshes only while the screen is visible.
    val state by vm.state.collectAsStateWithLifecycle()
    val lifecycleOwner = LocalLifecycleOwner.current
    // lifecycleState is read as Compose state, so each lifecycle transition changes the key of the
    // polling effect below.
    val lifecycleState by lifecycleOwner.lifecycle.currentStateAsState()

    // Keyed on claimedOrderId, so the effect runs once per distinct id and returns at once for
    // null. The id is copied into a local before consumeClaimedOrder, so onOpenLive still receives
    // it whatever that call does to state.
    LaunchedEffect(state.claimedOrderId) {
        val id = state.claimedOrderId ?: return@LaunchedEffect
        vm.consumeClaimedOrder()
        onOpenLive(id)
    }

    // Polls for new orders while the screen is at least started.
    LaunchedEffect(lifecycleState) {
        // Below STARTED the effect ends at once. Every key change cancels the running loop, and a
        // return to STARTED starts a fresh one.
        if (!lifecycleState.isAtLeast(Lifecycle.State.STARTED)) return@LaunchedEffect
        while (true) {
            // The first reload comes 12 seconds after the loop starts, not immediately; the loop
            // ends only when the effect is cancelled.
            delay(12_000)
            vm.reload(true)
        }
    }

    val density = LocalDensity.current
    // This is the collapse limit: 56 dp in pixels, for example 112 px at density 2.
    val maxCollapsePx = with(density) { 56.dp.toPx() }
    var headerOffsetPx by remember { mutableStateOf(0f) }
    // The connection is remembered once, so it keeps the first maxCollapsePx. headerOffsetPx is
    // read and written through its state delegate, so each change reaches the header's offset.
    val nestedScroll = remember {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                val delta = available.y
                // The offset stays in [-maxCollapsePx, 0]. At density 2, offset -100 with delta
                // -30 clamps to -112, so -12 is consumed and the remaining -18 goes to the list. A
                // positive delta first pulls the header back toward 0 before the list scrolls.
                val newOffset = (headerOffsetPx + delta).coerceIn(-maxCollapsePx, 0f)
                val consumed = newOffset - headerOffsetPx
                headerOffsetPx = newOffset
                return Offset(0f, consumed)
            }
        }
    }

    // focus picks a pair of titles and poolMode picks within it; ActiveOnly and Auto share the
    // same pool-mode title.
    val headerTitle = when (focus) {
        OrdersFocus.PoolOnly -> if (state.poolMode) "BEKLEYEN TESLİMATLAR" else "ŞİRKET SİPARİŞ HAVUZU"
        OrdersFocus.ActiveOnly -> if (state.poolMode) "ATANAN TESLİMATLAR" else "ATANAN SİPARİŞLER"
        OrdersFocus.Auto -> if (state.poolMode) "ATANAN TESLİMATLAR" else "SİPARİŞLERİM"
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(appColors().background)
            .nestedScroll(nestedScroll),
    ) {
        // The offset lambda reads headerOffsetPx during placement, so collapsing moves the header
        // without recomposing it; the space the header takes in the Column does not change.
        Column(
            Modifier
                .fillMaxWidth()
                .offset { IntOffset(0, headerOffsetPx.roundToInt()) },
        ) {
            DarkHeader(
                title = headerTitle,
                subtitle = if (state.poolMode) "Operasyon merkezi" else null,
            )
        }

        ErrorText(state.error)

        // Tabs appear only in pool mode with Auto focus; a forced focus fixes the list instead.
        if (state.poolMode && focus == OrdersFocus.Auto) {
            // Any tab value other than "pool" selects index 1.
            val selectedIndex = if (state.tab == "pool") 0 else 1
            TabRow(
                selectedTabIndex = selectedIndex,
                containerColor = headerDark,
                contentColor = accentGreen,
            ) {
                Tab(
                    selected = state.tab == "pool",
                    onClick = { vm.selectTab("pool") },
                    text = {
                        Text(
                            when {
                                // While loading, only the selected tab shows an ellipsis instead
                                // of a count; the other tab keeps showing the size of its current
                                // list.
                                state.loading && state.tab == "pool" -> "BEKLEYENLER (…)"
                                else -> "BEKLEYENLER (${state.poolItems.size})"
                            },
                        )
                    },
                )
                Tab(
                    selected = state.tab == "mine",
                    onClick = { vm.selectTab("mine") },
                    text = {
                        Text(
                            when {
                                state.loading && state.tab == "mine" -> "AKTİFLER (…)"
                                else -> "AKTİFLER (${state.items.size})"
                            },
                        )
                    },
                )
            }
        }

        // PoolOnly always shows the pool. The other focuses show it only in pool mode with the
        // "pool" tab selected, so ActiveOnly also follows state.tab.
        val showPool = when (focus) {
            OrdersFocus.PoolOnly -> true
            OrdersFocus.ActiveOnly, OrdersFocus.Auto -> state.poolMode && state.tab == "pool"
        }

        when {
            showPool -> PoolList(state = state, vm = vm, onOpenLive = onOpenLive)
            // The message appears only when items is empty, there is no error and nothing is
            // loading. In every other case MineList renders, even with an empty list.
            state.items.isEmpty() && state.error == null && !state.loading -> {
                val msg = when (focus) {
                    OrdersFocus.PoolOnly -> if (state.poolMode) DistributionCopy.emptyPool() else "Havuzda bekleyen paket yok."
                    OrdersFocus.ActiveOnly -> {
                        // In pool mode the wording comes from DistributionCopy and depends on
                        // courierClaim; otherwise courierClaim chooses between two fixed messages.
                        if (state.poolMode) {
                            DistributionCopy.emptyActive(state.courierClaim)
                        } else if (state.courierClaim) {
                            "Aktif iş yok. Havuz sekmesinden paket alın."
                        } else {
                            "Aktif iş yok. Şirket paneli atayınca burada görünür."
                        }
                    }
                    OrdersFocus.Auto -> {
                        if (state.poolMode) DistributionCopy.emptyActive(state.courierClaim) else "Henüz sipariş yok. Atama düşünce bu listede görünür."
                    }
                }
                Text(
                    text = msg,
                    modifier = Modifier.padding(16.dp),
                    color = textSecondary,
                )
            }
            else -> MineList(state = state, onOpenLive = onOpenLive, onOpenDetail = onOpenDetail)
        }
    }
}

@Composable
private fun PoolList(
    state: OrdersState,
    vm: OrdersViewModel,
    onOpenLive: (String) -> Unit,
) {
    // An empty pool shows its message whether or not a load is running, unlike the own-order
    // branch, which waits for loading to end.
    if (state.poolItems.isEmpty()) {
        val msg = if (state.poolMode) DistributionCopy.emptyPool() else "Havuzda bekleyen paket yok."
        Text(msg, modifier = Modifier.padding(16.dp), color = textSecondary)
        return
    }
    LazyColumn(
        contentPadding = PaddingValues(DsSpace.screen),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Items are keyed by id, so ids must be unique within poolItems, because lazy lists reject
        // duplicate keys.
        items(state.poolItems, key = { it.id }) { item ->
            PoolListItem(item = item, state = state, vm = vm)
        }
    }
}

@Composable
private fun MineList(
    state: OrdersState,
    onOpenLive: (String) -> Unit,
    onOpenDetail: (String) -> Unit,
) {
    LazyColumn(
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The same unique-id rule holds for state.items.
        items(state.items, key = { it.id }) { item ->
            MineListItem(item = item, onOpenLive = onOpenLive, onOpenDetail = onOpenDetail)
        }
    }
}

/** Kuryenin siparişi: dokununca canlı takip, "Detay" ile sipariş detayı açılır. */
@Composable
private fun MineListItem(
    item: OrderDto,
    onOpenLive: (String) -> Unit,
    onOpenDetail: (String) -> Unit,
) {
    // The whole card opens live tracking. The "Detay" text below has its own clickable, which
    // takes the tap, so the card's handler does not also run.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DsRadius.card))
            .background(appColors().surface)
            .clickable { onOpenLive(item.id) }
            .padding(DsSpace.card),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // Without an external order id, the title falls back to the first 8 characters of id;
            // for example "ab12cd34ef" shows as "#ab12cd34", and shorter ids are shown whole.
            Text("${platformLabel(item.externalPlatform)} #${item.externalOrderId ?: item.id.take(8)}", fontWeight = FontWeight.Bold)
            Text(orderStatusLabel(item.status), color = accentGreen, fontWeight = FontWeight.Bold)
        }
        Text(item.resolvedPickupName(), color = appColors().textPrimary)
        // A null address becomes an empty line rather than being left out; maxLines caps long
        // addresses at two lines.
        Text(item.deliveryAddress ?: "", color = textSecondary, maxLines = 2)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(money(item.deliveryFee), fontWeight = FontWeight.Bold)
            Text(
                "Detay",
                color = headerDark,
                textDecoration = TextDecoration.Underline,
                modifier = Modifier.clickable { onOpenDetail(item.id) },
            )
        }
    }
}

/** Havuzdaki bekleyen sipariş; kurye alabiliyorsa alma düğmesi, değilse bekleme notu. */
@Composable
private fun PoolListItem(item: OrderDto, state: OrdersState, vm: OrdersViewModel) {
    // Unlike own-order cards, the pool card itself is not clickable; its only action is the claim
    // button.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DsRadius.card))
            .background(appColors().surface)
            .padding(DsSpace.card),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(item.resolvedPickupName(), fontWeight = FontWeight.Bold)
            Text(money(item.deliveryFee), color = accentGreen, fontWeight = FontWeight.Bold)
        }
        Text(item.resolvedPickupAddress(), color = textSecondary)
        Text(item.deliveryAddress ?: "", color = appColors().textPrimary, maxLines = 2)
        // Branch order matters. Without courierClaim, no claim control is shown at all. Otherwise
        // the card whose id equals claimingId shows a spinner, and every other card shows a button
        // that stays disabled while claimingId is set, so no second claim can be started from
        // these buttons.
        when {
            !state.courierClaim -> Text(DistributionCopy.poolWaitHint(), color = textSecondary, fontSize = 12.sp)
            state.claimingId == item.id -> CircularProgressIndicator(color = accentGreen)
            else -> Button(
                onClick = { vm.claim(item.id) },
                enabled = state.claimingId == null,
                colors = ButtonDefaults.buttonColors(containerColor = accentGreen),
                modifier = Modifier.fillMaxWidth(),
            ) { Text(if (state.poolMode) "Teslimatı Al" else "Siparişi Al") }
        }
    }
}
