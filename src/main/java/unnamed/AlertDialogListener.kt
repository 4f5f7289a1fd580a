package unnamed

/** Told which button of a result dialog was tapped (its label) and the dialog's title. */
interface AlertDialogListener {
    fun onDialogAction(answer: String, dialogTitle: String)
}
