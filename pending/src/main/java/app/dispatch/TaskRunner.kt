/*
 * Bundles a selector code and three untyped values into one Runnable, so that many unrelated
 * deferred jobs can be posted to an executor or handler through a single class. Each constructor
 * fixes taskId and the three slots. run() switches on taskId and casts first, second and third to
 * the types that branch expects, so the code and the slot types chosen at construction must agree
 * or run() throws ClassCastException. The branches record performance metrics, write Firestore
 * mutations, look up named queries, load bundles, query billing history by reflection, forward
 * WebView callbacks over a message channel, process camera configs and step fragment transitions.
 * Any code outside 0 to 28 falls through to the query target allocation branch.
 */
package app.dispatch

import analytics.AnalyticsConnector
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.fragment.app.H0_2
import androidx.fragment.app.f_2
import androidx.fragment.app.n_2
import androidx.lifecycle.F_2
import billing.BillingBridge
import billing.BillingClientWrapper
import billing.BridgeInvocationHandler
import billing.LegacyBillingBridge
import billing.ProductType
import billing.PurchaseHistoryHandler
import billing.PurchaseLogRunnable
import billing.PurchaseLogger
import billing.PurchaseTracker
import billing.ReflectionUtils
import bridge.ProxyRegistrar
import bundle.BundleLoader
import bundle.BundleMetadata
import bundle.BundleReader
import bundle.NamedQuery
import camera.CaptureConfig
import camera.CaptureError
import channels.Messenger
import com.google.android.gms.internal.ads.Yc
import com.google.firebase.firestore.I_2
import com.google.firebase.firestore.J_2
import com.google.firebase.firestore.S_2
import com.google.firebase.firestore.T_2
import com.google.firebase.firestore.U_2
import com.google.firebase.firestore.local.E_2
import com.google.firebase.firestore.local.e0_2
import com.google.firebase.firestore.local.h_2
import com.google.firebase.firestore.local.p_2
import com.google.firebase.firestore.local.u_2
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.perf.metrics.Trace
import com.google.firebase.perf.session.SessionManager
import com.google.firebase.perf.session.gauges.GaugeManager
import com.google.firebase.perf.util.q_2
import common.EmojiLoadCallback
import common.ErrorFactory
import common.FontProviderFinder
import config.ConfigContainer
import core.AsyncListener
import core.ClientCore
import core.LocalWriteTask
import core.QueryDefinition
import core.QueryTarget
import core.TaskForwarder
import core.TaskSupplier
import emoji.FontLoader
import fonts.FontMetadataLoader
import fonts.LoadCallbackWrapper
import fonts.MetadataLoader
import futures.FutureCompleter
import futures.PendingRequest
import http.HttpMethods
import httpmetric.HttpMetricRecorder
import imaging.CaptureKey
import imaging.CaptureSession
import inject.Provider
import lists.ListBuilder
import logging.Logger
import metrics.AppState
import metrics.GaugeData
import metrics.MetricRecord
import metrics.NetworkRequestData
import metrics.TraceData
import model.Mutation
import perf.PerformanceService
import perfconfig.PerfConfig
import perfplugin.HttpMetricRequest
import perfplugin.PerformancePlugin
import perfplugin.ResultCallback
import personalization.PersonalizationLogger
import plugins.IndexedCallable
import plugins.ResultMap
import processing.ProcessingSession
import registry.EntryProcessor
import requests.RequestListener
import requests.RequestMonitor
import safety.CrashGuard
import session.CameraEntry
import session.ResultHolder
import tasks.ResultTask
import tasks.TaskSource
import time.WriteTimestamp
import timing.Clock
import transport.MetricTransport
import webview.InstanceManager
import webview.ReplyCallback
import webview.ReplyHandler
import webview.WebViewClientProxy
import work.IndexedRunnable
import java.io.IOException
import java.lang.reflect.Proxy
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.Objects
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import kotlin.jvm.internal.Ref

