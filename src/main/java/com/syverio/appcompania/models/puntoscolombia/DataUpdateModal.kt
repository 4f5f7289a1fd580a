/*
 * Holds an optional title, message and three optional Channel values for a modal.
 */
package com.syverio.appcompania.models.puntoscolombia

data class DataUpdateModal(
    val title: String?,
    val message: String?,
    val whatsappChannel: Channel?,
    val chatChannel: Channel?,
    val telephoneLineChannel: Channel?
)
