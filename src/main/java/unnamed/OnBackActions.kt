package unnamed

/**
 * What a list dialog opened over the favourites tells on closing: nothing done, a list added, a
 * list renamed (with its index); goBack closes it (dismiss, set by whoever opens the dialog).
 */
class OnBackActions(
    val onNoAction: () -> Unit,
    val onAdded: (GetList) -> Unit,
    val onUpdated: (GetList, Int) -> Unit
) {
    var dismiss: () -> Unit = {}

    fun goBack() = dismiss()
}
