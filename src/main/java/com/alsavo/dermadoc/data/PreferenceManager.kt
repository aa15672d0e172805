/*
 * Persists app state in a private SharedPreferences file named preferences: the subscription as
 * Gson JSON, a separate available-scan counter, profile strings and an onboarding flag.
 * Subscription and counter writes call BackupManager.dataChanged so the backup service learns of
 * the change, while profile and onboarding writes do not. Every write uses apply, so it commits to
 * disk asynchronously, while later reads from this object already see the new values in memory.
 */
package com.alsavo.dermadoc.data

import android.app.backup.BackupManager
import android.content.Context
import com.alsavo.dermadoc.data.models.UserProfile
import com.google.gson.Gson

class PreferenceManager(private val context: Context) {

    private val preference =
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE)
    private val SUBSCRIBE = "subscribe"
    private val AVAILABLE_SCANS = "availableScans"

    private val gson = Gson()
    private val backupManager: BackupManager = BackupManager(context)

    fun saveSubscribe(subscribe: Subscribe) {
        preference.edit().putString(SUBSCRIBE, gson.toJson(subscribe)).apply()
        backupManager.dataChanged()
    }

    fun loadSubscribe(): Subscribe {
        val string = preference.getString(SUBSCRIBE, "")!!
        if (string.isEmpty())
            // With nothing stored, this returns buyDate 0, an empty type and 0 scans, which
            // isExpired reports as expired.
            return Subscribe(0, "", 0)
        return gson.fromJson(string, Subscribe::class.java)
    }

    fun decreaseSubscribeScans() {
        val subscribe = loadSubscribe()
        // There is no lower bound, so a count of 0 is saved as -1.
        subscribe.availableScansCount--
        saveSubscribe(subscribe)
    }

    /**
     * This counter is stored apart from the subscription's own availableScansCount and reads as 0
     * until first written.
     */
    fun loadAvailableScans(): Int {
        return preference.getInt(AVAILABLE_SCANS, 0)
    }

    fun increaseAvailableScans() {
        val availableScans = loadAvailableScans()
        preference.edit().putInt(AVAILABLE_SCANS, availableScans + 1).apply()
        backupManager.dataChanged()
    }

    fun decreaseAvailableScans() {
        val availableScans = loadAvailableScans()
        preference.edit().putInt(AVAILABLE_SCANS, availableScans - 1).apply()
        backupManager.dataChanged()
    }

    fun debugConsumeAllScans() {
    }

    fun saveUserProfile(userProfile: UserProfile) {
        preference.edit()
            .putString("name", userProfile.name)
            .putString("age", userProfile.age)
            .putString("gender", userProfile.gender)
            .putString("skinColor", userProfile.skinColor)
            .putString("eyeColor", userProfile.eyeColor)
            .putString("hairColor", userProfile.hairColor)
            .apply()
    }

    fun loadUserProfile(): UserProfile {
        val userProfile = UserProfile()
        // Each missing key reads back as an empty string, so a fresh install yields a profile with
        // every field empty.
        userProfile.name = preference.getString("name", "")!!
        userProfile.age = preference.getString("age", "")!!
        userProfile.gender = preference.getString("gender", "")!!
        userProfile.skinColor = preference.getString("skinColor", "")!!
        userProfile.eyeColor = preference.getString("eyeColor", "")!!
        userProfile.hairColor = preference.getString("hairColor", "")!!
        return userProfile
    }

    fun saveUserVisitedOnboarding() {
        preference.edit()
            .putBoolean("visitedOnboarding", true)
            .apply()
    }

    fun loadUserIsVisitedOnboarding(): Boolean {
        return preference.getBoolean("visitedOnboarding", false)
    }

}
