package unnamed

import io.ktor.util.reflect.TypeInfo
import io.ktor.util.reflect.typeInfoImpl
import java.lang.reflect.Type
import kotlin.reflect.KClass
import kotlin.reflect.KType

/** Ktor's typeInfoImpl under another name: the type of a request body. */
fun typeInfoOf(reifiedType: Type, kClass: KClass<*>, kType: KType?): TypeInfo =
    typeInfoImpl(reifiedType, kClass, kType)
