package unnamed

/** SessionResponse under the name SecurityRepository.validateSession uses. */
typealias ValidateSessionResponse = SessionResponse
