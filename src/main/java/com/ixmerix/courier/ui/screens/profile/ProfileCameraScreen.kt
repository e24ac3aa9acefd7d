/*
 * Shows a profile-photo screen that captures a camera picture, shrinks it, and saves it as the
 * user's profile photo. Pressing the button asks for the camera permission first if it is not yet
 * held, then launches the system camera, which writes to a FileProvider URI for a cache file. The
 * capture callback decodes that file, scales its longest side to 720 px, writes lossy WebP at
 * quality 72 into filesDir, and stores that file's URI in the settings store. The settings store
 * is reached through the application container. Until a preview bitmap exists, a dashed
 * head-and-shoulders guide is drawn instead.
 */
package com.ixmerix.courier.ui.screens.profile

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.ixmerix.courier.IxmerixApp
import com.ixmerix.courier.ui.components.DarkHeader
import com.ixmerix.courier.ui.theme.accentGreen
import com.ixmerix.courier.ui.theme.appColors
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max

@Composable
fun ProfileCameraScreen(onDone: () -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    // The cast requires the application class to be IxmerixApp; any other application class throws
    // ClassCastException here.
    val app = context.applicationContext as IxmerixApp
    val c = appColors()

    // remember keeps the same timestamped file name across recompositions, so the URI given to the
    // camera and the path read back in the callback match.
    val photoFile = remember {
        File(context.cacheDir, "profile_capture_${System.currentTimeMillis()}.jpg")
    }
    // getUriForFile throws if no provider with this authority is declared, or if that provider
    // does not share the cache directory.
    val photoUri = remember {
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", photoFile)
    }

    // Holds the compressed photo read back from disk; while it is null, the capture guide is drawn
    // instead.
    var preview by remember { mutableStateOf<Bitmap?>(null) }
    // Decides whether the button launches the camera directly or asks for the permission first.
    var permissionOk by remember { mutableStateOf(false) }

    // The camera writes into photoFile; `ok` false or a missing file counts as a cancelled
    // capture, and nothing is saved.
    val takePicture = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        if (!ok || !photoFile.exists()) {
            Toast.makeText(context, "Çekim iptal", Toast.LENGTH_SHORT).show()
            return@rememberLauncherForActivityResult
        }
        // decodeFile returns null for an empty or unreadable file, so that case gets its own
        // message and exits early.
        val bmp = BitmapFactory.decodeFile(photoFile.absolutePath) ?: run {
            Toast.makeText(context, "Fotoğraf okunamadı", Toast.LENGTH_SHORT).show()
            return@rememberLauncherForActivityResult
        }
        // Sıkıştır: küçük boyut, düşük kalite (ör. WebP %72, max 720 px)
        val out = File(context.filesDir, "profile_photo.webp")
        // Any exception from writing, storing the URI, decoding or onDone is caught and shown as a
        // compression error toast.
        runCatching {
            FileOutputStream(out).use { fos ->
                val scaled = scaleDown(bmp, 720)
                // API 30 (R) added the explicit WEBP_LOSSY format; older versions only have the
                // generic WEBP constant.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    @Suppress("DEPRECATION")
                    scaled.compress(android.graphics.Bitmap.CompressFormat.WEBP_LOSSY, 72, fos)
                } else {
                    @Suppress("DEPRECATION")
                    scaled.compress(Bitmap.CompressFormat.WEBP, 72, fos)
                }
            }
            app.container.settingsStore.setProfilePhotoUri(Uri.fromFile(out).toString())
            // Decoding the written file, not the original bitmap, makes the preview show the
            // compressed result.
            preview = BitmapFactory.decodeFile(out.absolutePath)
            Toast.makeText(context, "Profil fotoğrafı kaydedildi", Toast.LENGTH_SHORT).show()
            onDone()
        }.onFailure {
            Toast.makeText(context, "Sıkıştırma hatası", Toast.LENGTH_SHORT).show()
        }
    }

    // A grant goes straight on to the camera launch, so the user does not need to press the button
    // a second time.
    val askCamera = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        permissionOk = granted
        if (granted) takePicture.launch(photoUri)
        else Toast.makeText(context, "Kamera izni gerekli", Toast.LENGTH_LONG).show()
    }

    // Runs once when the screen enters composition, so a permission granted earlier skips the
    // request dialog.
    LaunchedEffect(Unit) {
        permissionOk = context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0B1220)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        DarkHeader(title = "PROFİL FOTOĞRAFI", onBack = onBack)

        // Kadraj: yarı saydam oval + üst gövde rehberi
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(20.dp),
            contentAlignment = Alignment.Center
        ) {
            if (preview != null) {
                Image(
                    bitmap = preview!!.asImageBitmap(),
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .size(220.dp)
                        .clip(CircleShape)
                )
            } else {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Canvas(modifier = Modifier.fillMaxSize()) {
                        // With a 400x600 canvas: cx=200, cy=252, headR=64, so the head circle
                        // spans x 136..264 around the point (200,252).
                        val cx = size.width / 2f
                        val cy = size.height * 0.42f
                        val headR = size.minDimension * 0.16f
                        val guideOval = Color(0xFF67E8F9).copy(alpha = 0.85f)
                        val dash = 14f
                        val gap = 10f
                        val effect = androidx.compose.ui.graphics.PathEffect.dashPathEffect(
                            floatArrayOf(dash, gap), 0f
                        )
                        drawCircle(
                            color = guideOval,
                            radius = headR,
                            center = Offset(cx, cy),
                            style = Stroke(width = 4f, pathEffect = effect)
                        )
                        // The shoulders start at 85% of the head radius below the head centre, so
                        // they overlap the bottom of the circle. With headR=64: top=306.4,
                        // left=100.8, width 198.4, height 108.8.
                        val shoulderTop = cy + headR * 0.85f
                        drawOval(
                            color = guideOval,
                            topLeft = Offset(cx - headR * 1.55f, shoulderTop),
                            size = Size(headR * 3.1f, headR * 1.7f),
                            style = Stroke(width = 4f, pathEffect = effect)
                        )
                    }
                    Text(
                        "Omuz hizasından yukarıyı\nçerçeveye hizalayın",
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .padding(bottom = 28.dp),
                        color = Color.White.copy(alpha = 0.9f),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // permissionOk only reflects the startup check and the last request result.
            Button(
                onClick = {
                    if (permissionOk) takePicture.launch(photoUri)
                    else askCamera.launch(Manifest.permission.CAMERA)
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = accentGreen)
            ) { 
                Text("Fotoğraf Çek", fontWeight = FontWeight.Bold) 
            }

            TextButton(onClick = onBack) { Text("Vazgeç", color = c.textSecondary) }
            Spacer(Modifier.height(8.dp))
        }
    }
}

/**
 * Shrinks so the longer side equals maxSide while keeping the aspect ratio. For example, 4000x3000
 * with maxSide 720 gives scale≈5.556 and a result of 720x540.
 */
private fun scaleDown(src: Bitmap, maxSide: Int): Bitmap {
    val w = src.width
    val h = src.height
    val scale = max(w, h).toFloat() / maxSide
    // Images already within the limit, such as 600x400, are returned as the same instance,
    // unscaled.
    if (scale <= 1f) return src
    // coerceAtLeast(1) keeps very thin images from producing a zero dimension, which
    // createScaledBitmap rejects.
    val nw = (w / scale).toInt().coerceAtLeast(1)
    val nh = (h / scale).toInt().coerceAtLeast(1)
    return Bitmap.createScaledBitmap(src, nw, nh, true)
}
