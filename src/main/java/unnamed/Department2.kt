package unnamed

/** A catalog department (the same model as Department). */
typealias Department2 = Department
