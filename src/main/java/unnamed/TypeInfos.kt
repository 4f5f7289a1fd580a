package unnamed

import io.ktor.util.reflect.TypeInfo
import java.lang.reflect.Type
import kotlin.reflect.KClass
import kotlin.reflect.KType

/** Ktor's TypeInfo of a request body (typeInfoImpl). */
object TypeInfos {
    fun create(reifiedType: Type, kClass: KClass<*>, kType: KType?): TypeInfo = typeInfoOf(reifiedType, kClass, kType)
}
