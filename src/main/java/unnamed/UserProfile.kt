package unnamed

import kotlinx.serialization.Serializable

/** The user's profile, as the profile service returns it and as it is kept under "profile". */
@Serializable
data class UserProfile(
    val id: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val documentType: String? = null,
    val documentNumber: String? = null,
    val birthDate: String? = null,
    val gender: String? = null,
    val customerId: String? = null,
    val accountNumber: String? = null,
    val isDataComplete: Boolean = false,
    val isVerified: Boolean = false,
    /** The document type as the account form keeps it (C.C, C.E, NIT, Pasaporte). */
    val countryCode: String? = null,
    /** The address the account form prefills its phone field from; secondaryAddress when empty. */
    val address: String? = null,
    val secondaryAddress: String? = null
) {
    /** The buyer's data the order form keeps besides the profile (set by the constructor below). */
    var businessName: String? = null
    /** Whether the user holds a membership (the product page's buy-now offers it). */
    var hasMembership: Boolean = false
    var isWhoslicence: Boolean? = null
    var isCorporative: Boolean = false
    var isGift: Boolean = false
    var corporateName: String? = null
    var tradeName: String = ""
    var stateInscription: String? = null

    /** The document number under the name the order form uses. */
    val document: String? get() = documentNumber

    /** The document type and number under the names the stickers request reads. */
    val category: String? get() = documentType
    val userId: String? get() = documentNumber

    /** The profile as the order form keeps it (clientProfileData), in the order the sync gives it. */
    constructor(
        documentType: String?,
        phone: String?,
        lastName: String?,
        document: String?,
        id: String?,
        email: String?,
        businessName: String?,
        firstName: String?,
        isWhoslicence: Boolean?,
        isCorporative: Boolean,
        isGift: Boolean,
        corporateName: String?,
        tradeName: String,
        stateInscription: String?
    ) : this(
        id = id,
        firstName = firstName,
        lastName = lastName,
        email = email,
        phone = phone,
        documentType = documentType,
        documentNumber = document
    ) {
        this.businessName = businessName
        this.isWhoslicence = isWhoslicence
        this.isCorporative = isCorporative
        this.isGift = isGift
        this.corporateName = corporateName
        this.tradeName = tradeName
        this.stateInscription = stateInscription
    }

    // wallet: the phone and full name as the wallet's screens read them
    val phoneNumber: String? get() = phone
    val name: String get() = listOfNotNull(firstName, lastName).joinToString(" ")
}
