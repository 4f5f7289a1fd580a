package unnamed

/** UnitLimitRule under the name the result handlers use. */
typealias UnitLimit = UnitLimitRule
