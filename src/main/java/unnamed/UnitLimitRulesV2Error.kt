package unnamed

/** UnitLimitV2Result under the name the V2 failure callback uses. */
typealias UnitLimitRulesV2Error = UnitLimitV2Result
