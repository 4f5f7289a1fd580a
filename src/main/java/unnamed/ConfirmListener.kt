package unnamed

/** What a dialog's confirm button runs. */
fun interface ConfirmListener {
    fun onConfirm()
}
