/*
 * Passes the profile screen's reads straight through to PreferenceManager, with no caching, so
 * every call reads the stored values again.
 */
package com.alsavo.dermadoc.ui.profile

import androidx.lifecycle.ViewModel
import com.alsavo.dermadoc.data.PreferenceManager
import com.alsavo.dermadoc.data.models.UserProfile

class ProfileVM(private val preferenceManager: PreferenceManager): ViewModel() {

    fun loadUserProfile(): UserProfile {
        return preferenceManager.loadUserProfile()
    }

    fun loadSubscribeAvailableScans(): Int {
        return preferenceManager.loadSubscribe().availableScansCount
    }

    fun loadAvailableScans(): Int {
       return preferenceManager.loadAvailableScans()
    }


}
