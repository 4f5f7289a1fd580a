/*
 * Gathers many unrelated callback and adapter roles into one class that holds an untyped target
 * and an integer kind. Each constructor picks the kind and builds or stores the target, and each
 * method casts target to the one type it works on, so calling a method on a wrapper built with a
 * different target throws ClassCastException. Kind itself changes behaviour only in equals,
 * hashCode, toString and onSuccess; everywhere else the cast alone decides. The image-reader
 * methods forward to the wrapped reader and pass returned frames through wrapImage. The state
 * methods run a lock-free merge on a StateCell, and checkSessionExpiry and checkAppForeground both
 * lead into startSession.
 */
package app.bridge

import ads.NativeAdHolder

import android.app.ActivityManager
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import android.util.JsonWriter
import android.util.Pair
import android.util.Size
import android.view.LayoutInflater
import android.view.Surface
import android.widget.EditText

import api.ResultParcel

import camera.CropInfo
import camera.ImageFrame
import camera.SizedImageFrame

import channel.MethodResult

import checks.Checks

import client.FlagRegistry
import client.PaidEventListenerWrapper

import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.internal.ads.Bt
import com.google.android.gms.internal.ads.F7_2
import com.google.android.gms.internal.ads.ow
import com.google.android.gms.internal.ads.u5_2
import com.google.android.gms.internal.ads.wb
import com.google.android.gms.internal.measurement.N1_2

import common.AdEventReporter
import common.MultiTypeHelper

import concurrent.Completer
import concurrent.FutureResolver

import consent.FormError
import consent.FormErrorListener

import core.CaptureOutcome
import core.ImageAvailableListener
import core.ImageReaderSource
import core.TagSet

import di.ProviderSet

import encoding.JsonEncoderConfig
import encoding.JsonEncoderContext

import errors.RemoteFailure

import factory.CompositeFactory

import flow.StateCell

import flowsupport.Symbols

import format.AdFormatType

import futures.ChainedFuture
import futures.ResultCallback

import imageinfo.ImageInfoAdapter

import inject.LazyProvider
import inject.Memoizer

import measurement.BackgroundTask
import measurement.ConsentSettings
import measurement.ConsentStatus
import measurement.ImageDetails
import measurement.MeasurementRuntime
import measurement.SessionTracker

import module.AppModule
import module.ModuleProvider

import nativead.NativeAdLoadedListener

import overlay.OverlayPresenter

import parcel.ParcelReader

import platform.DialogTarget
import platform.Hosts
import platform.UriBuilder

import remote.ServiceProxy

import runnables.TaggedRunnable

import sdk.SdkContext

import services.AdServices

import signals.SignalCollector
import signals.WebViewHandle

import state.DefaultState
import state.InitialState
import state.LeveledState
import state.StateValue
import state.TerminalState

import taskevents.CanceledListener
import taskevents.FailureListener
import taskevents.SuccessListener

import templatestyle.NativeStyleOptions

import textinput.InputTextWatcher
import textinput.SpanEditableFactory

import util.AdLog
import util.HashUtil
import util.JsonWritable
import util.LogConfig

import java.io.IOException
import java.io.StringWriter
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor

/**
 * target is a var because several secondary constructors first pass null to this constructor and
 * then replace it with the object they build; kind never changes after construction.
 */
