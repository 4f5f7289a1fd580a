/*
 * Wraps one of seventeen small deferred jobs as a Runnable: the constructor records an integer
 * kind and two untyped arguments, and run() switches on kind, casts the arguments to the types
 * that branch expects and does the work. The jobs include posting deep-link data to a handler,
 * timing out IPC requests, finishing a barcode scanner release, loading or creating a persisted
 * app set ID, and draining a reference queue to run cleanup tasks. A kind paired with arguments of
 * the wrong types fails with a ClassCastException only when run() executes. toString gives a
 * descriptive form only for kind 5.
 */
package app.tasks;

import common.FutureResults;
import common.ToStrings;
import common.TriggerCallback;
import common.UriChecks;

import measurement.Event;
import measurement.MeasurementHost;
import measurement.MeasurementLog;
import measurement.StringHelper;
import measurement.TriggerFrontend;
import measurement.TriggerUri;

import deeplinks.DeepLinkData;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import com.google.android.gms.internal.ads.A7_2;
import com.google.android.gms.internal.ads.F7_2;
import com.google.android.gms.internal.ads.L4_2;
import com.google.android.gms.internal.ads.Mq;
import com.google.android.gms.internal.ads.nk;
import com.google.android.gms.internal.ads.rw;

import io.flutter.plugins.googlemaps.z0_2;

import java.lang.ref.ReferenceQueue;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import logging.EventBuilder;

import mlkit.BarcodeOptions;
import mlkit.DetectorType;
import mlkit.EventLogger;
import mlkit.EventName;
import mlkit.LogTask;
import mlkit.PairRunnable;

import barcode.OptionsMapper;
import barcode.ScannerState;

import completion.ResultCompleter;

import checks.Checks;

import producers.EventSupplier;

import flags.FlagRegistry;
import flags.ValueBox;

import runtime.CleanupReference;
import runtime.TaskExecutor;

import caches.FormatCache;
import caches.ResultCache;

import linking.LinkStreamHandler;

import handlers.MainThreadChannel;

import webtagging.ScriptRequest;
import webtagging.SignalCollector;
import webtagging.TaggingInterface;

import adslog.AdLogger;

import adsruntime.AdsRuntime;

import pending.PendingResult;

import internal.FailureAccess;

import ipc.Connection;
import ipc.Request;

import errors.RequestException;

import results.StatusHolder;

import callbacks.StatusListener;

import status.ErrorStatus;

import requests.ImageRequest;

import engine.CallbackEntry;
import engine.CallbackException;
import engine.CallbackList;
import engine.LoadJob;

import executors.ExecutorHolder;

import channels.Message;

import dispatch.MessageSink;

import recreation.RecreationMethods;
import recreation.RecreationTracker;

import appset.AppSetClient;
import appset.AppSetException;

import appsetinfo.IdResult;

import functional.Sink;

import v4.ReferenceOwner;
import v4.Subscriber;
import v4.ValueSource;

import support.AtomicAccessor;
import support.Holder;

