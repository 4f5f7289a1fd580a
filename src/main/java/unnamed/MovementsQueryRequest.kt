package unnamed

/** The movementsquery body under the name the repository uses. */
typealias MovementsQueryRequest = MovementsRequest
