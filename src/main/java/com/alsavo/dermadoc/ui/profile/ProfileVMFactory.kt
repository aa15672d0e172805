/*
 * Builds a ProfileVM around the PreferenceManager for any class the ViewModelProvider asks for,
 * ignoring the requested class.
 */
package com.alsavo.dermadoc.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.alsavo.dermadoc.data.PreferenceManager

class ProfileVMFactory(
    private val preferenceManager: PreferenceManager
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return ProfileVM(preferenceManager) as T
    }

}
