/*
 * Adapts one object to several callback interfaces at once. Each override picks its behaviour from
 * the integer kind fixed at construction, and most branches cast the stored target to the type
 * that kind expects. In e, a message is decoded into positional arguments, one host-side call
 * runs, and the reply gets either a success wrapper or a three-part error. In l, a reply that has
 * come back is turned into a Result for a waiting callback. The c, n and then overrides serve
 * unrelated kinds through the same dispatch, so a target that does not fit its kind fails with
 * ClassCastException on the first call that casts it.
 */
package webview.pigeon

import A4.B3_2
import A4.L3_2
import A4.w3_2
import A4.z_2
import E.H_2
import E.k0_2
import E.t0_2
import E.x_2
import J8.B_2
import J8.C_2
import J8.SslErrorType
import J8.l0_2
import J8.t_2
import J8.u_2
import K.D_2
import K.d0_2
import K.e0_2
import O4.l
import Z4.n_2
import android.net.http.SslError
import android.util.Log

/**
 * Each override has its own set of kinds. A kind an override does not list falls into that
 * override's else branch, so one instance can act quite differently from method to method. The
 * target is kept as Any and cast on every call, so nothing checks at construction that it fits the
 * kind.
 */
class ChannelHandler(val target: Any, val kind: Int) :
    d0.i_2, H_2, d0_2, O4.k_2, q8.c_2, q8.b_2 {

    /**
     * Passes the request unchanged to the target, which must be a c8.g_2. The kind plays no part
     * here.
     */
    override fun a(request: t0_2) {
        (target as c8.g_2).a(request)
    }

    /**
     * Kind 3 bumps the session counter and then hands the holder to the session. Every other kind
     * treats the holder as owning an image nobody should have taken, and closes it.
     */
    override fun c(holder: e0_2) {
        when (kind) {
            3 -> {
                val session = target as k0_2
                // M is raised while holding session.H, and this happens before f receives the
                // holder. Moving the increment after the call would let f run while M still holds
                // the old count.
                synchronized(session.H) { session.M++ }
                session.f(holder)
            }
            else -> {
                try {
                    // The image is acquired only so it can be closed. It is never used or passed
                    // on.
                    val discarded = holder.acquireLatestImage()
                    // A null result means nothing was available, in which case nothing is logged
                    // or closed.
                    if (discarded != null) {
                        w3_2.a()
                        // The log is written before close, so the message includes the image's
                        // description while it is still open.
                        z_2.i("CaptureNode", "Discarding ImageProxy which was inadvertently acquired: $discarded")
                        discarded.close()
                    }
                } catch (ex: IllegalStateException) {
                    // Ignored.
                }
            }
        }
    }

    /**
     * Each branch reads its arguments by position from the message list and runs one call inside a
     * try. When the try finishes, the branch sends a single reply through reply.l. A success
     * carries the call's result, which is null for calls with no result. A failure carries an
     * array of three entries built from the throwable. The message and argument casts run before
     * the try, so a mistyped argument throws out of this method and no reply is sent.
     */
    override fun e(message: Any?, reply: q2.b_2) {
        when (kind) {
            // Kind 14 takes one argument. The identifier goes to the call along with a t_2 built
            // from the handler, and success answers null.
            14 -> {
                val handler = target as u_2
                val args = (message as List<Any?>)
                // The number must arrive boxed as Long, because an Integer in position 0 would
                // fail this cast before the try.
                val identifier = args[0] as Long
                val wrapped = try {
                    (handler.a.M as J8.c_2).a(t_2(handler), identifier)
                    u9.b_2.d(null)
                } catch (error: Throwable) {
                    // A J8.a_2 passes its own fields H, L and M through in that order. Any other
                    // throwable is described by its simple class name, its toString, and a string
                    // joining its cause with its full stack trace.
                    if (error is J8.a_2) {
                        u9.b_2.e(arrayOf<Any?>(error.H, error.L, error.M))
                    } else {
                        u9.b_2.e(arrayOf(
                            error.javaClass.simpleName,
                            error.toString(),
                            "Cause: " + error.cause + ", Stacktrace: " + Log.getStackTraceString(error),
                        ))
                    }
                }
                // Exactly one reply per message is sent here, after the try has chosen success or
                // failure.
                reply.l(wrapped)
            }
            // Kind 19 takes two arguments, a Long then a String. The string is captured in a B_2
            // together with the handler, and the Long is passed as the call's second argument.
            19 -> {
                val handler = target as C_2
                val args = (message as List<Any?>)
                val errorArg = args[0] as Long
                val reasonArg = args[1] as String
                val wrapped = try {
                    (handler.a.M as J8.c_2).a(B_2(reasonArg, handler), errorArg)
                    u9.b_2.d(null)
                } catch (error: Throwable) {
                    if (error is J8.a_2) {
                        u9.b_2.e(arrayOf<Any?>(error.H, error.L, error.M))
                    } else {
                        u9.b_2.e(arrayOf(
                            error.javaClass.simpleName,
                            error.toString(),
                            "Cause: " + error.cause + ", Stacktrace: " + Log.getStackTraceString(error),
                        ))
                    }
                }
                reply.l(wrapped)
            }
            else -> {
                val args = (message as List<Any?>)
                val sslErrorArg = args[0] as SslError
                val typeArg = args[1] as SslErrorType
                val wrapped = try {
                    // The Dart-side enum is mapped onto the platform SslError codes. For example,
                    // EXPIRED maps to 1, hasError(1) is asked, and a Boolean comes back in the
                    // success wrapper.
                    val nativeType = when (typeArg) {
                        SslErrorType.DATE_INVALID -> 4
                        SslErrorType.EXPIRED -> 1
                        SslErrorType.ID_MISMATCH -> 2
                        SslErrorType.INVALID -> 5
                        SslErrorType.NOT_YET_VALID -> 0
                        SslErrorType.UNTRUSTED -> 3
                        // The throw sits inside the try, so the caller receives an error reply.
                        // Its first entry is "IllegalArgumentException" and its second is the
                        // exception text ending in "UNKNOWN doesn't represent a native value.".
                        SslErrorType.UNKNOWN -> {
                            throw IllegalArgumentException("$typeArg doesn't represent a native value.")
                        }
                        else -> -1
                    }
                    // The platform's Boolean answer is the reply's value, and no further checks
                    // are made on it.
                    u9.b_2.d(sslErrorArg.hasError(nativeType))
                } catch (error: Throwable) {
                    if (error is J8.a_2) {
                        u9.b_2.e(arrayOf<Any?>(error.H, error.L, error.M))
                    } else {
                        u9.b_2.e(arrayOf(
                            error.javaClass.simpleName,
                            error.toString(),
                            "Cause: " + error.cause + ", Stacktrace: " + Log.getStackTraceString(error),
                        ))
                    }
                }
                reply.l(wrapped)
            }
        }
    }

    /**
     * Decodes a reply from the other side. A List with more than one element is an error: element
     * 0 and element 1 must be Strings, and element 2 a String or null. A List with zero or one
     * element is a success carrying Unit. Anything that is not a List, including null, means the
     * channel could not be reached, and the result is a "channel-error" failure naming that kind's
     * channel, with empty details. Error lists must hold at least three elements, because index 2
     * is read whenever the size exceeds one.
     */
    override fun l(value: Any?) {
        when (kind) {
            // Kind 7 is the only kind whose callback is a J8.h_2. All the others cast target to
            // J8.f_2.
            7 -> {
                val list = value is List<*>
                val callback = target as J8.h_2
                if (list) {
                    val error = (value as List<Any?>)
                    // For example, the reply ["bad-id", "missing", null] fails with those three
                    // values, while [] or [null] succeeds.
                    if (error.size > 1) {
                        callback.h(Result.failure(
                            J8.a_2(error[0] as String, error[1] as String, error[2] as String?)
                        ))
                    } else {
                        callback.h(Result.success(Unit))
                    }
                } else {
                    // A null reply lands here, and the message names the removeStrongReference
                    // channel, so the failure shows which call went unanswered.
                    callback.h(Result.failure(
                        J8.a_2(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference'.",
                            ""
                        )
                    ))
                }
            }
            // Kind 8 answers the AndroidMessage instance-creation call, with the same decoding as
            // kind 7 but a J8.f_2 callback.
            8 -> {
                val list = value is List<*>
                val callback = target as J8.f_2
                if (list) {
                    val error = (value as List<Any?>)
                    if (error.size > 1) {
                        callback.h(Result.failure(
                            J8.a_2(error[0] as String, error[1] as String, error[2] as String?)
                        ))
                    } else {
                        callback.h(Result.success(Unit))
                    }
                } else {
                    callback.h(Result.failure(
                        J8.a_2(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.AndroidMessage.pigeon_newInstance'.",
                            ""
                        )
                    ))
                }
            }
            // Kind 9 handles the reply to creating a Certificate instance on the other side.
            9 -> {
                val list = value is List<*>
                val callback = target as J8.f_2
                if (list) {
                    val error = (value as List<Any?>)
                    if (error.size > 1) {
                        callback.h(Result.failure(
                            J8.a_2(error[0] as String, error[1] as String, error[2] as String?)
                        ))
                    } else {
                        callback.h(Result.success(Unit))
                    }
                } else {
                    callback.h(Result.failure(
                        J8.a_2(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.Certificate.pigeon_newInstance'.",
                            ""
                        )
                    ))
                }
            }
            // Kind 10 handles the reply for the ClientCertRequest instance-creation channel.
            10 -> {
                val list = value is List<*>
                val callback = target as J8.f_2
                if (list) {
                    val error = (value as List<Any?>)
                    if (error.size > 1) {
                        callback.h(Result.failure(
                            J8.a_2(error[0] as String, error[1] as String, error[2] as String?)
                        ))
                    } else {
                        callback.h(Result.success(Unit))
                    }
                } else {
                    callback.h(Result.failure(
                        J8.a_2(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.pigeon_newInstance'.",
                            ""
                        )
                    ))
                }
            }
            // Kind 11 handles the reply for the ConsoleMessage instance-creation channel.
            11 -> {
                val list = value is List<*>
                val callback = target as J8.f_2
                if (list) {
                    val error = (value as List<Any?>)
                    if (error.size > 1) {
                        callback.h(Result.failure(
                            J8.a_2(error[0] as String, error[1] as String, error[2] as String?)
                        ))
                    } else {
                        callback.h(Result.success(Unit))
                    }
                } else {
                    callback.h(Result.failure(
                        J8.a_2(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ConsoleMessage.pigeon_newInstance'.",
                            ""
                        )
                    ))
                }
            }
            // Kind 12 handles the reply for the CookieManager instance-creation channel.
            12 -> {
                val list = value is List<*>
                val callback = target as J8.f_2
                if (list) {
                    val error = (value as List<Any?>)
                    if (error.size > 1) {
                        callback.h(Result.failure(
                            J8.a_2(error[0] as String, error[1] as String, error[2] as String?)
                        ))
                    } else {
                        callback.h(Result.success(Unit))
                    }
                } else {
                    callback.h(Result.failure(
                        J8.a_2(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CookieManager.pigeon_newInstance'.",
                            ""
                        )
                    ))
                }
            }
            // Kind 13 handles the reply for the CustomViewCallback instance-creation channel.
            13 -> {
                val list = value is List<*>
                val callback = target as J8.f_2
                if (list) {
                    val error = (value as List<Any?>)
                    if (error.size > 1) {
                        callback.h(Result.failure(
                            J8.a_2(error[0] as String, error[1] as String, error[2] as String?)
                        ))
                    } else {
                        callback.h(Result.success(Unit))
                    }
                } else {
                    callback.h(Result.failure(
                        J8.a_2(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CustomViewCallback.pigeon_newInstance'.",
                            ""
                        )
                    ))
                }
            }
            // Kind 15 handles the FileChooserParams reply. Kind 14 is absent from this method
            // because it has its own branch in e.
            15 -> {
                val list = value is List<*>
                val callback = target as J8.f_2
                if (list) {
                    val error = (value as List<Any?>)
                    if (error.size > 1) {
                        callback.h(Result.failure(
                            J8.a_2(error[0] as String, error[1] as String, error[2] as String?)
                        ))
                    } else {
                        callback.h(Result.success(Unit))
                    }
                } else {
                    callback.h(Result.failure(
                        J8.a_2(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.FileChooserParams.pigeon_newInstance'.",
                            ""
                        )
                    ))
                }
            }
            // Kind 16 handles the reply for the FlutterAssetManager instance-creation channel.
            16 -> {
                val list = value is List<*>
                val callback = target as J8.f_2
                if (list) {
                    val error = (value as List<Any?>)
                    if (error.size > 1) {
                        callback.h(Result.failure(
                            J8.a_2(error[0] as String, error[1] as String, error[2] as String?)
                        ))
                    } else {
                        callback.h(Result.success(Unit))
                    }
                } else {
                    callback.h(Result.failure(
                        J8.a_2(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.FlutterAssetManager.pigeon_newInstance'.",
                            ""
                        )
                    ))
                }
            }
            // Kind 17 handles the reply for the GeolocationPermissionsCallback instance-creation
            // channel.
            17 -> {
                val list = value is List<*>
                val callback = target as J8.f_2
                if (list) {
                    val error = (value as List<Any?>)
                    if (error.size > 1) {
                        callback.h(Result.failure(
                            J8.a_2(error[0] as String, error[1] as String, error[2] as String?)
                        ))
                    } else {
                        callback.h(Result.success(Unit))
                    }
                } else {
                    callback.h(Result.failure(
                        J8.a_2(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.GeolocationPermissionsCallback.pigeon_newInstance'.",
                            ""
                        )
                    ))
                }
            }
            // Kind 18 handles the reply for the HttpAuthHandler instance-creation channel.
            18 -> {
                val list = value is List<*>
                val callback = target as J8.f_2
                if (list) {
                    val error = (value as List<Any?>)
                    if (error.size > 1) {
                        callback.h(Result.failure(
                            J8.a_2(error[0] as String, error[1] as String, error[2] as String?)
                        ))
                    } else {
                        callback.h(Result.success(Unit))
                    }
                } else {
                    callback.h(Result.failure(
                        J8.a_2(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.HttpAuthHandler.pigeon_newInstance'.",
                            ""
                        )
                    ))
                }
            }
            // Kind 20 handles the PermissionRequest reply. Kind 19 is absent from this method
            // because it has its own branch in e.
            20 -> {
                val list = value is List<*>
                val callback = target as J8.f_2
                if (list) {
                    val error = (value as List<Any?>)
                    if (error.size > 1) {
                        callback.h(Result.failure(
                            J8.a_2(error[0] as String, error[1] as String, error[2] as String?)
                        ))
                    } else {
                        callback.h(Result.success(Unit))
                    }
                } else {
                    callback.h(Result.failure(
                        J8.a_2(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PermissionRequest.pigeon_newInstance'.",
                            ""
                        )
                    ))
                }
            }
            // Kind 21 handles the reply for the PrivateKey instance-creation channel.
            21 -> {
                val list = value is List<*>
                val callback = target as J8.f_2
                if (list) {
                    val error = (value as List<Any?>)
                    if (error.size > 1) {
                        callback.h(Result.failure(
                            J8.a_2(error[0] as String, error[1] as String, error[2] as String?)
                        ))
                    } else {
                        callback.h(Result.success(Unit))
                    }
                } else {
                    callback.h(Result.failure(
                        J8.a_2(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PrivateKey.pigeon_newInstance'.",
                            ""
                        )
                    ))
                }
            }
            // Kind 22 handles the reply for the SslCertificate instance-creation channel.
            22 -> {
                val list = value is List<*>
                val callback = target as J8.f_2
                if (list) {
                    val error = (value as List<Any?>)
                    if (error.size > 1) {
                        callback.h(Result.failure(
                            J8.a_2(error[0] as String, error[1] as String, error[2] as String?)
                        ))
                    } else {
                        callback.h(Result.success(Unit))
                    }
                } else {
                    callback.h(Result.failure(
                        J8.a_2(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.SslCertificate.pigeon_newInstance'.",
                            ""
                        )
                    ))
                }
            }
            // Kind 23 handles the reply for the SslCertificateDName instance-creation channel.
            23 -> {
                val list = value is List<*>
                val callback = target as J8.f_2
                if (list) {
                    val error = (value as List<Any?>)
                    if (error.size > 1) {
                        callback.h(Result.failure(
                            J8.a_2(error[0] as String, error[1] as String, error[2] as String?)
                        ))
                    } else {
                        callback.h(Result.success(Unit))
                    }
                } else {
                    callback.h(Result.failure(
                        J8.a_2(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.SslCertificateDName.pigeon_newInstance'.",
                            ""
                        )
                    ))
                }
            }
            // Kind 24 handles the reply for the SslError instance-creation channel.
            24 -> {
                val list = value is List<*>
                val callback = target as J8.f_2
                if (list) {
                    val error = (value as List<Any?>)
                    if (error.size > 1) {
                        callback.h(Result.failure(
                            J8.a_2(error[0] as String, error[1] as String, error[2] as String?)
                        ))
                    } else {
                        callback.h(Result.success(Unit))
                    }
                } else {
                    callback.h(Result.failure(
                        J8.a_2(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.SslError.pigeon_newInstance'.",
                            ""
                        )
                    ))
                }
            }
            // Kind 26 handles the SslErrorHandler reply. Kind 25 has no case of its own, so it
            // reaches the else branch below.
            26 -> {
                val list = value is List<*>
                val callback = target as J8.f_2
                if (list) {
                    val error = (value as List<Any?>)
                    if (error.size > 1) {
                        callback.h(Result.failure(
                            J8.a_2(error[0] as String, error[1] as String, error[2] as String?)
                        ))
                    } else {
                        callback.h(Result.success(Unit))
                    }
                } else {
                    callback.h(Result.failure(
                        J8.a_2(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.SslErrorHandler.pigeon_newInstance'.",
                            ""
                        )
                    ))
                }
            }
            // Kind 27 handles the reply for the View instance-creation channel.
            27 -> {
                val list = value is List<*>
                val callback = target as J8.f_2
                if (list) {
                    val error = (value as List<Any?>)
                    if (error.size > 1) {
                        callback.h(Result.failure(
                            J8.a_2(error[0] as String, error[1] as String, error[2] as String?)
                        ))
                    } else {
                        callback.h(Result.success(Unit))
                    }
                } else {
                    callback.h(Result.failure(
                        J8.a_2(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.View.pigeon_newInstance'.",
                            ""
                        )
                    ))
                }
            }
            // Kind 28 handles the reply for the WebResourceError instance-creation channel.
            28 -> {
                val list = value is List<*>
                val callback = target as J8.f_2
                if (list) {
                    val error = (value as List<Any?>)
                    if (error.size > 1) {
                        callback.h(Result.failure(
                            J8.a_2(error[0] as String, error[1] as String, error[2] as String?)
                        ))
                    } else {
                        callback.h(Result.success(Unit))
                    }
                } else {
                    callback.h(Result.failure(
                        J8.a_2(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebResourceError.pigeon_newInstance'.",
                            ""
                        )
                    ))
                }
            }
            else -> {
                // Every kind not listed above reports on the WebResourceErrorCompat channel. That
                // includes 25, 14 and 19 when they reach this method, and any value outside 7 to
                // 28.
                val list = value is List<*>
                val callback = target as J8.f_2
                if (list) {
                    val error = (value as List<Any?>)
                    if (error.size > 1) {
                        callback.h(Result.failure(
                            J8.a_2(error[0] as String, error[1] as String, error[2] as String?)
                        ))
                    } else {
                        callback.h(Result.success(Unit))
                    }
                } else {
                    callback.h(Result.failure(
                        J8.a_2(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebResourceErrorCompat.pigeon_newInstance'.",
                            ""
                        )
                    ))
                }
            }
        }
    }

    /**
     * Kind 0 only stores the callback and returns a label. Every other kind starts a camera
     * shutdown and arranges for the callback to be handled once the release future finishes. In
     * both cases the return value is a descriptive string.
     */
    override fun n(callback: d0.h_2): Any {
        when (kind) {
            0 -> {
                val listener = target as i_2
                // Nothing is completed here, because the callback is just recorded in the
                // listener's field c.
                listener.c = callback
                // The label embeds the listener's own toString.
                return "RequestCompleteListener[$listener]"
            }
            else -> {
                val shutdown = target as x_2
                // shutdown.n.e() runs before the registry is touched, so its effect precedes any
                // camera release.
                shutdown.n.e()
                val registry = shutdown.a
                // Releases every registered camera and reuses a pending release future if one exists
                val completeFuture: n_2 = synchronized(registry.a) {
                    if (registry.b.isEmpty()) {
                        // With no registered cameras, nothing new is created and d is left as it
                        // is. The result is the pending future if one exists, otherwise N.j_2.M.
                        registry.d ?: N.j_2.M
                    } else {
                        var deinitFuture = registry.d
                        // The future is created at most once and stored in d, so a later call
                        // while releases are still pending returns the same future.
                        if (deinitFuture == null) {
                            deinitFuture = p4.e_2.a(l0_2(registry, 10))
                            registry.d = deinitFuture
                        }
                        // The cameras are copied into c before their release is requested, so they
                        // stay tracked after b is emptied.
                        registry.c.addAll(registry.b.values)
                        for (camera in registry.b.values as Collection<D_2>) {
                            // Each camera's release result gets a B8.e_2 listener tagged 17 that
                            // carries the registry and that camera, run on B3_2.a().
                            camera.release().a(B8.e_2(17, registry, camera), B3_2.a())
                        }
                        // The map is cleared after the loop rather than during it, because
                        // removing entries while iterating over its values view would throw
                        // ConcurrentModificationException.
                        registry.b.clear()
                        deinitFuture
                    }
                }
                // The completion listener is attached after the lock is released, so it is never
                // registered while registry.a is held. It runs on shutdown.d.
                completeFuture.a(B8.e_2(4, shutdown, callback), shutdown.d)
                // The returned text is fixed and does not depend on which branch of the lock block
                // ran.
                return "CameraX shutdownInternal"
            }
        }
    }

    /**
     * The incoming value is ignored. The result depends only on the target, cast to G6.j_2 and
     * passed to L3_2.e.
     */
    override fun then(value: Any?): l {
        return L3_2.e(target as G6.j_2)
    }
}
