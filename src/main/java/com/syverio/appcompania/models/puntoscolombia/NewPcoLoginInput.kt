/*
 * Groups the login inputs; the length settings and the loader flag are Compose State, so reading
 * value gives the latest one.
 */
package com.syverio.appcompania.models.puntoscolombia

import androidx.compose.runtime.State


data class NewPcoLoginInput(
    val documentLengthConfig: State<DocumentLengthsConfig>,
    val documentsTypes: ArrayList<String>,
    val loader: State<Boolean>,
    val setting: PcoParameterization?
)
