package unnamed

/** Dials a service line (its phone and the city it serves). */
interface PhoneCallListener {
    fun dialPhone(phone: String, nameCity: String)
}
