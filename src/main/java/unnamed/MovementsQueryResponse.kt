package unnamed

/** The movementsquery answer's data under the name the repository uses. */
typealias MovementsQueryResponse = Movements
