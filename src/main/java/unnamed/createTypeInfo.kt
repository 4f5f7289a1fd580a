package unnamed

import io.ktor.util.reflect.TypeInfo
import io.ktor.util.reflect.typeInfoImpl
import java.lang.reflect.Type
import kotlin.reflect.KClass
import kotlin.reflect.KType

/** The TypeInfo of a request body (what typeInfo<T>() builds). */
fun createTypeInfo(javaType: Type, kClass: KClass<*>, kType: KType?): TypeInfo = typeInfoImpl(javaType, kClass, kType)
