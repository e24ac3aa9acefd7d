package com.ixmerix.courier.ui.screens.profile

import android.content.Context
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.data.remote.ConnectionProbe
import kotlinx.coroutines.CancellationException

/**
 * Runs [ConnectionProbe.syncBestHost] with the app's settings store and wraps the returned host,
 * or the thrown error, in a [Result].
 */
suspend fun syncBestHost(context: Context, app: IxmerixApp): Result<String> = runCatching {
    // runCatching also catches CancellationException; it is thrown on below, so cancelling the
    // calling coroutine propagates instead of ending up as a failed Result.
    ConnectionProbe.syncBestHost(context, app.container.settingsStore)
}.onFailure { if (it is CancellationException) throw it }
