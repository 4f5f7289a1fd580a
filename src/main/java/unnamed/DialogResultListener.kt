package unnamed

/** Told the answer a wallet dialog was closed with. */
interface DialogResultListener {
    fun onDialogResult(answer: String, dialogTitle: String)
}
