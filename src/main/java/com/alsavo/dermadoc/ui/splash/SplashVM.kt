/*
 * Times the splash screen. The state starts at WAIT, and startSplashTimer sets it to READY after a
 * delay. That delay is halved once the onboarding flag is stored.
 */
package com.alsavo.dermadoc.ui.splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.alsavo.dermadoc.data.PreferenceManager
import com.alsavo.dermadoc.mvvm.BaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashVM(private val preferences: PreferenceManager) : BaseViewModel() {

    enum class SplashState {
        WAIT,
        FIRST_START,
        READY
    }

    /**
     * Starting at WAIT gives early observers a state the fragment ignores.
     */
    private val _state = MutableLiveData(SplashState.WAIT)
    val state: LiveData<SplashState> = _state

    fun startSplashTimer() {
        scope.launch {
            if (!isVisitedOnBoarding()) {
                delay(SPLASH_TIME)
            } else {
                delay(SPLASH_TIME / 2) //Если онбординг уже был показан
            }
            // LiveData.value may only be set on the main thread, so the coroutine switches to Main
            // before publishing READY.
            withContext(Dispatchers.Main) {
                _state.value = SplashState.READY
            }
        }
    }

    fun isVisitedOnBoarding(): Boolean = preferences.loadUserIsVisitedOnboarding()

    companion object {
        // The full wait in milliseconds. Once onboarding has been seen, the wait is 1600 / 2 = 800
        // ms.
        private const val SPLASH_TIME = 1600L
    }

}
