/*
 * Builds a SplashVM around the PreferenceManager for any class the ViewModelProvider asks for,
 * ignoring the requested class.
 */
package com.alsavo.dermadoc.ui.splash

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.alsavo.dermadoc.data.PreferenceManager

class SplashVMFactory(
    private val preferenceManager: PreferenceManager
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return SplashVM(preferenceManager) as T
    }

}