/**
 * Runnable that performs one of several deferred actions, selected by [taskId],
 * over the three values it was created with.
 */
class TaskRunner : Runnable {
    /**
     * Selects the branch in run(). Values outside 0 to 28 reach the else branch, which allocates a
     * listen target for a query.
     */
    val taskId: Int

    /**
     * The three slots are fixed after construction and hold the per-task arguments. Their meaning
     * and expected types depend entirely on taskId.
     */
    val first: Any?

    val second: Any?

    val third: Any?

    constructor(session: CaptureSession, config: CaptureConfig, completer: FutureCompleter<*>) {
        // Code 22 runs the session's processor over the config and then completes the future.
        taskId = 22
        first = session
        second = config
        third = completer
    }

    /**
     * Code 25 is the same job as code 22, but its session slot holds a ProcessingSession instead
     * of a CaptureSession.
     */
    constructor(session: ProcessingSession, config: CaptureConfig, completer: FutureCompleter<*>) {
        taskId = 25
        first = session
        second = config
        third = completer
    }

    /**
     * General constructor. The caller must pass values whose runtime types match what the branch
     * for i2 casts them to, because nothing is checked until run().
     */
    constructor(obj: Any?, obj2: Any?, obj3: Any?, i2: Int) {
        this.taskId = i2
        this.first = obj
        this.second = obj2
        this.third = obj3
    }

    /**
     * Code 18 puts the logger into third and the context into second, which is not parameter
     * order, because case 18 reads them back from exactly those slots.
     */
    constructor(ref: Ref.ObjectRef<*>, logger: PurchaseLogger, context: Context) {
        taskId = 18
        first = ref
        third = logger
        second = context
    }

    /**
     * Used by code 26. Runs second when the processing session is active and third otherwise, so
     * both slots must hold Runnables.
     */
    private fun runForProcessingState() {
        if ((this.first as ProcessingSession).active) {
            (this.second as Runnable).run()
            return
        }
        (this.third as Runnable).run()
    }

    /**
     * Used by code 27. Ends the container's pending transition for the child view first, then
     * passes the effect object to a handler reached through the effect's own fields.
     */
    private fun finishViewTransition() {
        val container = this.first as ViewGroup
        val effect = this.third as f_2
        container.endViewTransition(this.second as View)
        effect.c.a.c(effect)
    }

    /**
     * Used by code 28. When the controller flag o is true, it reads the enter transition callback
     * of the fragment from second; otherwise it reads that of the fragment from first. The
     * returned value is not kept.
     */
    private fun requestEnterTransitionCallback() {
        val controller = this.third as n_2
        val inFragment = (this.first as H0_2).c
        val outFragment = (this.second as H0_2).c
        if (controller.o) {
            outFragment.getEnterTransitionCallback()
            return
        }
        inFragment.getEnterTransitionCallback()
    }

