package unnamed

import kotlin.jvm.internal.Reflection
import kotlin.reflect.KType

/** The Kotlin type of a Java class, as typeOf<X>() compiles it. */
object TypeReflection {
    fun typeOf(type: Class<*>): KType = Reflection.typeOf(type)
}
