/*
 * Decides at startup whether a stored session can be resumed, and reports the outcome through
 * sessionLiveData, profileIncompleteLiveData or errorLiveData. loadSession first needs stored
 * tokens. It then uses a stored profile, or fetches one through profileRepository and writes it to
 * the "data" preferences. A failed fetch is recorded and retried once before the error flag is
 * posted. The class also has small helpers for checking deep-link URIs and for stripping accents.
 * Its coroutine scope runs on the main dispatcher under its own Job, which onCleared cancels.
 */
package com.syverio.appcompania.viewmodels.initialaccess

import android.app.Application
import android.content.Context
import android.net.Uri
import com.syverio.appcompania.firebase.models.FBMaintenanceModeParametrization
import com.syverio.appcompania.models.home.BannerItem
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import java.text.Normalizer
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import repository.profile.ProfileRepository
import repository.security.SecurityRepository
import unnamed.BaseViewModel
import unnamed.CacheConfig
import unnamed.CoroutineResultHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import unnamed.Environment
import unnamed.ErrorReporter
import unnamed.GetMaintenanceModeUseCase
import unnamed.GetShoppingCategoriesUseCase
import com.google.gson.Gson
import androidx.lifecycle.MutableLiveData
import unnamed.NavigationHelper
import unnamed.Screen
import unnamed.ScreenManager
import unnamed.ServiceError
import unnamed.SharedPreferenceUtils

class SplashViewModel(
    application: Application,
    private val dispatcher: CoroutineDispatcher,
    private val maintenanceModeUseCase: GetMaintenanceModeUseCase,
    private val shoppingCategoriesUseCase: GetShoppingCategoriesUseCase
) : BaseViewModel(application), CoroutineScope, ErrorReporter {

    private val appContext = application
    private val screenManager = ScreenManager()
    /**
     * Matches runs of the combining marks that NFD normalization splits off accented letters, so
     * removeDiacritics can drop them.
     */
    private val diacriticsRegex = "\\p{InCombiningDiacriticalMarks}+".toRegex()
    /**
     * Parent job of this scope; cancelling it in onCleared cancels every coroutine launched in the
     * scope.
     */
    private val appCoroutineContext = Job() as CompletableJob
    /**
     * 1 means the first load attempt; the failure callback sets it to 2 before retrying, so only
     * one retry happens.
     */
    private var loadAttempts = 1
    val sessionLiveData = MutableLiveData<Boolean>()
    val errorLiveData = MutableLiveData<Boolean>()
    val profileIncompleteLiveData = MutableLiveData<Boolean>()
    private val loadingLiveData = MutableLiveData<Boolean>()
    private val bannerLiveData = MutableLiveData<BannerItem?>()
    private val maintenanceLiveData = MutableLiveData<FBMaintenanceModeParametrization?>()
    val profileRepository = ProfileRepository()
    val securityRepository = SecurityRepository()

    /**
     * Main dispatcher plus this view model's own job, so launched work runs on the UI thread and
     * ends with the view model.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + appCoroutineContext


    init {
        // The cache has to be configured here, before loadSession can call getProfileCached.
        profileRepository.setupCache(CacheConfig(application))
    }

    fun loadSession() {
        // Clears the error flag at the start of every attempt, the retry included, so observers
        // see false before a new outcome.
        errorLiveData.postValue(false)
        // Null tokens mean there is no stored session, and the observers get sessionLiveData false
        // without any network call.
        val tokens = SharedPreferenceUtils.getAppTokens(appContext, 1)
        if (tokens != null) {
            val profile = SharedPreferenceUtils.getProfile(appContext)
            if (profile != null) {
                // Both flags must hold to start the session; a profile that fails either one goes
                // to the profile-incomplete path instead.
                if (profile.isDataComplete && profile.isVerified) {
                    NavigationHelper.startUserSession(profile, appContext)
                    sessionLiveData.postValue(true)
                } else {
                    profileIncompleteLiveData.postValue(true)
                }
            } else {
                profileRepository.getProfileCached(
                    Environment.PROD,
                    tokens.iaccessToken,
                    tokens.accessToken,
                    "exito", { profile ->
                        val gson = Gson()
                        // The fetched profile is serialized and stored under "profile" in the
                        // private "data" preferences before any branch is taken.
                        val jProfile = gson.toJson(profile)
                        val sharedPreferences =
                            appContext.getSharedPreferences("data", Context.MODE_PRIVATE)
                        with(sharedPreferences.edit()) {
                            putString("profile", jProfile)
                            // apply writes asynchronously, so the navigation below does not wait
                            // for the disk write.
                            apply()
                        }
                        if (profile.isDataComplete && profile.isVerified) {
                            NavigationHelper.startUserSession(
                                profile,
                                appContext
                            )
                            sessionLiveData.postValue(true)
                        } else {
                            profileIncompleteLiveData.postValue(true)
                        }
                    }, {
                        // Every failure is reported to Crashlytics with a message built by
                        // buildErrorMessage, before the retry decision is made.
                        CoroutineResultHelper.recordError(
                            buildErrorMessage(
                                "getProfileCached",
                                it
                            ), Firebase.crashlytics
                        )
                        // Trace: the first failure sets the counter to 2 and reruns loadSession
                        // from the token check. A second failure finds 2 and posts errorLiveData
                        // true. The counter is never set back to 1.
                        if (loadAttempts == 1) {
                            loadAttempts = 2
                            loadSession()
                        } else {
                            errorLiveData.postValue(true)
                        }
                    })
            }
        } else {
            sessionLiveData.postValue(false)
        }
    }

    fun hasMapQuery(pathSegments: List<String>, data: Uri): Boolean {
        // getQueryParameter returns null when "map" is absent, but returns an empty string for
        // "map=", which still counts as present.
        val map = data.getQueryParameter("map")
        // Needs at least one path segment as well; "/?map=x" with no segments gives false.
        return pathSegments.size >= 1 && map != null
    }


    fun removeDiacritics(input: String): String {
        val normalized = Normalizer.normalize(input, Normalizer.Form.NFD)
        // Example: "Bogotá, DC" is split by NFD into "Bogota" plus a combining acute, the regex
        // removes the mark, and the comma is then dropped, giving "Bogota DC".
        return diacriticsRegex.replace(normalized, "").replace(",", "")
    }

    override fun setCurrentScreen(screen: Screen) {
        screenManager.setCurrentScreen(screen)
    }

    override fun buildErrorMessage(
        point_of_error: String?,
        list: List<ServiceError>,
        response_send: String?,
        response_receive: String?,
        screen: Screen?
    ): String = screenManager.buildErrorMessage(
        point_of_error,
        list,
        response_send,
        response_receive,
        screen
    )

    /**
     * Example: segments ["store", "p"] give true, while ["p"] gives false because there is no
     * index 1.
     */
    fun hasSecondSegmentP(pathSegments: List<String>): Boolean =
        pathSegments.size >= 2 && pathSegments[1] == "p"

    override fun onCleared() {
        // Cancels the scope's job so that pending coroutines launched from this view model stop
        // with it.
        coroutineContext.cancel()
    }
}
