package unnamed

/**
 * The alternative login's way to the code screen: the cellphone the code went to, and whether the
 * user may go back and type another number (false when the number is the one this device signed
 * in with before).
 */
data class AlternativeLoginFlow(
    val cellphone: String = "",
    val allowChangePhone: Boolean = true
)
