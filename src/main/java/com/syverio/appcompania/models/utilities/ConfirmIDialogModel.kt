package com.syverio.appcompania.models.utilities

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * Serializable with every field nullable, so any entry may be absent and the whole model can
 * travel through Java serialization.
 */
data class ConfirmIDialogModel(
    @SerializedName("image") val image: Int?,
    @SerializedName("title") val title: String?,
    @SerializedName("subtitle") val subtitle: String?,
    @SerializedName("messageTextColor") val messageTextColor: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("buttonCancelBackground") val buttonCancelBackground: Int?,
    @SerializedName("buttonCancelTextColor") val buttonCancelTextColor: String?,
    @SerializedName("buttonCancelLabel") var buttonCancelLabel: String?,
    @SerializedName("buttonConfirmBackground") val buttonConfirmBackground: Int?,
    @SerializedName("buttonConfirmTextColor") val buttonConfirmTextColor: String?,
    @SerializedName("buttonConfirmLabel") val buttonConfirmLabel: String?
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
