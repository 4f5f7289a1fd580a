package unnamed

import java.lang.reflect.Type
import kotlin.reflect.KType
import kotlin.reflect.javaType

/** The Java type of a Kotlin type (KType.javaType). */
object JavaTypes {
    @OptIn(ExperimentalStdlibApi::class)
    fun fromKType(kType: KType): Type = kType.javaType
}
