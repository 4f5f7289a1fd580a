package unnamed

import java.lang.reflect.Type
import kotlin.reflect.KType
import kotlin.reflect.javaType

/** The Java type of a KType. */
@OptIn(ExperimentalStdlibApi::class)
fun javaTypeOf(type: KType): Type = type.javaType