    /**
     * The casts to generic collection and task types below cannot be checked at runtime, so the
     * warnings are silenced for the whole method.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (this.taskId) {
            // Code 0 delegates to a static helper on SessionManager with the manager, the context
            // and the record.
            0 -> SessionManager.b(this.first as SessionManager, this.second as Context, this.third as SessionRecord)

            1 -> {
                // Code 1 logs that a listener finished and removes the pending request from the
                // monitor's listener list. If the request is not in the list, the removal simply
                // does nothing.
                val monitor = this.first as RequestMonitor
                Log.d("RequestMonitor", "RequestListener ${this.second as RequestListener} done $monitor")
                (monitor.listeners as MutableList<Any?>).remove(this.third as PendingRequest)
            }

            2 -> {
                // Code 2 applies the "enabled" argument to auto-init and reports the resulting
                // state back through the task source.
                val arguments = this.second as Map<*, *>
                val source = this.third as TaskSource<Any?>
                try {
                    val messaging = FirebaseMessaging.c()
                    val enabled = arguments["enabled"]
                    // A missing "enabled" key throws a NullPointerException here. It is caught
                    // below and delivered through setException rather than escaping run().
                    Objects.requireNonNull(enabled)
                    messaging.i(enabled as Boolean)
                    val result = ResultMap()
                    // The reported flag is read back from the messaging instance after the change,
                    // not copied from the argument.
                    result.put("isAutoInitEnabled", messaging.e.h())
                    source.setResult(result)
                } catch (e: Exception) {
                    source.setException(e)
                }
            }

            3 -> {
                // Codes 3, 4 and 5 share one pattern: build a fresh MetricRecord, set exactly one
                // payload (a trace, a network request or a gauge) and enqueue it with the given
                // app state.
                val transport = this.first as MetricTransport
                val builder = MetricRecord.newBuilder()
                // copyOnWrite makes sure the builder owns a mutable instance before the static
                // setter writes into builder.instance.
                builder.copyOnWrite()
                MetricRecord.setTrace(builder.instance as MetricRecord, this.second as TraceData)
                transport.enqueue(builder, this.third as AppState)
            }

            4 -> {
                val transport = this.first as MetricTransport
                val builder = MetricRecord.newBuilder()
                builder.copyOnWrite()
                MetricRecord.setNetworkRequest(builder.instance as MetricRecord, this.second as NetworkRequestData)
                transport.enqueue(builder, this.third as AppState)
            }

            5 -> {
                val transport = this.first as MetricTransport
                val builder = MetricRecord.newBuilder()
                builder.copyOnWrite()
                MetricRecord.setGauge(builder.instance as MetricRecord, this.second as GaugeData)
                transport.enqueue(builder, this.third as AppState)
            }

            6 -> {
                // Code 6 creates and starts a named trace, stores it under a new integer handle
                // and returns that handle to the caller.
                val name = this.first as String
                val callback = this.second as ResultCallback
                try {
                    PerformanceService.getInstance()
                    val trace = Trace(
                        name,
                        MetricTransport.INSTANCE,
                        Clock(27),
                        PerfConfig.getInstance(),
                        GaugeManager.getInstance()
                    )
                    trace.start()
                    // Handles come from a counter that is read and then incremented. For example,
                    // if nextTraceHandle is 4, the trace is stored under 4, the counter becomes 5
                    // and the callback receives 4L.
                    val handle = PerformancePlugin.nextTraceHandle
                    PerformancePlugin.nextTraceHandle = handle + 1
                    PerformancePlugin.traces.put(handle, trace)
                    callback.deliver(Result.success(handle.toLong()))
                } catch (e: Exception) {
                    // Any failure, including one thrown while constructing the trace, is reported
                    // through sendError instead of the success path.
                    PerformancePlugin.sendError(callback, e)
                }
            }

            7 -> {
                // Code 7 mirrors code 6 for HTTP metrics. It normalizes the method, starts the
                // timer, records the start time and stores the metric under a handle from a
                // separate counter.
                val request = this.first as HttpMetricRequest
                val callback = this.second as ResultCallback
                try {
                    val method = HttpMethods.normalize(request.httpMethod)
                    PerformanceService.getInstance()
                    val url = request.url
                    val metric = HttpMetricRecorder(url, method, MetricTransport.INSTANCE, q_2())
                    val timer = metric.timer
                    // The timer is started before its value H is copied into the builder, so the
                    // recorded start time is the moment of this call.
                    timer.d()
                    metric.metricBuilder.setStartTime(timer.H)
                    val handle = PerformancePlugin.nextMetricHandle
                    PerformancePlugin.nextMetricHandle = handle + 1
                    PerformancePlugin.httpMetrics.put(handle, metric)
                    callback.deliver(Result.success(handle.toLong()))
                } catch (e: Exception) {
                    PerformancePlugin.sendError(callback, e)
                }
            }

            8 -> {
                // Code 8 logs a personalization assignment to analytics. It logs only when the key
                // has personalization metadata with a non-empty choiceId that differs from the
                // last choice recorded for that key.
                val logger = this.first as PersonalizationLogger
                val key = this.second as String
                val config = this.third as ConfigContainer
                val state = logger.state
                // With no analytics connector available, nothing is logged and no assignment is
                // recorded.
                val connector = (state.analyticsProvider as Provider<*>).get() as AnalyticsConnector? ?: return
                val metadata = config.personalizationMetadata
                // An empty metadata object or an empty config values object ends the task early.
                if (metadata.length() < 1) return
                val values = config.configValues
                if (values.length() < 1) return
                val jsonObject = metadata.optJSONObject(key) ?: return
                val choiceId = jsonObject.optString("choiceId")
                if (choiceId.isEmpty()) return
                // Comparing and storing the assignment under one lock means two concurrent runs
                // for the same key and choice log it at most once.
                synchronized(state.assignments) {
                    val assignments = state.assignments as MutableMap<String, String>
                    // A repeat of the last recorded choice for the key is not logged again. A
                    // different choice replaces the old one and is logged.
                    if (choiceId == assignments[key]) {
                        return
                    }
                    assignments[key] = choiceId
                }

                val bundle = Bundle()
                bundle.putString("arm_key", key)
                bundle.putString("arm_value", values.optString(key))
                bundle.putString("personalization_id", jsonObject.optString("personalizationId"))
                // When armIndex is absent it is sent as -1.
                bundle.putInt("arm_index", jsonObject.optInt("armIndex", -1))
                bundle.putString("group", jsonObject.optString("group"))
                // Two events are sent: first the full assignment details, then a short event
                // carrying only the choice id.
                connector.logEvent("fp", "personalization_assignment", bundle)
                val bundle2 = Bundle()
                bundle2.putString("_fpid", choiceId)
                connector.logEvent("fp", "_fpc", bundle2)
            }

            9 -> {
                // Code 9 locates the font provider configuration, hands the executor to its
                // metadata loader and starts loading with a callback wrapper bound to that
                // executor.
                val loader = this.first as FontLoader
                val callback = this.second as EmojiLoadCallback
                val executor = this.third as ThreadPoolExecutor
                try {
                    val fontConfig = FontProviderFinder.find(loader.context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val metadataLoader = fontConfig.loader as FontMetadataLoader
                    // The executor field of the metadata loader is written while holding that
                    // loader's own lock.
                    synchronized(metadataLoader.lock) {
                        metadataLoader.executor = executor
                    }
                    (fontConfig.loader as MetadataLoader).load(LoadCallbackWrapper(callback, executor))
                } catch (th: Throwable) {
                    // On any throwable the callback is told of the failure and the executor is
                    // shut down.
                    callback.onFailed(th)
                    executor.shutdown()
                }
            }

            10 -> {
                // Codes 10 and 11 forward a WebViewClient callback across the message channel: a
                // client certificate request for code 10, a resource loading request for code 11.
                // They do this only when the client proxy is still registered in the instance
                // manager.
                val callback = ReplyCallback(2)
                val client = this.first as WebViewClientProxy
                val api = client.api
                val view = this.second as WebView
                val request = this.third as ClientCertRequest
                val registrar: ProxyRegistrar = api.registrar
                // For an unregistered client an error object is built and no message is sent.
                if (!(registrar.instanceManager as InstanceManager).containsInstance(client)) {
                    ErrorFactory.createError(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.",
                        ""
                    )
                } else {
                    val codec = registrar.getCodec()
                    val messenger = registrar.messenger as Messenger
                    // The arguments go out as an ordered list of client, view and request. The
                    // reply is handled by a ReplyHandler wrapping the callback.
                    Yc(
                        messenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest",
                        codec, null, 22, false
                    ).l(ListBuilder.of(client, view, request), ReplyHandler(callback, 24))
                }
            }

            11 -> {
                val callback = ReplyCallback(2)
                val client = this.first as WebViewClientProxy
                val api = client.api
                val view = this.second as WebView
                val request = this.third as WebResourceRequest
                val registrar: ProxyRegistrar = api.registrar
                if (!(registrar.instanceManager as InstanceManager).containsInstance(client)) {
                    ErrorFactory.createError(
                        "missing-instance-error",
                        "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.",
                        ""
                    )
                } else {
                    val codec = registrar.getCodec()
                    val messenger = registrar.messenger as Messenger
                    Yc(
                        messenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading",
                        codec, null, 22, false
                    ).l(ListBuilder.of(client, view, request), ReplyHandler(callback, 25))
                }
            }

            12 -> {
                // Code 12 delivers either the error or the result list to the holder's listener. A
                // non-null error wins, and in that case the result slot is never read.
                val error = this.first as CaptureError?
                val holder = this.second as ResultHolder
                if (error != null) {
                    holder.listener.onError(error)
                } else {
                    holder.listener.onResults(this.third as List<*>)
                }
            }

            13 -> {
                // Code 13 finds the first entry whose camera id equals the given id and passes the
                // observer to its state data. When nothing matches, nothing happens.
                val entries = this.first as ArrayList<*>
                val observer = this.second as F_2
                val id = this.third as String
                // An IllegalArgumentException from the search or from the call is swallowed.
                try {
                    var match: CameraEntry? = null
                    for (entry in entries) {
                        if ((entry as CameraEntry).cameraId() == id) {
                            match = entry
                            break
                        }
                    }
                    match?.stateData()?.j(observer)
                } catch (e: IllegalArgumentException) {
                    // ignored
                }
            }

            14 -> {
                // Code 14 forwards the value and the optional error to the delegate unless the
                // listener is muted. Events that arrive after muting are dropped.
                val listener = this.first as AsyncListener
                val value = this.second
                val error = this.third as J_2?
                if (!listener.muted) {
                    listener.delegate.onEvent(value, error)
                }
            }

            15 -> {
                // Code 15 writes a batch of mutations locally and stores the caller's task source
                // under the current user and the new batch id.
                val syncEngine = (this.first as ClientCore).syncEngine
                // checkCallback receives the operation name before any write happens.
                syncEngine.checkCallback("writeMutations")
                val localStore = syncEngine.localStore
                val timestamp = WriteTimestamp(Date())
                // The affected document keys are gathered from the mutations. Duplicate keys
                // collapse because they go into a HashSet.
                val keys = HashSet<Any?>()
                val mutations = this.second as List<Mutation>
                for (mutation in mutations) {
                    keys.add(mutation.key)
                }
                val writeTask = LocalWriteTask(localStore, keys, mutations, timestamp)
                // The write runs as a named operation in the persistence layer. Its result carries
                // the batch id in a and the changes passed to emitChanges in b.
                val result = localStore.a.j("Locally write mutations", writeTask) as h_2
                val batchId = result.a
                val pending = syncEngine.pendingWriteCallbacks as HashMap<Any?, MutableMap<Int, TaskSource<*>>>
                // The per-user map is created on the first write for that user, and later batches
                // are added to it.
                var callbacks = pending[syncEngine.currentUser]
                if (callbacks == null) {
                    callbacks = HashMap()
                    pending[syncEngine.currentUser] = callbacks
                }
                // Entries are keyed by batch id, so a reused id for the same user would replace
                // the earlier source.
                callbacks[batchId] = this.third as TaskSource<*>
                syncEngine.emitChanges(result.b, null)
                syncEngine.remoteStore.c()
            }

            16 -> {
                // Code 16 reads a named query from local persistence and turns its bundled query
                // into a QueryDefinition. When the name is unknown, it completes with null.
                val localStore = (this.first as ClientCore).localStore
                val name = this.second as String
                val namedQuery = localStore.a.j("Get named query", IndexedCallable(27, localStore, name)) as NamedQuery?
                val source = this.third as TaskSource<Any?>
                if (namedQuery != null) {
                    val bundledQuery = namedQuery.query
                    val target: QueryTarget = bundledQuery.target
                    // The definition copies the target's path, collection group, filters,
                    // ordering, limit and bounds. The limit type comes from the bundled query
                    // rather than from the target.
                    source.setResult(
                        QueryDefinition(
                            target.path,
                            target.collectionGroup,
                            target.filters,
                            target.orderBy,
                            target.limit,
                            bundledQuery.limitType,
                            target.startAt,
                            target.endAt
                        )
                    )
                } else {
                    source.setResult(null)
                }
            }

            17 -> {
                // Code 17 loads a data bundle and reports progress and the outcome through task.
                // It skips loading when the "Has newer bundle" check returns true, and reports
                // success either way.
                val reader = this.second as BundleReader
                val input = reader.input
                val task = this.third as S_2
                val syncEngine = (this.first as ClientCore).syncEngine
                val localStore = syncEngine.localStore
                val persistence = localStore.a
                try {
                    // The inner try turns any failure into a failed task. The outer finally closes
                    // the input whatever happened.
                    try {
                        var metadata = reader.metadata
                        // The first element of a bundle must be metadata. It is read once and
                        // cached on the reader, and the byte counter is reset so progress counts
                        // only the bytes after it.
                        if (metadata == null) {
                            val element = reader.nextElement()
                            if (element !is BundleMetadata) {
                                reader.fail("Expected first element in bundle to be a metadata object")
                                throw NullPointerException()
                            }
                            metadata = element
                            reader.metadata = metadata
                            reader.bytesRead = 0L
                        }

                        if (!(persistence.j("Has newer bundle", IndexedCallable(26, localStore, metadata)) as Boolean)) {
                            // The initial progress reports zero documents and zero bytes loaded
                            // out of the totals from the metadata, with state RUNNING.
                            task.v(U_2(0, metadata.totalDocuments, 0L, metadata.totalBytes, null, T_2.RUNNING))
                            val loader = BundleLoader(localStore, metadata)
                            var lastBytesRead = 0L
                            while (true) {
                                // This repeats the metadata check on every pass; once the metadata
                                // is cached, the check is skipped.
                                if (reader.metadata == null) {
                                    val element = reader.nextElement()
                                    if (element !is BundleMetadata) {
                                        reader.fail("Expected first element in bundle to be a metadata object")
                                        throw NullPointerException()
                                    }
                                    reader.metadata = element
                                    reader.bytesRead = 0L
                                }

                                // A null element marks the end of the bundle and ends the loop.
                                val element = reader.nextElement() ?: break
                                val bytesRead = reader.bytesRead
                                // The loader receives the bytes consumed since the previous
                                // element. For example, bytesRead going from 120 to 300 passes
                                // 180. Progress is reported only when the loader returns an
                                // update.
                                val progress = loader.add(element, bytesRead - lastBytesRead)
                                if (progress != null) {
                                    task.v(progress)
                                }
                                lastBytesRead = bytesRead
                            }
                            // After the last element, the collected changes are applied and
                            // emitted, and then the bundle metadata is saved as a named
                            // persistence operation.
                            syncEngine.emitChanges(loader.applyChanges(), null)
                            persistence.k(IndexedRunnable(28, localStore, metadata), "Save bundle")
                            val documents = metadata.totalDocuments
                            val bytes = metadata.totalBytes
                            // Completion reports all documents and all bytes as loaded, with state
                            // SUCCESS. The skip branch reports the same values.
                            task.u(U_2(documents, documents, bytes, bytes, null, T_2.SUCCESS))
                        } else {
                            val documents = metadata.totalDocuments
                            val bytes = metadata.totalBytes
                            task.u(U_2(documents, documents, bytes, bytes, null, T_2.SUCCESS))
                        }
                    } catch (e: Exception) {
                        Logger.warn("Firestore", "Loading bundle failed : %s", e)
                        // Failures are logged and reported as INVALID_ARGUMENT, wrapping the
                        // original cause.
                        task.t(J_2("Bundle failed to load", I_2.INVALID_ARGUMENT, e))
                    }
                } finally {
                    try {
                        // Errors while closing are only logged, so they never change the task
                        // outcome already set.
                        input.close()
                    } catch (e: IOException) {
                        Logger.warn("SyncEngine", "Exception while closing bundle", e)
                    }
                }
            }

            18 -> {
                // Code 18 queries subscription purchase history on the billing client held in the
                // ref, unless the guard has disabled PurchaseTracker. Errors go to the guard
                // instead of propagating.
                val ref = this.first as Ref.ObjectRef<*>
                val logger = this.third as PurchaseLogger
                val context = this.second as Context
                if (CrashGuard.isDisabled(PurchaseTracker::class.java)) return
                try {
                    (ref.element as BillingClientWrapper).queryPurchaseHistory(
                        ProductType.SUBS,
                        PurchaseLogRunnable(logger, context, 1)
                    )
                } catch (t: Throwable) {
                    CrashGuard.handle(PurchaseTracker::class.java, t)
                }
            }

            19 -> {
                // Code 19 queries purchase history through reflection. It builds a dynamic proxy
                // that implements the listener interface, backed by a handler holding the bridge,
                // the product type and the runnable. It then invokes the query method with the
                // type name and that proxy.
                val bridge = this.first as LegacyBillingBridge
                val productType = this.second as ProductType
                val runnable = this.third as Runnable
                if (CrashGuard.isDisabled(LegacyBillingBridge::class.java)) return
                try {
                    val listenerClass = bridge.listenerClass
                    val listener = Proxy.newProxyInstance(
                        listenerClass.classLoader,
                        arrayOf<Class<*>>(listenerClass),
                        PurchaseHistoryHandler(bridge, productType, runnable)
                    )
                    val clientClass = bridge.clientClass
                    val queryMethod = bridge.queryMethod
                    var client: Any? = null
                    // The client is read only when the guard has not disabled the bridge. If
                    // reading it fails, client stays null and is still passed to the reflective
                    // call.
                    if (!CrashGuard.isDisabled(bridge)) {
                        try {
                            client = bridge.client
                        } catch (t: Throwable) {
                            CrashGuard.handle(bridge, t)
                        }
                    }
                    ReflectionUtils.invoke(clientClass, queryMethod, client, productType.typeName(), listener)
                } catch (t: Throwable) {
                    CrashGuard.handle(LegacyBillingBridge::class.java, t)
                }
            }

            20 -> {
                // Code 20 differs from code 19 in that the query method takes a parameters object,
                // built by reflection through newBuilder, set product type and build, instead of a
                // bare type name.
                val bridge = this.first as BillingBridge
                val productType = this.second as ProductType
                val runnable = this.third as Runnable
                if (CrashGuard.isDisabled(BillingBridge::class.java)) return
                try {
                    val listenerClass = bridge.listenerClass
                    val listener = Proxy.newProxyInstance(
                        listenerClass.classLoader,
                        arrayOf<Class<*>>(listenerClass),
                        BridgeInvocationHandler(bridge, arrayOf<Any?>(productType, runnable), 1)
                    )
                    val clientClass = bridge.clientClass
                    val queryMethod = bridge.queryMethod
                    var client: Any? = null
                    if (!CrashGuard.isDisabled(bridge)) {
                        try {
                            client = bridge.client
                        } catch (t: Throwable) {
                            CrashGuard.handle(bridge, t)
                        }
                    }
                    val builderClass = bridge.paramsBuilderClass
                    var params: Any? = null
                    // If the guard disables the bridge or building fails, params stays null and
                    // the query is still invoked with it.
                    if (!CrashGuard.isDisabled(bridge)) {
                        try {
                            val builder = ReflectionUtils.invoke(bridge.paramsClass, bridge.newBuilderMethod, null)
                            val typedBuilder = ReflectionUtils.invoke(
                                builderClass,
                                bridge.setProductTypeMethod,
                                builder,
                                productType.typeName()
                            )
                            params = ReflectionUtils.invoke(builderClass, bridge.buildMethod, typedBuilder)
                        } catch (t: Throwable) {
                            CrashGuard.handle(bridge, t)
                        }
                    }
                    ReflectionUtils.invoke(clientClass, queryMethod, client, params, listener)
                } catch (t: Throwable) {
                    CrashGuard.handle(BillingBridge::class.java, t)
                }
            }

            21 -> {
                // Code 21 chooses second or third by whether the capture session is active, as
                // code 26 does for processing sessions.
                if ((this.first as CaptureSession).active) {
                    (this.second as Runnable).run()
                } else {
                    (this.third as Runnable).run()
                }
            }

            22 -> {
                // A RuntimeException from processing fails the future, and success completes it
                // with null. Other throwables are not caught here.
                val config = this.second as CaptureConfig
                val completer = this.third as FutureCompleter<Any?>
                val session = this.first as CaptureSession
                try {
                    session.processor.process(config)
                    completer.set(null)
                } catch (exception: RuntimeException) {
                    completer.setException(exception)
                }
            }

            // Code 23 hands the key and the map entry to the entry processor.
            23 -> (this.first as EntryProcessor).process(this.second as CaptureKey, this.third as Map.Entry<*, *>)

            24 -> {
                // Code 24 calls the supplier on this thread and forwards the outcome of the
                // returned task into the source, using the given executor.
                val supplier = this.first as TaskSupplier
                val executor = this.second as Executor
                val source = this.third as TaskSource<Any?>
                try {
                    (supplier.call() as ResultTask<*>).addListener(executor, TaskForwarder(source))
                } catch (exception: Exception) {
                    // Exceptions from the supplier fail the source directly. Other throwables,
                    // such as errors, are wrapped in IllegalStateException, so the source is still
                    // failed rather than left pending.
                    source.setException(exception)
                } catch (throwable: Throwable) {
                    source.setException(IllegalStateException("Unhandled throwable in callTask.", throwable))
                }
            }

            25 -> {
                val config = this.second as CaptureConfig
                val completer = this.third as FutureCompleter<Any?>
                val session = this.first as ProcessingSession
                try {
                    session.processor.process(config)
                    completer.set(null)
                } catch (exception: RuntimeException) {
                    completer.setException(exception)
                }
            }

            // Codes 26 to 28 delegate to the private helpers above.
            26 -> runForProcessingState()

            27 -> finishViewTransition()

            28 -> requestEnterTransitionCallback()

            else -> {
                // Any other code allocates a listen target for a query. It takes the next target
                // id from the generator, stores the id and the new target data in the allocation
                // object, and adds the target data through localStore.i.
                val localStore = this.first as p_2
                val idGenerator = localStore.m
                val targetId = idGenerator.nextId
                // Ids advance by 2, so every id from one generator keeps the parity of its
                // starting value. For example, starting at 2 yields 2, then 4, then 6.
                idGenerator.nextId = targetId + 2
                val allocation = this.second as u_2
                allocation.a = targetId
                // The sequence number comes from the persistence layer and is recorded in the
                // target data together with the LISTEN purpose.
                val sequenceNumber = localStore.a.f().x()
                val targetData = e0_2(this.third as QueryTarget, targetId, sequenceNumber, E_2.LISTEN)
                allocation.b = targetData
                localStore.i.g(targetData)
            }
        }
    }
}
