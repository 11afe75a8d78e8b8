/*
 * Prints HTML receipts on a long narrow page through the Android print framework. ReceiptPrinter
 * collects HTML strings from a flow while it is in the composition and passes each one to
 * printHtml on the main thread. printHtml renders the HTML in an off-screen WebView, and once the
 * page has loaded it starts a print job from that view with fixed size, resolution and margins.
 */
package com.alrovo.cashbox.feature.betting.utils

import android.content.Context
import android.print.PrintAttributes
import android.print.PrintManager
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.withContext

@Composable
fun ReceiptPrinter(
    printJobs: SharedFlow<String>,
    onStarted: () -> Unit = {}
) {
    val context = LocalContext.current
    // Keyed on Unit, so the collector starts once and keeps the first printJobs and onStarted it
    // received; leaving the composition cancels it.
    LaunchedEffect(Unit) {
        printJobs.collect { html ->
            withContext(Dispatchers.Main) {
                // A failing job is logged and dropped, so collection continues with the next
                // receipt.
                runCatching { printHtml(context, html, "Receipt", onStarted = onStarted) }
                    .onFailure { t -> Log.e("PRINT", "unable print", t) }
            }
        }
    }
}

/** WebViews whose page is still loading, held so that none is collected before it prints. */
private val loadingPages = mutableSetOf<WebView>()

fun printHtml(
    context: Context,
    html: String,
    jobName: String = "Receipt",
    baseUrl: String? = null,
    onStarted: (() -> Unit)? = null
) {
    // The page is 81 by 1000 mm, converted to the mils that MediaSize expects.
    val mediaSize = PrintAttributes.MediaSize(
        "C7_81x1000MM",
        "C7 81×1000 mm",
        mmToMils(81),
        mmToMils(1000)
    )

    val resolution = PrintAttributes.Resolution("thermal", "Thermal 203dpi", 300, 300)

    val webView = WebView(context).apply {
        settings.javaScriptEnabled = false
        settings.loadsImagesAutomatically = true
        loadDataWithBaseURL(
            baseUrl,
            html,
            "text/html",
            "utf-8",
            null
        )
    }
    loadingPages += webView
    webView.webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String?) {
            loadingPages -= view
            val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
            val adapter = view.createPrintDocumentAdapter(jobName)
            val attrs = PrintAttributes.Builder()
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .setMediaSize(mediaSize)
                .setResolution(resolution)
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .setDuplexMode(PrintAttributes.DUPLEX_MODE_NONE)
                .build()
            // onStarted runs just before the job is handed to PrintManager, not after printing
            // ends.
            onStarted?.invoke()
            printManager.print(jobName, adapter, attrs)
        }
    }
}

/**
 * Converts to thousandths of an inch, truncated toward zero: 81 / 25.4 × 1000 = 3188.97 becomes
 * 3188.
 */
private fun mmToMils(mm: Int): Int = ((mm / 25.4) * 1000).toInt()
