/*
 * Lists three order list focus choices: automatic, pool only, or active only.
 */
package com.ixmerix.courier.ui.screens.orders

enum class OrdersFocus { Auto, PoolOnly, ActiveOnly }
