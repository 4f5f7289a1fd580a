package unnamed

/**
 * The push-notification choice last sent to the service, kept as JSON under the preference
 * "oldAcceptancePush" (accepted is what the lobby compares with the device's current state).
 */
typealias PushAcceptance = AcceptancePush
