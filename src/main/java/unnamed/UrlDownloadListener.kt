package unnamed

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.DownloadListener
import android.webkit.URLUtil
import com.syverio.appcompania.views.common.activities.GenericWebViewActivity
import com.syverio.appcompania.views.common.activities.PdfViewerActivity

/**
 * Handles the downloads started from the generic web view's page (url): a PDF opens in the app's
 * PDF viewer, any other file is handed to an app that can open its URL.
 */
class UrlDownloadListener(
    private val url: String,
    private val activity: GenericWebViewActivity
) : DownloadListener {

    override fun onDownloadStart(
        downloadUrl: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        val fileUrl = if (downloadUrl.isNullOrBlank()) url else downloadUrl
        val isPdf = mimetype.equals(PDF_MIME_TYPE, true) || fileUrl.contains(".pdf", true)
        if (isPdf) {
            val intent = Intent(activity, PdfViewerActivity::class.java)
            intent.putExtra("url", fileUrl)
            intent.putExtra("name", URLUtil.guessFileName(fileUrl, contentDisposition, mimetype))
            activity.startActivity(intent)
        } else {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl)))
            } catch (e: ActivityNotFoundException) {
                Log.e("UrlDownloadListener", "No app opens $fileUrl", e)
            }
        }
    }

    companion object {
        private const val PDF_MIME_TYPE = "application/pdf"
    }
}
