package unnamed

/** kotlin.jvm.internal.Lambda under the name the decompiled supplier classes extend (arity given). */
abstract class LambdaBase(arity: Int) : kotlin.jvm.internal.Lambda<Any>(arity)
