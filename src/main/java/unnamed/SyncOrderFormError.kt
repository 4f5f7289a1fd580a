package unnamed

/** SyncOrderFormResponse under the name the sync failure callback uses. */
typealias SyncOrderFormError = SyncOrderFormResponse
