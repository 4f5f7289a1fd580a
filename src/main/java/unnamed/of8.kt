package unnamed

/** kotlinx.coroutines' CompletableJob under its short name. */
typealias of8 = kotlinx.coroutines.CompletableJob
