package unnamed

/** List conversions of the product screens. */
object CollectionUtils {
    /** A product's cluster highlights as list-card flags. */
    fun mapList(clusters: List<String>): List<PlpItemFlag> = convertItemFlagTypeToPlpItemFlag(clusters)


    /** The product's flag types as card flags, without blanks or repeats. */
    fun convertItemFlagTypeToPlpItemFlag(itemFlags: List<String>): List<PlpItemFlag> =
        itemFlags.map { it.trim() }.filter { it.isNotEmpty() }.distinct().map { PlpItemFlag(it) }

    /** Closes the keyboard over the screen. */
    fun hideSoftKeyboard(fragment: androidx.fragment.app.Fragment) {
        val view = fragment.view ?: return
        val manager = view.context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Opens the keyboard for a text field of the screen. */
    fun showKeyboard(fragment: androidx.fragment.app.Fragment, field: android.view.View) {
        val manager = fragment.requireContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
        manager.showSoftInput(field, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT)
    }
    /** The product page's media (images and videos) as a list of URLs, without blanks. */
    fun mapMedia(mediaItems: List<String>): List<String> = mediaItems.filter { it.isNotBlank() }

    /** A copy of a product detail that later steps may read while the response is let go. */
    fun copyDetail(detail: ProductDetail): ProductDetail = detail.copy()

    // healthy life
    /** A short message at the bottom of the screen. */
    fun showToast(context: android.content.Context, message: String) =
        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_LONG).show()

    /**
     * A dialog with a title, a subtitle and a message, an option (onButton1Clicked) and a "no"
     * button; dismissDialog runs when it is closed without the option.
     */
    fun showOptionDialog(
        context: android.content.Context,
        fragment: androidx.fragment.app.Fragment,
        message: String,
        title: String,
        subtitle: String,
        optionText: String,
        noButtonText: String,
        onButton1Clicked: () -> Unit,
        dismissDialog: () -> Unit
    ): androidx.appcompat.app.AlertDialog {
        var chosen = false
        return androidx.appcompat.app.AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage("$subtitle\n\n$message")
            .setPositiveButton(optionText) { _, _ -> chosen = true; if (fragment.isAdded) onButton1Clicked() }
            .setNegativeButton(noButtonText) { dialog, _ -> dialog.dismiss() }
            .setOnDismissListener { if (!chosen) dismissDialog() }
            .create()
    }
    // wallet money screens
    /** An amount with its thousands grouped by dots, as the wallet's QR summary shows it. */
    fun formatNumber(value: String): String = CurrencyUtils.getFormattedAmount(value)
}
