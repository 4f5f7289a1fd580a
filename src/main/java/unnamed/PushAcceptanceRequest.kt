package unnamed

/** Body of saveAcceptancePush: (documentNumber, documentType, accepted, deviceToken, platform). */
typealias PushAcceptanceRequest = AcceptancePushRequest
