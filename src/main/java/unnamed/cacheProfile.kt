package unnamed

import android.content.Context

/** Keeps a fetched profile as the user's profile (the preferences' "profile", read by SharedPreferenceUtils.getProfile). */
fun cacheProfile(profile: UserProfile, context: Context) = SharedPreferenceUtils.saveProfile(profile, context)
