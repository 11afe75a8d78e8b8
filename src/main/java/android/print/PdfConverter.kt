/*
 * Renders an HTML string into an A4 PDF file in the app cache and then opens a share chooser for
 * it. An offscreen WebView loads the HTML, and only when the page has finished does its print
 * adapter get laid out. Only when layout has finished is the file written, and only when the write
 * has finished is the file shared, so each step runs inside the callback of the one before. A
 * failed write closes the descriptor without sharing.
 */
package android.print

import android.content.Context
import android.content.Intent
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.FileProvider
import com.alrovo.cashbox.R
import java.io.File

fun exportReportPdfAndShare(
    context: Context,
    html: String,
    jobName: String = "General report"
) {
    // mkdirs is called on every export and does nothing when the folder already exists; sharePdf
    // turns files here into content URIs through the app's FileProvider, so that provider must
    // expose this folder.
    val dir = File(context.cacheDir, "shared_pdfs").apply { mkdirs() }
    // The millisecond timestamp gives each export its own file name instead of overwriting the
    // previous report.
    val output = File(dir, "general_report_${System.currentTimeMillis()}.pdf")

    val webView = WebView(context).apply {
        settings.javaScriptEnabled = false
        settings.loadsImagesAutomatically = true
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
    }

    webView.webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String?) {
            val adapter = view.createPrintDocumentAdapter(jobName)

            // The resolution's id and label are both "pdf", with 300 dpi horizontally and
            // vertically.
            val resolution = PrintAttributes.Resolution(
                "pdf", "pdf",
                300,
                300
            )

            val attrs = PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(resolution)
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build()

            // The previous attributes, the cancellation signal and the extras bundle are all
            // passed as null, so this layout is always treated as a fresh one.
            adapter.onLayout(
                null,
                attrs,
                null,
                object : PrintDocumentAdapter.LayoutResultCallback() {
                    override fun onLayoutFinished(
                        info: PrintDocumentInfo?,
                        changed: Boolean
                    ) {
                        // MODE_CREATE makes the file if it does not exist yet, so the descriptor
                        // is valid before any byte is written.
                        val pfdOut = ParcelFileDescriptor.open(
                            output,
                            ParcelFileDescriptor.MODE_READ_WRITE
                                    or ParcelFileDescriptor.MODE_CREATE
                        )

                        adapter.onWrite(
                            arrayOf(PageRange.ALL_PAGES),
                            pfdOut,
                            CancellationSignal(),
                            object : PrintDocumentAdapter.WriteResultCallback() {
                                override fun onWriteFinished(pages: Array<out PageRange>) {
                                    pfdOut.close()
                                    sharePdf(context, output)
                                }
                                // On failure the descriptor is still closed, but no chooser opens
                                // and the partial file stays in the cache folder.
                                override fun onWriteFailed(error: CharSequence?) {
                                    pfdOut.close()
                                }
                            }
                        )
                    }
                }, null
            )
        }
    }
}

private fun sharePdf(context: Context, file: File) {
    val uri = FileProvider.getUriForFile(
        context,
        "${context.packageName}.fileprovider",
        file
    )
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "application/pdf"
        putExtra(Intent.EXTRA_STREAM, uri)
        // The receiving app gets read access to this one URI only through this flag, because the
        // file itself lives in private cache storage.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    val chooser = Intent.createChooser(
        intent,
        context.getString(R.string.share)
    )
    context.startActivity(chooser)
}