import values.Value;
import values.ValueSink;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run() and toString(); 0 to 16 have their own cases, and any other
     * value, negatives included, falls to the default, which treats firstArg as a ValueSource and
     * secondArg as a ValueSink.
     */
    public final int kind;
    /**
     * The required type depends on kind; for example, kind 6 needs a Request here and a Connection
     * in secondArg.
     */
    public final Object firstArg;
    public final Object secondArg;

    public DispatchRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.firstArg = first;
        this.secondArg = second;
    }

    private void finishRelease() {
        ScannerState state = (ScannerState) this.secondArg;
        ResultCompleter completer = (ResultCompleter) this.firstArg;
        // The counter tracks active users, and only the call that brings it to zero releases the
        // detector; earlier callers just clear the caches and complete.
        int remaining = ((AtomicInteger) state.activeCount).decrementAndGet();
        // A negative count means more releases than acquisitions, so the check throws instead of
        // releasing twice.
        Checks.checkState(remaining >= 0);
        if (remaining == 0) {
            synchronized (state) {
                state.detector.release();
                // Static, so it is set for every ScannerState once any instance has been closed.
                ScannerState.everClosed = true;
                EventBuilder logRequest = new EventBuilder();
                DetectorType type = state.thickModel ? DetectorType.TYPE_THICK : DetectorType.TYPE_THIN;
                EventLogger sender = state.logger;
                logRequest.detectorType = type;
                // The close event records the thin or thick detector type and the configured
                // formats, and it is sent on TaskExecutor so logging does not run inside the
                // monitor.
                ValueBox builder = new ValueBox(28);
                builder.value = OptionsMapper.toFormats(state.options);
                logRequest.options = new BarcodeOptions(builder);
                EventSupplier callback = new EventSupplier(logRequest, 0);
                EventName kind = EventName.ON_DEVICE_BARCODE_CLOSE;
                String appId = sender.getAppId();
                TaskExecutor.INSTANCE.execute(new LogTask(sender, callback, kind, appId));
            }
            ((AtomicBoolean) state.inUse).set(false);
        }
        // Both caches are cleared on every call, not only on the final release.
        ResultCache.entries.clear();
        FormatCache.entries.clear();
        // A null result only signals that the release step has finished.
        completer.setResult(null);
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                ((EventProcessor) this.firstArg).process((Event) this.secondArg);
                break;
            case 1:
                LinkStreamHandler provider = (LinkStreamHandler) this.secondArg;
                // getClass() dereferences the provider, so a null provider fails here before any
                // parsing.
                provider.getClass();
                DeepLinkData link = (DeepLinkData) this.firstArg;
                String deeplink = (String) link.deeplink;
                // Parameters are parsed only once and stored back into the link, so a later
                // dispatch of the same link reuses the map.
                if (link.urlParameters == null) {
                    Uri uri = (Uri) link.uri;
                    // Android's getQueryParameterNames rejects opaque URIs such as "mailto:x", so
                    // for them urlParameters stays null and the empty-map fallback below applies.
                    if (UriChecks.isHierarchical(uri)) {
                        Set<String> paramNames = uri.getQueryParameterNames();
                        // For "?a=1&b=2" this yields {a=1, b=2}; for a repeated name,
                        // getQueryParameter returns its first value.
                        link.urlParameters = new HashMap<>(paramNames.size());
                        for (String name : paramNames) {
                            ((HashMap) link.urlParameters).put(name, uri.getQueryParameter(name));
                        }
                    }
                }
                HashMap urlParameters = (HashMap) link.urlParameters;
                // The payload then always carries a map, never null.
                if (urlParameters == null) {
                    urlParameters = new HashMap<>();
                }
                HashMap<String, Object> payload = new HashMap<>();
                payload.put("deeplink", deeplink);
                payload.put("passthrough", (String) link.passthrough);
                payload.put("isDeferred", link.isDeferred);
                payload.put("urlParameters", urlParameters);
                ((MainThreadChannel) provider.channel).handler.post(new PairRunnable(25, provider, payload, false));
                break;
            case 2:
                // Only slot 0 of the array is read; a null slot means there is nothing to queue.
                nk sdkResponse = ((nk[]) this.firstArg)[0];
                if (sdkResponse != null) {
                    Mq urlErrorLogger = ((SignalCollector) this.secondArg).signalQueue;
                    rw urlError = A7_2.t0(sdkResponse);
                    // Locks the queue object itself, and addFirst places the newest entry at the
                    // head.
                    synchronized (urlErrorLogger) {
                        urlErrorLogger.a.addFirst(urlError);
                    }
                }
                break;
            case 3:
                TaggingInterface messenger = (TaggingInterface) this.secondArg;
                Uri lastTrigger = Uri.parse((String) this.firstArg);
                try {
                    boolean taggingEnabled = ((Boolean) FlagRegistry.INSTANCE.reader.get(F7_2.Ib)).booleanValue();
                    WebView webView = messenger.webView;
                    Context ctx = messenger.context;
                    // The alternate appender is used only when the flag is on and it is present;
                    // otherwise signalAppender handles the URI.
                    if (!taggingEnabled || messenger.alternateAppender == null) {
                        lastTrigger = messenger.signalAppender.a(lastTrigger, ctx, webView, null);
                    } else {
                        lastTrigger = messenger.alternateAppender.a(lastTrigger, ctx, webView, null);
                    }
                } catch (L4_2 e) {
                    AdLogger.error("Failed to append the click signal to URL: ", e);
                    AdsRuntime.instance.exceptionReporter.report("TaggingLibraryJsInterface.recordClick", e);
                }
                messenger.clickOpener.open(lastTrigger.toString(), null, null);
                break;
            case 4:
                ScriptRequest runnablePair = (ScriptRequest) this.secondArg;
                ((TaggingInterface) runnablePair.target).webView.evaluateJavascript((String) this.firstArg, null);
                break;
            case 5:
                TriggerCallback clickUrl = (TriggerCallback) this.firstArg;
                PendingResult navigationTask = (PendingResult) this.secondArg;
                if (navigationTask instanceof FailureAccess) {
                    FailureAccess failureAccess = (FailureAccess) navigationTask;
                }
                try {
                    // getDone rethrows the task's failure; an ExecutionException is unwrapped so
                    // the callback sees the original cause.
                    FutureResults.getDone(navigationTask);
                } catch (ExecutionException e) {
                    clickUrl.onFailure(e.getCause());
                    return;
                } catch (RuntimeException | Error e2) {
                    clickUrl.onFailure(e2);
                    return;
                }
                // Success clears the registering flag and resets the backoff level to 1 before the
                // next trigger starts.
                TriggerFrontend outer = (TriggerFrontend) clickUrl.frontend;
                outer.checkOnWorker();
                clickUrl.onSucceeded();
                outer.registering = false;
                outer.backoffLevel = 1;
                MeasurementLog logger = ((MeasurementHost) outer.host).log;
                MeasurementHost.ensureInitialized(logger);
                TriggerUri event = (TriggerUri) clickUrl.trigger;
                logger.verbose.log(event.uri, "Successfully registered trigger URI");
                // Moves on to the next queued trigger; return here has the same effect as break.
                outer.processNextTrigger();
                return;
            case 6:
                Connection queue = (Connection) this.secondArg;
                int requestId = ((Request) this.firstArg).id;
                synchronized (queue) {
                    // The request is still in the map only if no response has removed it, so a
                    // late timeout for an answered request does nothing.
                    Request pending = (Request) queue.pending.get(requestId);
                    if (pending != null) {
                        Log.w("MessengerIpcClient", "Timing out request: " + requestId);
                        queue.pending.remove(requestId);
                        pending.fail(new RequestException("Timed out waiting for response", null));
                        // After the removal the connection may have no pending requests, which is
                        // the case releaseIfIdle checks.
                        queue.releaseIfIdle();
                    }
                }
                break;
            case 7:
                StatusHolder holder = (StatusHolder) this.secondArg;
                StatusListener errorCallback = (StatusListener) this.firstArg;
                ErrorStatus error = (ErrorStatus) holder.status;
                // A null status means no error, and the listener is not called.
                if (error != null) errorCallback.onStatus(error);
                break;
            case 8:
                ImageRequest counter = (ImageRequest) this.secondArg;
                // Fails fast if the request object has already been recycled.
                counter.stateVerifier.throwIfRecycled();
                // Locks the request before the load job; code that takes both locks must use the
                // same order to avoid deadlock.
                synchronized (counter.requestLock) {
                    synchronized ((LoadJob) this.firstArg) {
                        CallbackList set = ((LoadJob) this.firstArg).callbacks;
                        ImageRequest cancelable = (ImageRequest) this.secondArg;
                        set.getClass();
                        CallbackEntry entry = new CallbackEntry(cancelable, ExecutorHolder.direct);
                        // The failure is reported only if this request is still registered on the
                        // job, so a request removed earlier gets no callback.
                        if (set.entries.contains(entry)) {
                            LoadJob pool = (LoadJob) this.firstArg;
                            ImageRequest target = (ImageRequest) this.secondArg;
                            pool.getClass();
                            try {
                                target.onLoadFailed(pool.exception, 5);
                            } catch (Throwable t) {
                                // Any throwable from the callback is wrapped so the caller can
                                // tell a callback failure from a load failure.
                                throw new CallbackException(t);
                            }
                        }
                        ((LoadJob) this.firstArg).decrementPending();
                    }
                }
                break;
            case 9:
                Message request = (Message) this.secondArg;
                ((MessageSink) this.firstArg).deliver(request);
                break;
            case 10:
                // Stores firstArg as the tracker's target.
                RecreationTracker recreationTask = (RecreationTracker) this.secondArg;
                recreationTask.target = this.firstArg;
                break;
            case 11:
                Method stopActivity = RecreationMethods.performStopActivity3Params;
                try {
                    // Prefers the three-parameter performStopActivity and falls back to the
                    // two-parameter form when the former was not found.
                    if (stopActivity != null) {
                        stopActivity.invoke(this.secondArg, this.firstArg, Boolean.FALSE, "AppCompat recreation");
                    } else {
                        RecreationMethods.performStopActivity2Params.invoke(this.secondArg, this.firstArg, Boolean.FALSE);
                    }
                    break;
                } catch (RuntimeException e3) {
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown; subclasses and other throwables are logged and swallowed.
                    if (e3.getClass() == RuntimeException.class && e3.getMessage() != null && e3.getMessage().startsWith("Unable to stop")) {
                        throw e3;
                    }
                } catch (Throwable t) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", t);
                }
                break;
            case 12:
                ReferenceQueue referenceQueue = (ReferenceQueue) this.secondArg;
                // Runs until the set is empty; each cleanup that runs removes its reference from a
                // collection, which must shrink this set for the loop to end.
                while (!((Set) this.firstArg).isEmpty()) {
                    try {
                        // remove() blocks until the garbage collector enqueues a reference.
                        CleanupReference item = (CleanupReference) referenceQueue.remove();
                        // remove returns true only if the reference was still in the collection,
                        // so each cleanup task runs at most once.
                        if (item.references.remove(item)) {
                            item.clear();
                            item.cleanupTask.getClass();
                            ((Runnable) item.cleanupTask).run();
                        }
                    } catch (InterruptedException ignored) {
                    }
                }
                break;
            case 13:
                finishRelease();
                break;
            case 14:
                AppSetClient client = (AppSetClient) this.secondArg;
                Context context = (Context) client.context;
                SharedPreferences store = AppSetClient.prefs(context);
                String id = store.getString("app_set_id", null);
                long created = AppSetClient.prefs((Context) client.context).getLong("app_set_id_last_used_time", -1L);
                // An app set ID expires 390 days after it was last used.
                long expires = created != -1 ? created + 33696000000L : -1;
                ResultCompleter completer = (ResultCompleter) this.firstArg;
                // When no last-used time is stored, expires is -1 and any current time exceeds it,
                // so a new ID is generated even if one already exists.
                if (id == null || System.currentTimeMillis() > expires) {
                    id = UUID.randomUUID().toString();
                    try {
                        SharedPreferences prefs = context.getSharedPreferences("app_set_id_storage", 0);
                        // commit() writes synchronously and returns false on failure, which is
                        // turned into an AppSetException.
                        if (!prefs.edit().putString("app_set_id", id).commit()) {
                            String pkg = String.valueOf(context.getPackageName());
                            Log.e("AppSet", pkg.length() != 0 ? "Failed to store app set ID generated for App ".concat(pkg) : new String("Failed to store app set ID generated for App "));
                            throw new AppSetException("Failed to store the app set ID.");
                        }
                        // The new ID is marked as used before its creation time is written.
                        AppSetClient.markUsed(context);
                        SharedPreferences prefs2 = context.getSharedPreferences("app_set_id_storage", 0);
                        long now = System.currentTimeMillis();
                        if (!prefs2.edit().putLong("app_set_id_creation_time", now).commit()) {
                            String pkg = String.valueOf(context.getPackageName());
                            Log.e("AppSet", pkg.length() != 0 ? "Failed to store app set ID creation time for App ".concat(pkg) : new String("Failed to store app set ID creation time for App "));
                            throw new AppSetException("Failed to store the app set ID creation time.");
                        }
                    } catch (AppSetException e) {
                        // Any storage failure completes the task with the error instead of a
                        // result.
                        completer.setError(e);
                        return;
                    }
                } else {
                    try {
                        // A still-valid ID only has its last-used time refreshed.
                        AppSetClient.markUsed(context);
                    } catch (AppSetException e) {
                        completer.setError(e);
                        return;
                    }
                }
                // Both the reuse and the creation paths reach this point with a non-null id.
                completer.setResult(new IdResult(id, 1));
                break;
            case 15:
                ((Sink) this.secondArg).accept(this.firstArg);
                break;
            case 16:
                ReferenceOwner wrapper = (ReferenceOwner) this.secondArg;
                AtomicReference method = wrapper.reference;
                // Fails fast if the owner holds no AtomicReference before a subscription is made.
                Objects.requireNonNull(method);
                AtomicAccessor supplier = new AtomicAccessor(method, 26);
                z0_2 empty = new z0_2();
                ((Subscriber) this.firstArg).subscribe(supplier, empty);
                break;
            default:
                // Reached for every kind not listed above.
                ValueSource task = (ValueSource) this.firstArg;
                Value source = task.produce();
                ((ValueSink) this.secondArg).receive(source);
                break;
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 5:
                // Only kind 5 has a descriptive form; it lists firstArg, the TriggerCallback.
                StringHelper helper = ToStrings.helper(this);
                // A new holder is linked after the current tail and becomes the new tail, keeping
                // the chain of values in order.
                Holder step = new Holder(24, false);
                ((Holder) helper.tail).next = step;
                helper.tail = step;
                step.value = (TriggerCallback) this.firstArg;
                return helper.toString();
            default:
                return super.toString();
        }
    }

    // Takes the two arguments in reverse order.
    public DispatchRunnable(int kind, Object second, Object first, boolean swapped) {
        this.kind = kind;
        this.secondArg = second;
        this.firstArg = first;
    }
}
