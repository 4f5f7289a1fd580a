package unnamed

/** Told which button of a wallet dialog was tapped (its label) and the dialog's title. */
interface DialogActionListener {
    fun onDialogAction(answer: String, dialogTitle: String)
}
