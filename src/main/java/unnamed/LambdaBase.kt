package unnamed

/**
 * What kotlin.jvm.internal.Lambda gives the decompiled lambda classes: their arity. It binds no
 * result type, as Lambda<R> would, since each class names its own FunctionN beside it.
 */
abstract class LambdaBase(val arity: Int) : java.io.Serializable
