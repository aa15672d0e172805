/*
 * A thin ViewModel that hands both saves straight to PreferenceManager and keeps no state of its
 * own.
 */
package com.alsavo.dermadoc.ui.onboarding

import androidx.lifecycle.ViewModel
import com.alsavo.dermadoc.data.PreferenceManager
import com.alsavo.dermadoc.data.models.UserProfile

class PersonalCardVM(private val preferenceManager: PreferenceManager) : ViewModel() {

    fun savePersonalCard(userProfile: UserProfile) {
        return preferenceManager.saveUserProfile(userProfile)
    }

    fun saveUserVisitedOnboarding() {
        return preferenceManager.saveUserVisitedOnboarding()
    }

}
