package unnamed

import kotlinx.serialization.Serializable

/** A wallet movement: its date, description and amount (negative for money out). */
@Serializable
data class Movement(val fecha: String = "", val descripcion: String = "", val valor: Double = 0.0)
