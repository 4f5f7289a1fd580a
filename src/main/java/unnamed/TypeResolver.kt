package unnamed

import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.KTypeProjection

/** KType and KClass of a Java class, as typeOf<T>() and T::class compile to. */
object TypeResolver {
    /** An array class gets its element type as argument (Array<String> for String[]). */
    fun typeOf(type: Class<*>): KType {
        val component = type.componentType
        return if (component != null && !component.isPrimitive) {
            Reflection.typeOf(type, KTypeProjection.invariant(typeOf(component)))
        } else {
            Reflection.typeOf(type)
        }
    }

    fun kotlinClass(type: Class<*>): KClass<*> = Reflection.getOrCreateKotlinClass(type)
}
