package unnamed

/** Body of the brand-segment request: (documentNumber, documentType, transactionId). */
typealias SegmentRequest = GetSegmentRequest