open class MultiTypeWrapper(
    @JvmField var target: Any?,
    @JvmField val kind: Int
) : ResultCallback, NativeAdLoadedListener, FormErrorListener, ImageReaderSource, FutureResolver, JsonWritable,
    SuccessListener, FailureListener, CanceledListener, ow {

    companion object {
        /**
         * Volatile, so a wrapper stored here by one thread is seen by other threads without
         * locking.
         */
        @Volatile
        @JvmField
        var instance: MultiTypeWrapper? = null

        /**
         * Returns null for a null frame; otherwise the frame is wrapped with a Size taken from its
         * own dimensions and image info that carries only its timestamp and an empty tag set, so a
         * 640 x 480 frame becomes Size(640, 480).
         */
        @JvmStatic
        fun wrapImage(image: ImageFrame?): SizedImageFrame? {
            if (image == null) {
                return null
            } else {
                return SizedImageFrame(
                    image,
                    Size(image.getWidth(), image.getHeight()),
                    ImageInfoAdapter(
                        ImageDetails(
                            null,
                            TagSet.EMPTY,
                            image.imageInfo().timestamp()
                        )
                    )
                )
            }
        }

        /**
         * TextUtils.isEmpty is true for null, so c!! is reached only with a non-null string. A
         * null, empty or multi-character input such as "ab" gives UNINITIALIZED, and a single
         * character is decoded by ConsentSettings.statusFromChar; the result is stored with kind
         * 11.
         */
        @JvmStatic
        fun fromCharacter(c: String?): MultiTypeWrapper {
            val status =
                if (TextUtils.isEmpty(c) || c!!.length > 1) ConsentStatus.UNINITIALIZED
                else ConsentSettings.statusFromChar(c[0])
            return MultiTypeWrapper(status, 11)
        }
    }

    /**
     * Kind 6 holds the holder only weakly, so this wrapper does not keep it alive, and
     * onNativeAdLoaded does nothing once it has been collected.
     */
    constructor(holder: NativeAdHolder?) : this(null, 6) {
        target = WeakReference(holder)
    }

    /**
     * Kind 12 is the tracker read by startSession, checkSessionExpiry and checkAppForeground.
     */
    constructor(tracker: SessionTracker) : this(tracker, 12)

    /**
     * Kind 4 stores a CropInfo, and equals, hashCode and toString delegate to it for this kind.
     */
    constructor(size: Size?, rect: Rect?, i: Int) : this(null, 4) {
        target = CropInfo(size, rect, i)
    }

    /**
     * Kind 14: the helper keeps the field and its watcher together as the target, and the watcher
     * is registered on the field before the shared editable factory is installed.
     */
    constructor(text: EditText) : this(null, 14) {
        val helper =
            MultiTypeHelper(0)
        helper.primary = text
        val watcher =
            InputTextWatcher(text)
        helper.secondary = watcher
        text.addTextChangedListener(watcher)
        // Double-checked lazy creation: the second null check inside the lock is needed because
        // another thread may have created the factory while this one waited for LOCK.
        if (SpanEditableFactory.instance == null) {
            synchronized(SpanEditableFactory.LOCK) {
                if (SpanEditableFactory.instance == null) {
                    val factory = SpanEditableFactory()
                    try {
                        // Passing false only loads the class without initialising it; if the
                        // lookup throws, the watcher class stays unset but the factory is still
                        // published below.
                        SpanEditableFactory.watcherClass = Class.forName(
                            "android.text.DynamicLayout\$ChangeWatcher",
                            false,
                            SpanEditableFactory::class.java.getClassLoader()
                        )
                    } catch (th: Throwable) {
                        // lookup failure leaves the watcher class unset
                    }
                    SpanEditableFactory.instance = factory
                }
            }
        }
        // Every field passed to this constructor gets the same shared factory instance.
        text.setEditableFactory(SpanEditableFactory.instance)
        target = helper
    }

    constructor(s: String?, bundle: Bundle?) : this(null, 27) {
        var bundle2 = bundle
        // A null bundle is replaced by an empty one, so UriBuilder always receives a Bundle.
        if (bundle == null) {
            bundle2 = Bundle()
        }
        val targets = DialogTarget.values()
        val arrayList: MutableList<Any?> = ArrayList(targets.size)
        // Collects the key of each DialogTarget so the name s can be matched against them.
        for (dialogTarget: DialogTarget in targets) {
            arrayList.add(dialogTarget.key())
        }
        val uri: Uri
        // A name that matches a DialogTarget key gets a bare "/dialog/<s>" path; any other name,
        // say "x", gets the API version prefix, giving apiVersion() + "/dialog/x" under
        // Hosts.dialogAuthority().
        if (arrayList.contains(s)) {
            uri = UriBuilder.build(
                String.format("", *arrayOf<Any?>("")),
                "/dialog/" + s,
                bundle2
            )
        } else {
            uri = UriBuilder.build(Hosts.dialogAuthority(), SdkContext.apiVersion() + "/dialog/" + s, bundle2)
        }
        target = uri
    }

    // the kind decides which container the target starts with
    constructor(kindValue: Int) : this(null, kindValue) {
        when (kindValue) {
            2 -> {
                // Kind 2 starts the cell at DefaultState, which updateState always replaces with
                // the first state it is given.
                val initial = DefaultState.INSTANCE
                target = StateCell(initial)
            }

            7 -> {
                // Mode 0 is Context.MODE_PRIVATE, so the preferences file is readable only by this
                // app.
                target =
                    SdkContext.applicationContext().getSharedPreferences("com.facebook.AccessTokenManager.SharedPreferences", 0)
            }

            18 -> {
                // A count of one means the first of onSuccess, onFailure or onCanceled releases
                // any waiter; later countDown calls do nothing once the count is zero.
                target = CountDownLatch(1)
            }

            26 -> {
                // (8 / 0.75 + 1) truncates to 11, and 11 * 0.75 = 8.25, so eight entries fit under
                // the default load factor without a resize.
                target = LinkedHashMap<Any?, Any?>((8 / 0.75f + 1.0f).toInt())
            }

            28 -> {
                target = ConcurrentHashMap<Any?, Any?>()
            }

            // Kind 29 leaves target null.
            29 -> {
            }

            else -> {
                // Every kind without its own case, including kinds used only by other
                // constructors, gets an empty HashMap here.
                target = HashMap<Any?, Any?>()
            }
        }
    }

    /**
     * target must be a ByteArray. Base64 flag 0 is Base64.DEFAULT, which adds line breaks. Arrays
     * under 10000 bytes are written inline as "body"; larger ones write only "bodydigest", and
     * nothing at all when the digest is null. "bodylength" is always the raw byte count, not the
     * encoded length, so a 12000-byte array gives a digest and bodylength 12000.
     */
    @Throws(IOException::class)
    override fun writeTo(writer: JsonWriter) {
        val logConfig = LogConfig.DEFAULT
        writer.name("params").beginObject()
        val b = target as ByteArray
        val length = b.size
        val encoded = Base64.encodeToString(b, 0)
        if (length < 0x2710) {
            writer.name("body").value(encoded)
        } else {
            val digest = HashUtil.digest(encoded, "")
            if (digest != null) {
                writer.name("bodydigest").value(digest)
            }
        }
        writer.name("bodylength").value(length.toLong())
        writer.endObject()
    }

    /**
     * Throws IllegalStateException naming AppModule when target is null. The three inputs must be
     * assigned before any CompositeFactory is built because each factory reads them from
     * providers. Inputs 0 and 2 and all four composites are memoized, while input 1 is stored
     * unmemoized. The casts require Memoizer.memoize to return a LazyProvider.
     */
    fun createProviders(): ProviderSet {
        val module = target as AppModule? ?: throw IllegalStateException(
            "${AppModule::class.java.getCanonicalName()} must be set"
        )
        val providers = ProviderSet()
        providers.firstInput = Memoizer.memoize(ModuleProvider(module, 0))
        val second = Memoizer.memoize(ModuleProvider(module, 2))
        providers.secondInput = second
        val moduleProvider: ModuleProvider = ModuleProvider(module, 1)
        providers.moduleInput = moduleProvider
        val kindThree = Memoizer.memoize(
            CompositeFactory(
                providers.firstInput as LazyProvider,
                providers.secondInput as LazyProvider,
                providers.moduleInput as ModuleProvider,
                3
            )
        )
        providers.outputKindThree = kindThree
        val kindTwo = Memoizer.memoize(
            CompositeFactory(
                providers.firstInput as LazyProvider,
                providers.secondInput as LazyProvider,
                providers.moduleInput as ModuleProvider,
                2
            )
        )
        providers.outputKindTwo = kindTwo
        val kindZero = Memoizer.memoize(
            CompositeFactory(
                providers.firstInput as LazyProvider,
                providers.secondInput as LazyProvider,
                providers.moduleInput as ModuleProvider,
                0
            )
        )
        providers.outputKindZero = kindZero
        providers.outputKindOne = Memoizer.memoize(
            CompositeFactory(
                providers.firstInput as LazyProvider,
                providers.secondInput as LazyProvider,
                providers.moduleInput as ModuleProvider,
                1
            )
        )
        return providers
    }

    /**
     * target must be a JsonEncoderConfig. Each call builds a fresh encoder context from the
     * config's encoders and null-value setting, so calls share no encoder state.
     */
    fun serialize(o1: Any?): String {
        val sw = StringWriter()
        try {
            val config = target as JsonEncoderConfig
            val context = JsonEncoderContext(
                sw,
                config.objectEncoders,
                config.valueEncoders,
                config.fallbackEncoder,
                config.ignoreNullValues
            )
            context.add(o1)
            context.finish()
            // Flushes before the StringWriter is read, so anything still held by the context's
            // writer reaches the returned text.
            context.writer.flush()
        } catch (unused: IOException) {
        }

        return sw.toString()
    }

    override fun setImageListener(listener: ImageAvailableListener?, executor: Executor?) {
        // The listener is wrapped together with this wrapper under tag 11 before both the runnable
        // and the executor are passed to the target.
        val runnable = TaggedRunnable(11, this, listener)
        (target as N1_2).a(runnable, executor)
    }

    // current value of the state cell, with the null marker read as null
    fun getState(): StateValue? {
        val cell = target as StateCell
        val nullMarker = Symbols.NULL
        // The cell stores Symbols.NULL in place of null, so a stored sentinel is turned back into
        // null before the cast.
        val current = StateCell.STATE_UPDATER.get(cell)
        return (if (current === nullMarker) null else current) as StateValue?
    }

    // compare-and-set loop that merges the new state into the current one
    fun updateState(newState: StateValue) {
        var cell: StateCell
        var expected: Any?
        var update: Any?
        do {
            cell = target as StateCell
            update = Symbols.NULL
            expected = StateCell.STATE_UPDATER.get(cell)
            if (expected === update) {
                expected = null
            }
            var merged = expected as StateValue?
            if (if (merged is InitialState) false else merged != DefaultState.INSTANCE) {
                if (merged !is LeveledState) {
                    if (merged !is TerminalState) {
                        throw NoWhenBranchMatchedException()
                    }
                } else {
                    val level = merged.level
                    if (newState.level > level) {
                        merged = newState
                    }
                }
            } else {
                merged = newState
            }
            // Turns a null read back into the sentinel, so compareAndSet compares against the
            // value the cell actually stores.
            if (expected == null) {
                expected = update
            }
            if (merged != null) {
                update = merged
            }
        } while (!cell.compareAndSet(expected, update))
    }

    /**
     * The holder is collected when reference.get() returns null, and then the loaded ad is not
     * shown or reported. Otherwise a template layout for the style type is inflated and each
     * non-null style attribute is copied into the options; a missing section or attribute keeps
     * the template's default.
     */
    override fun onNativeAdLoaded(nativeAd: wb) {
        val reference = target as WeakReference<*>
        if (reference.get() != null) {
            val holder = reference.get() as NativeAdHolder
            val style = holder.templateStyle
            val inflaterService =
                holder.context.getSystemService("layout_inflater") as LayoutInflater
            // Inflated with a null parent, so the view is not attached to any hierarchy here.
            val templateView = inflaterService.inflate(style.type.layoutId(), null) as TemplateView
            val styleBuilder = NativeStyleOptions()
            val mainBackground = style.backgroundColor
            if (mainBackground != null) {
                styleBuilder.mainBackground = mainBackground
            }
            val ctaStyle = style.callToActionStyle
            if (ctaStyle != null) {
                val backgroundVar = ctaStyle.backgroundColor
                if (backgroundVar != null) {
                    styleBuilder.callToActionBackground = backgroundVar
                }
                val colorVar = ctaStyle.textColor
                if (colorVar != null) {
                    styleBuilder.callToActionTextColor = colorVar.getColor()
                }
                val typefaceVar = ctaStyle.font
                if (typefaceVar != null) {
                    styleBuilder.callToActionTypeface = typefaceVar.typeface()
                }
                if (ctaStyle.textSize() != null) {
                    styleBuilder.callToActionTextSize = ctaStyle.textSize()
                }
            }
            val primaryStyle = style.primaryStyle
            if (primaryStyle != null) {
                val backgroundVar = primaryStyle.backgroundColor
                if (backgroundVar != null) {
                    styleBuilder.primaryBackground = backgroundVar
                }
                val colorVar = primaryStyle.textColor
                if (colorVar != null) {
                    styleBuilder.primaryTextColor = colorVar.getColor()
                }
                val typefaceVar = primaryStyle.font
                if (typefaceVar != null) {
                    styleBuilder.primaryTypeface = typefaceVar.typeface()
                }
                if (primaryStyle.textSize() != null) {
                    styleBuilder.primaryTextSize = primaryStyle.textSize()
                }
            }
            val secondaryStyle = style.secondaryStyle
            if (secondaryStyle != null) {
                val backgroundVar = secondaryStyle.backgroundColor
                if (backgroundVar != null) {
                    styleBuilder.secondaryBackground = backgroundVar
                }
                val colorVar = secondaryStyle.textColor
                if (colorVar != null) {
                    styleBuilder.secondaryTextColor = colorVar.getColor()
                }
                val typefaceVar = secondaryStyle.font
                if (typefaceVar != null) {
                    styleBuilder.secondaryTypeface = typefaceVar.typeface()
                }
                if (secondaryStyle.textSize() != null) {
                    styleBuilder.secondaryTextSize = secondaryStyle.textSize()
                }
            }
            val tertiaryStyle = style.tertiaryStyle
            if (tertiaryStyle != null) {
                val backgroundVar = tertiaryStyle.backgroundColor
                if (backgroundVar != null) {
                    styleBuilder.tertiaryBackground = backgroundVar
                }
                val colorVar = tertiaryStyle.textColor
                if (colorVar != null) {
                    styleBuilder.tertiaryTextColor = colorVar.getColor()
                }
                val typefaceVar = tertiaryStyle.font
                if (typefaceVar != null) {
                    styleBuilder.tertiaryTypeface = typefaceVar.typeface()
                }
                if (tertiaryStyle.textSize() != null) {
                    styleBuilder.tertiaryTextSize = tertiaryStyle.textSize()
                }
            }
            templateView.setStyles(styleBuilder)
            // The holder keeps the template view before the manager is told the ad has loaded.
            holder.templateView = templateView
            templateView.setNativeAd(nativeAd)
            val manager = holder.manager
            val paidListener = MultiTypeHelper(manager, holder)
            // Failure to register the paid-event listener is only logged, so onAdLoaded below is
            // still called.
            try {
                nativeAd.a.O(PaidEventListenerWrapper(paidListener))
            } catch (e: RemoteException) {
                AdLog.error("Failed to setOnPaidEventListener", e)
            }
            // The manager is given the holder's ad id together with the value nativeAd.g()
            // returns.
            manager.onAdLoaded(holder.adId, nativeAd.g())
        }
    }

    override fun acquireLatestImage(): ImageFrame? {
        val image = (target as N1_2).acquireLatestImage()
        // A null from the target stays null through wrapImage.
        return wrapImage(image)
    }

    override fun close() {
        (target as N1_2).close()
    }

    override fun equals(other: Any?): Boolean {
        return when (kind) {
            // Only kind 4 compares through its CropInfo; every other kind keeps identity equality.
            4 -> (target as CropInfo).equals(other)
            else -> super.equals(other)
        }
    }

    override fun imageFormat(): Int {
        return (target as N1_2).e()
    }

    override fun onFormError(error: FormError) {
        val result = target as MethodResult
        val errorCode = error.errorCode
        // The numeric error code is passed as a string along with the form message, and no details
        // object is sent.
        result.error(errorCode.toString(), error.message, null)
    }

    override fun attachCompleter(completer: Completer): Any {
        val chain = target as ChainedFuture
        // A second call fails this check because completer is already set, so each chain accepts
        // only one completer.
        Checks.checkState("The result can only set once!", chain.completer == null)
        chain.completer = completer
        // The returned label is built from the chain's own toString.
        return "FutureChain[$chain]"
    }

    override fun getHeight(): Int {
        return (target as N1_2).getHeight()
    }

    override fun getSurface(): Surface? {
        return (target as N1_2).getSurface()
    }

    override fun getWidth(): Int {
        return (target as N1_2).getWidth()
    }

    override fun clearImageListener() {
        (target as N1_2).h()
    }

    override fun hashCode(): Int {
        return when (kind) {
            // Kind 4 hashes through its CropInfo, matching the kind-4 equals above; other kinds
            // use identity hashing.
            4 -> (target as CropInfo).hashCode()
            else -> super.hashCode()
        }
    }

    override fun maxImages(): Int {
        return (target as N1_2).i()
    }

    override fun acquireNextImage(): ImageFrame? {
        val acquired = (target as N1_2).j()
        return wrapImage(acquired)
    }

    fun handleOverlayEvent(bt: Bt) {
        val presenter = target as OverlayPresenter
        val token = bt.b
        // A non-empty token is stored on the presenter only while the registry flag reads false.
        if (!TextUtils.isEmpty(token)) {
            val ibVar = F7_2.ib
            val registry = FlagRegistry.INSTANCE
            val enabled = registry.flags.a(ibVar) as Boolean
            if (!enabled) {
                presenter.overlayToken = token
            }
        }
        // 8152, 8153 and 8155 emit events with empty maps. 8160 to 8162 all emit the same failure
        // event with the code itself as "error", so 8161 sends {"error": "8161"}. 8157 clears the
        // token and pending request and marks the presenter closed. Any other code emits nothing.
        when (bt.a) {
            8152 -> presenter.emitEvent("onLMDOverlayOpened", HashMap<Any?, Any?>())
            8153 -> presenter.emitEvent("onLMDOverlayClicked", HashMap<Any?, Any?>())
            8155 -> presenter.emitEvent("onLMDOverlayClose", HashMap<Any?, Any?>())
            8160 ->
            {
                val hashMap = HashMap<String, String>()
                hashMap["error"] = bt.a.toString()
                presenter.emitEvent("onLMDOverlayFailedToOpen", hashMap)
            }

            8161 -> {
                val hashMap = HashMap<String, String>()
                hashMap["error"] = bt.a.toString()
                presenter.emitEvent("onLMDOverlayFailedToOpen", hashMap)
            }

            8162 -> {
                val hashMap = HashMap<String, String>()
                hashMap["error"] = bt.a.toString()
                presenter.emitEvent("onLMDOverlayFailedToOpen", hashMap)
            }

            8157 -> {
                presenter.overlayToken = null
                presenter.pendingRequest = null
                presenter.isOpen = false
            }
        }
    }

    fun readParcelable(): ResultParcel? {
        try {
            val proxy: u5_2 = target as ServiceProxy
            // Sends call code 3 through the proxy, reads an optional ResultParcel from the reply,
            // and recycles the reply before returning.
            val parcel = proxy.s(proxy.X0(), 3)
            val result = ParcelReader.readTyped(parcel, ResultParcel.CREATOR)
            parcel.recycle()
            return result as ResultParcel?
        } catch (e: RemoteException) {
            // RemoteException is rethrown wrapped in RemoteFailure, so callers do not have to
            // catch the checked exception.
            throw RemoteFailure(e)
        }
    }

    override fun onError(e1: Throwable?) {
        (target as ImageFrame).close()
    }

    override fun toString(): String {
        return when (kind) {
            4 -> (target as CropInfo).toString()
            13 -> {
                // String.valueOf gives "null" for a null outcome, so a kind-13 wrapper prints
                // "[Result: <null>]" instead of throwing.
                val string = java.lang.String.valueOf(target as CaptureOutcome?)
                "[Result: <$string>]"
            }
            else -> super.toString()
        }
    }

    override fun zza(p0: Throwable) {
        // Failure path: the exception is reported, then an event carrying the reason and the
        // current retry count is sent, then the failure is logged.
        AdServices.INSTANCE.exceptionReporter.reportException(
            "SignalGeneratorImpl.initializeWebViewForSignalCollection", p0
        )
        val collector = target as SignalCollector
        val retryCount = collector.retryCount
        AdEventReporter.report(
            collector.reporter,
            "",
            Pair("sgf_reason", p0.message),
            Pair("", "query_g"),
            Pair("ad_format", AdFormatType.BANNER.name),
            Pair("rtype", "6"),
            Pair("scar", "true"),
            Pair("", retryCount.get().toString())
        )
        AdLog.error("Failed to initialize webview for loading SDKCore. ", p0)
        val x = F7_2.u9
        val r = FlagRegistry.INSTANCE
        val l = r.flags.a(x) as Boolean
        if (l) {
            if (!collector.initialized.get()) {
                // getAndIncrement returns the count before incrementing, so with a limit of 3 the
                // counts 0, 1 and 2 trigger a retry and 3 stops; the count still rises on every
                // failure while the flag is on and initialization has not succeeded.
                val attempt = retryCount.getAndIncrement()
                val v = F7_2.v9
                val l2 = r.flags.a(v) as Int
                if (attempt < l2) {
                    collector.initializeWebView()
                }
            }
        }

    }

    override fun zzb(p0: Any?) {
        val handle = p0 as WebViewHandle?
        AdLog.info("Initialized webview successfully for SDKCore.")
        val u9 = F7_2.u9
        val registry = FlagRegistry.INSTANCE
        val l = registry.flags.a(u9) as Boolean
        // The success event and the initialized mark are both skipped while flag u9 is false;
        // setting initialized stops zza from retrying.
        if (l) {
            val collector = target as SignalCollector
            AdEventReporter.report(
                collector.reporter,
                "",
                Pair("", "query_g"),
                Pair("ad_format", AdFormatType.BANNER.name),
                Pair("rtype", "6"),
                Pair("scar", "true"),
                Pair("", collector.retryCount.get().toString())
            )
            collector.initialized.set(true)
        }
    }

    override fun onSuccess(o1: Any?) {
        // Kind 3 ignores the result. Every other kind releases the latch, as onFailure and
        // onCanceled also do, so a waiter wakes whatever the outcome.
        when (kind) {
            3 -> {
                val ignored = o1 as Void?
                return
            }
            else -> {
                (target as CountDownLatch).countDown()
                return
            }
        }
    }

    override fun onFailure(e: Exception) {
        (target as CountDownLatch).countDown()
    }

    override fun onCanceled() {
        (target as CountDownLatch).countDown()
        return
    }

    fun runInBackground(i: Int, s: String?, s1: String?) {
        // Each call starts a new, unpooled thread running a task bound to this wrapper.
        val inBackground = BackgroundTask(this, i, s, s1)
        Thread(inBackground).start()
    }

    fun startSession(l1: Long) {
        val tracker = target as SessionTracker
        // Must run on the worker thread, and does nothing while the runtime is disabled.
        tracker.checkOnWorkerThread()
        val runtime = tracker.runtime as MeasurementRuntime
        if (runtime.isEnabled()) {
            val persisted = runtime.state
            MeasurementRuntime.ensureStateReady(persisted)
            persisted.lastEventTime.set(l1)
            val elapsed = SystemClock.elapsedRealtime()
            val logger = runtime.logger
            MeasurementRuntime.ensureLoggerReady(logger)
            logger.debug.logValue(elapsed, "Session started, time")
            // The session id is the start time in whole seconds, so 125000 ms gives 125.
            val j = l1 / 1000
            val eventLogger = runtime.eventLogger
            MeasurementRuntime.ensureEventLoggerReady(eventLogger)
            eventLogger
                .setUserProperty(l1, j, "auto", "")
            MeasurementRuntime.ensureStateReady(persisted)
            persisted.sessionId.set(j)
            // Clearing the flag stops checkSessionExpiry from starting another session until
            // expiry sets it again.
            persisted.startNewSession.set(false)
            val bundle = Bundle()
            bundle.putLong("", j)
            MeasurementRuntime.ensureEventLoggerReady(eventLogger)
            eventLogger.logEvent(l1, bundle, "auto", "")
            val s = persisted.pendingValue.get()
            // A second event is logged only when a non-empty pending value is stored.
            if (!TextUtils.isEmpty(s)) {
                val bundle2 = Bundle()
                bundle2.putString("", s)
                MeasurementRuntime.ensureEventLoggerReady(eventLogger)
                eventLogger.logEvent(l1, bundle2, "auto", "")
            }
        }
    }

    /**
     * Calls ensureStateReady before each read of the shared state.
     */
    fun checkSessionExpiry(l1: Long) {
        val tracker = target as SessionTracker
        tracker.checkOnWorkerThread()
        tracker.checkInitialized()
        val runtime = tracker.runtime as MeasurementRuntime
        val persisted = runtime.state
        MeasurementRuntime.ensureStateReady(persisted)
        // The expiry check runs before lastEventTime is overwritten with l1 below, so any use of
        // lastEventTime by hasSessionExpired sees the previous event time.
        val sessionExpired = persisted.hasSessionExpired(l1)
        val current = runtime.state
        if (sessionExpired) {
            MeasurementRuntime.ensureStateReady(current)
            current.startNewSession.set(true)
            runtime.lifecycle().reset()
        }
        MeasurementRuntime.ensureStateReady(current)
        current.lastEventTime.set(l1)
        // This also starts a session when the flag was left set by an earlier call, such as
        // checkAppForeground finding the app in the background.
        if (current.startNewSession.get()) {
            startSession(l1)
        }
    }

    fun checkAppForeground() {
        val tracker = target as SessionTracker
        tracker.checkOnWorkerThread()
        val runtime = tracker.runtime as MeasurementRuntime
        val persisted = runtime.state
        MeasurementRuntime.ensureStateReady(persisted)
        // Uses the wall clock, since no event time is passed in.
        val sessionExpired = persisted.hasSessionExpired(System.currentTimeMillis())
        if (sessionExpired) {
            val current = runtime.state
            MeasurementRuntime.ensureStateReady(current)
            current.startNewSession.set(true)
            val runningAppProcessInfo =
                ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(runningAppProcessInfo)
            // 100 is RunningAppProcessInfo.IMPORTANCE_FOREGROUND; in any other state the
            // new-session flag stays set for a later checkSessionExpiry.
            if (runningAppProcessInfo.importance == 100) {
                val logger = runtime.logger
                MeasurementRuntime.ensureLoggerReady(logger)
                logger.debug.log("Detected application was in foreground")
                startSession(System.currentTimeMillis())
            }
        }
    }
}
