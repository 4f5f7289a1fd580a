package unnamed

import kotlin.reflect.KType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.modules.SerializersModule

/** The serializer of a type, looked up in a serializers module. */
object SerializerLookup {
    fun serializer(module: SerializersModule, type: KType): KSerializer<Any?> = serializerFor(module, type)
}
