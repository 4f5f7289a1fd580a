package unnamed

/** Topics under another name. */
typealias TopicsResult = Topics
