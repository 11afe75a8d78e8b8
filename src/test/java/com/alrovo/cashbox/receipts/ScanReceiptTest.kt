/*
 * Checks that a long press on a game screen's scan button opens the receipt whose id is in the
 * camera picture. A receipt is placed, its id is drawn as a CODE-128 barcode into a PNG, and the
 * file path reaches MlKitAnalyzer through a system property. Camera permission is granted through
 * Robolectric before launch. The @After clears the property, so later tests see no picture.
 */
package com.alrovo.cashbox.receipts

import android.Manifest
import androidx.camera.mlkit.vision.MlKitAnalyzer
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alrovo.cashbox.MainActivity
import com.alrovo.cashbox.testing.TestBackend
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class ScanReceiptTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun noPicture() {
        System.clearProperty(MlKitAnalyzer.PICTURE_PROPERTY)
    }

    @Test
    fun scannerOpensTheReceiptOfTheBarcode() {
        TestBackend.signIn()
        val id = placeReceipt(4, "r13_", "1-6")
        // The camera's picture: the receipt id as a CODE-128 barcode, with leading zeros the app drops.
        val bits = MultiFormatWriter().encode("000$id", BarcodeFormat.CODE_128, 480, 160)
        val image = BufferedImage(bits.width, bits.height, BufferedImage.TYPE_INT_RGB)
        // Set bits become black pixels and the rest become white.
        for (x in 0 until bits.width) for (y in 0 until bits.height) image.setRGB(x, y, if (bits[x, y]) 0 else 0xFFFFFF)
        // The file is deleted when the JVM exits.
        val picture = File.createTempFile("receipt", ".png").apply { deleteOnExit() }
        ImageIO.write(image, "png", picture)
        System.setProperty(MlKitAnalyzer.PICTURE_PROPERTY, picture.path)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)

        TestBackend.launch(MainActivity::class.java)
        rule.waitFor("Minimalitos 13")
        rule.onNodeWithText("Minimalitos 13").performClick()
        // The scan button is the node that has a long-click action.
        val fab = SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick)
        rule.waitUntil(10_000) { rule.onAllNodes(fab).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(fab).performSemanticsAction(SemanticsActions.OnLongClick)

        rule.waitFor("#$id")
        rule.waitFor("half1")
    }
}
