/*
 * Checks which screen a launch ends on. With no onboarding visit saved in preferences, it is
 * OnboardingFragment with the bottom bar gone. Once the visit is saved before launch, it is
 * HomeFragment with the bottom bar and camera button shown.
 */
package com.alsavo.dermadoc

import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.alsavo.dermadoc.ui.home.HomeFragment
import com.alsavo.dermadoc.ui.onboarding.OnboardingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LaunchTest : AppTest() {

    @Test
    fun freshInstallGoesFromSplashToOnboarding() {
        val activity = launch()
        assertTrue(activity.screen() is OnboardingFragment)
        // GONE rather than INVISIBLE, so the hidden bar also takes no layout space.
        assertEquals(View.GONE, activity.findViewById<BottomNavigationView>(R.id.bottomNav).visibility)
    }

    @Test
    fun visitedOnboardingGoesHomeWithBottomBarAndCameraButton() {
        preferences.saveUserVisitedOnboarding()
        val activity = launch()
        assertTrue(activity.screen() is HomeFragment)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bottomNav).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnCamera).visibility)
    }
}
