package com.ixmerix.courier.ui.screens.profile

import android.content.Context
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.data.remote.ConnectionProbe

/**
 * Runs [ConnectionProbe.syncBestHost] with the app's settings store and wraps the returned host,
 * or the thrown error, in a [Result].
 */
suspend fun syncBestHost(context: Context, app: IxmerixApp): Result<String> = runCatching {
    // runCatching also catches CancellationException, so cancelling the calling coroutine ends up
    // as a failed Result here rather than propagating.
    ConnectionProbe.syncBestHost(context, app.container.settingsStore)
}
