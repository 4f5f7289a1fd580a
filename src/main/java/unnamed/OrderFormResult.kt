package unnamed

/** AssociationResult under another name: the order form a call returns. */
typealias OrderFormResult = AssociationResult
