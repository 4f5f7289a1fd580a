package com.syverio.appcompania.models.utilities

import java.io.Serializable

import unnamed.zt7

/**
 * Serializable with every field nullable, so any entry may be absent and the whole model can
 * travel through Java serialization.
 */
data class ConfirmIDialogModel(
    @zt7("image") val image: Int?,
    @zt7("title") val title: String?,
    @zt7("subtitle") val subtitle: String?,
    @zt7("messageTextColor") val messageTextColor: String?,
    @zt7("message") val message: String?,
    @zt7("buttonCancelBackground") val buttonCancelBackground: Int?,
    @zt7("buttonCancelTextColor") val buttonCancelTextColor: String?,
    @zt7("buttonCancelLabel") var buttonCancelLabel: String?,
    @zt7("buttonConfirmBackground") val buttonConfirmBackground: Int?,
    @zt7("buttonConfirmTextColor") val buttonConfirmTextColor: String?,
    @zt7("buttonConfirmLabel") val buttonConfirmLabel: String?
) : Serializable {
    /** A confirmation with a title, a description, a cancel text and a confirm text. */
    constructor(title: String?, description: String?, linkTextContent: String?, confirmTextContent: String?) :
        this(null, title, null, null, description, null, null, linkTextContent, null, null, confirmTextContent)

    /** A confirmation with a description, the confirm button's text and the cancel button's. */
    constructor(descriptionText: String?, titleButton: String?, titleButtonSecond: String?) :
        this(null, null, null, null, descriptionText, null, null, titleButtonSecond, null, null, titleButton)

    /** An information dialog: title, body, and the texts of its cancel, refund and accept buttons. */
    constructor(title: String?, body: String?, cancelButton: String?, refundButton: String?, acceptButton: String?) :
        this(null, title, refundButton, null, body, null, null, cancelButton, null, null, acceptButton)
}
