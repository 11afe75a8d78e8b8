/*
 * Shows a full-screen CameraX preview that runs ML Kit barcode detection, asking for camera
 * permission first and closing when it is refused. The analyzer callback writes the first detected
 * barcode's raw value and bounding box into Compose state. Once that state is set, a keyed effect
 * waits briefly and hands the value to onScanned, while a red box is drawn over the preview. A
 * close button sits on top whether or not the camera is shown. ScanOverlay separately draws a
 * darkened mask with a centered rounded cutout and does not read the scanner state.
 */
package com.alrovo.cashbox.feature.games.ui

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Rect
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.mlkit.vision.MlKitAnalyzer
import androidx.camera.view.CameraController
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toComposeRect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import kotlinx.coroutines.delay

/**
 * formats needs at least one entry, because the options builder calls formats.first(), which
 * throws on an empty array.
 */
@Composable
fun BarcodeScannerView(
    onScanned: (String) -> Unit,
    onClose: () -> Unit,
    formats: IntArray = intArrayOf(Barcode.FORMAT_EAN_13, Barcode.FORMAT_CODE_128)            // Ej: intArrayOf(Barcode.FORMAT_QR_CODE, Barcode.FORMAT_CODE_128)
) {
    // These three states are written from the analyzer callback on the main executor. After the
    // first hit, detected stays true, and later frames keep overwriting code and displayRect.
    var code by remember { mutableStateOf<String?>(null) }
    var detected by remember { mutableStateOf(false) }
    var displayRect by remember { mutableStateOf<Rect?>(null) }
    val ctx = LocalContext.current
    val owner = LocalLifecycleOwner.current
    // remember keeps a single controller across recompositions, and the view factory binds it to
    // the lifecycle owner.
    val controller = remember { LifecycleCameraController(ctx) }
    // Starting from the current grant means the launch effect below only asks when permission is
    // actually missing.
    var hasCamPermission by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(
                ctx, Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        )
    }

    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        hasCamPermission = granted
        // A denial closes the scanner instead of leaving a screen with only the close button.
        if (!granted) onClose()
    }
    // The Unit key makes this run once each time the composable enters composition.
    LaunchedEffect(Unit) {
        if (!hasCamPermission) permLauncher.launch(Manifest.permission.CAMERA)
    }
    Box(Modifier.fillMaxSize()) {
        if (hasCamPermission) {
            // The factory runs only when the view is created, so later changes to formats are not
            // reapplied to the scanner.
            AndroidView(modifier = Modifier.fillMaxSize(), factory = { context ->
                PreviewView(context).apply {
                    val options = BarcodeScannerOptions.Builder()
                        .setBarcodeFormats(formats.first(), *formats.drop(1).toIntArray())
                        .build()

                    val barcodeScanner = BarcodeScanning.getClient(options)

                    controller.setImageAnalysisAnalyzer(
                        ContextCompat.getMainExecutor(context), MlKitAnalyzer(
                            listOf(barcodeScanner),
                            CameraController.COORDINATE_SYSTEM_VIEW_REFERENCED,
                            ContextCompat.getMainExecutor(context)
                        ) { result ->
                            val barcodes = result?.getValue(barcodeScanner)
                            // Frames with no barcode leave the previous state untouched, so the
                            // last box stays on screen.
                            if (barcodes != null && barcodes.isNotEmpty()) {
                                // rawValue can be null, in which case onScanned receives an empty
                                // string.
                                code = barcodes.first().rawValue
                                detected = true
                                displayRect = barcodes.first().boundingBox
                            }
                        })

                    controller.bindToLifecycle(owner)
                    this.controller = controller
                }
            })
            if (detected) {
                // Keyed on code: if "A" is read and "B" arrives 50 ms later, A's delay is
                // cancelled and only B is delivered. Repeated reads of the same value do not fire
                // again.
                LaunchedEffect(code) {
                    delay(100L)
                    onScanned(code ?: "")
                }
                DrawRectangle(displayRect)
            }
        }
        IconButton(
            onClick = onClose, modifier = Modifier
                .align(Alignment.TopStart)
                .padding(16.dp)
                .background(Color.Black.copy(alpha = 0.4f), CircleShape)
        ) { Icon(Icons.Default.Close, contentDescription = "Cerrar", tint = Color.White) }
    }
}

@Composable
fun DrawRectangle(rect: Rect?) {
    // Nothing is drawn until a box exists; the rect is already in view pixels.
    if (rect == null) return
    val composeRect = rect.toComposeRect()
    Canvas(modifier = Modifier.fillMaxSize()) {
        drawRect(color = Color.Red,
            topLeft = Offset(composeRect.left, composeRect.top),
            size = Size(composeRect.right - composeRect.left,
                composeRect.bottom - composeRect.top),
            style = Stroke(width = 5f))
    }
}

/**
 * Draws a scanning frame centered on the canvas, with everything outside it dimmed.
 */
@Composable
fun ScanOverlay(
    modifier: Modifier = Modifier,
    frameWidthFraction: Float = 0.82f,   // ancho del marco relativo al lienzo
    frameAspectRatio: Float = 1.8f,        // 1.8 = rectangular ancho
    frameStroke: Dp = 3.dp,              // cambia grosor aquí
    frameCornerRadius: Dp = 12.dp        // cambia redondeo aquí
) {
    val density = LocalDensity.current
    val strokePx = with(density) { frameStroke.toPx() }
    val radiusPx = with(density) { frameCornerRadius.toPx() }

    Canvas(modifier.fillMaxSize()) {
        val w = size.width
        val h = size.height

        // 1) Tamaño del marco
        val rectW = w * frameWidthFraction
        // On a 1000 px wide canvas, rectW is 820 and rectH is 820 / 1.8 ≈ 455.6.
        val rectH = rectW / frameAspectRatio

        // 2) Posición del marco (centrado)
        val left = (w - rectW) / 2f
        // Continuing that example, left = (1000 − 820) / 2 = 90, and top centers the frame
        // vertically in the same way.
        val top = (h - rectH) / 2f

        val rect = androidx.compose.ui.geometry.Rect(Offset(left, top), Size(rectW, rectH))

        // 3) Máscara oscura con agujero
        val overlay = Path().apply {
            addRect(androidx.compose.ui.geometry.Rect(Offset.Zero, size))
            // Recorta el marco con esquinas redondeadas
            addRoundRect(
                RoundRect(
                    rect = rect,
                    cornerRadius = CornerRadius(radiusPx, radiusPx),
                )
            )
            // With EvenOdd, the area covered by both the full rect and the rounded rect counts
            // twice and stays unfilled, which cuts the hole.
            fillType = androidx.compose.ui.graphics.PathFillType.EvenOdd
        }
        // Fills only the area outside the cutout, at 45% black.
        drawPath(overlay, color = Color.Black.copy(alpha = 0.45f))

        // 4) Contorno blanco del marco
        drawRoundRect(
            color = Color.White,
            topLeft = Offset(rect.left, rect.top),
            size = Size(rect.width, rect.height),
            cornerRadius = androidx.compose.ui.geometry.CornerRadius(radiusPx, radiusPx),
            style = Stroke(width = strokePx)
        )
    }
}
