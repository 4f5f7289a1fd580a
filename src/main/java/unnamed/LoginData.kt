package unnamed

/** What a password login needs from the enableLogin step: its seed (vss). */
data class LoginData(val vss: String)
