package unnamed

/** RequestMethod under another name (Method.POST). */
typealias Method = RequestMethod
