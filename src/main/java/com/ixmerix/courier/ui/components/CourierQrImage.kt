package com.ixmerix.courier.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.Dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.ixmerix.courier.data.remote.dto.CourierMeDto
import com.ixmerix.courier.ui.theme.ValuePill

/** QR code of the courier's id; a plain box while the profile (or its id) is missing. */
@Composable
fun CourierQrImage(courier: CourierMeDto?, size: Dp) {
    val id = courier?.id?.takeIf { it.isNotBlank() }
    if (id == null) {
        Box(Modifier.size(size).background(ValuePill))
        return
    }
    val bitmap = remember(id) { qrBitmap(id) }
    // One pixel per module, scaled up without smoothing so the modules stay sharp.
    Image(
        bitmap = bitmap.asImageBitmap(),
        contentDescription = "Kurye QR kodu",
        modifier = Modifier.size(size),
        filterQuality = FilterQuality.None,
    )
}

private fun qrBitmap(text: String): Bitmap {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, mapOf(EncodeHintType.MARGIN to 1))
    val pixels = IntArray(matrix.width * matrix.height) { i ->
        if (matrix.get(i % matrix.width, i / matrix.width)) android.graphics.Color.BLACK else android.graphics.Color.WHITE
    }
    return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
}
