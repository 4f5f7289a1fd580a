package com.syverio.appcompania.models.puntoscolombia

import unnamed.ObservableState

/**
 * Bundles observable document-length config and loader state; setting may be null.
 */
data class NewPcoLoginInput(
    val documentLengthConfig: ObservableState<DocumentLengthsConfig>,
    val documentsTypes: ArrayList<String>,
    val loader: ObservableState<Boolean>,
    val setting: PcoParameterization?
)
