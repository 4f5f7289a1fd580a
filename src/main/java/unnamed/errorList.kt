package unnamed

/** The data part of a V2 unit limit answer holding the given limits and no rules. */
fun errorList(limits: List<UnitLimit>): UnitLimitV2Data = UnitLimitV2Data(limits, "")
