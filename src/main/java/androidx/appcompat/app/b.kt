package androidx.appcompat.app

/** androidx AlertDialog under its short name (the QR payment summary's dialog). */
typealias b = AlertDialog
