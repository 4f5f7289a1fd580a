package unnamed

/** UnitLimitResult under the name the failure callbacks use. */
typealias UnitLimitRulesError = UnitLimitResult
