package unnamed

import kotlin.reflect.KType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.serializer

/** The serializer of a type, looked up in module (kotlinx serializer(KType)). */
fun serializerFor(module: SerializersModule, type: KType): KSerializer<Any?> = module.serializer(type)
