/*
 * Stand-in for androidx.camera:camera-mlkit-vision's MlKitAnalyzer, which no repository here
 * serves. It keeps only what BarcodeScannerView calls: the constructor and Result.getValue.
 *
 * Camera frames are read from their luminance plane and given to the barcode detectors (zxing).
 * On a JVM there is no camera, so a picture stands in for it: when the system property
 * "cashbox.camera.image" names an image file, the analyzer reads that file once, when it is
 * created, and hands the detectors' findings to its consumer on its executor, as for a frame.
 */
package androidx.camera.mlkit.vision

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.zxing.LuminanceSource
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.RGBLuminanceSource
import java.io.File
import java.util.concurrent.Executor
import javax.imageio.ImageIO
import kotlin.concurrent.thread

class MlKitAnalyzer(
    private val detectors: List<BarcodeScanner>,
    private val targetCoordinateSystem: Int,
    private val executor: Executor,
    private val consumer: (Result) -> Unit
) : ImageAnalysis.Analyzer {

    /** What the detectors found in one frame; a detector that found nothing gives an empty list. */
    class Result(private val values: Map<BarcodeScanner, List<Barcode>>) {
        fun getValue(detector: BarcodeScanner): List<Barcode>? = values[detector]
    }

    init {
        System.getProperty(PICTURE_PROPERTY)?.let { path ->
            thread(name = "camera-picture") {
                val image = ImageIO.read(File(path))
                val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
                deliver(RGBLuminanceSource(image.width, image.height, pixels))
            }
        }
    }

    /**
     * In this stub, boxes stay in frame or picture pixels, whereas CameraX's MlKitAnalyzer maps
     * results into the target coordinate system unless that is COORDINATE_SYSTEM_ORIGINAL.
     */
    override fun getTargetCoordinateSystem(): Int = targetCoordinateSystem

    override fun analyze(image: ImageProxy) {
        // The first plane of a YUV frame holds its luminance, row by row.
        val plane = image.planes[0]
        val bytes = ByteArray(plane.buffer.remaining()).also { plane.buffer.get(it) }
        val source = PlanarYUVLuminanceSource(
            bytes, plane.rowStride, image.height, 0, 0, image.width, image.height, false
        )
        image.close()
        deliver(source)
    }

    /** Detection runs on the caller's thread; only the consumer runs on the executor. */
    private fun deliver(source: LuminanceSource) {
        // A detector's exception escapes here; CameraX reports it through Result.getThrowable
        // instead.
        val result = Result(detectors.associateWith { it.detect(source) })
        executor.execute { consumer(result) }
    }

    companion object {
        const val PICTURE_PROPERTY = "cashbox.camera.image"
    }
}
