package unnamed

/** PaymentsPage under another name. */
typealias PaymentsResult = PaymentsPage
