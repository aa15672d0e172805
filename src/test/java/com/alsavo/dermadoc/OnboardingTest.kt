/*
 * Walks the onboarding pager as a new user does, tapping each page's own buttons. The profile form
 * on page 4 is filled and saved by Next, and the Yes/No pair's colours are checked. The last
 * button marks onboarding visited and opens the photo chooser. Other tests check the gender
 * default and the how-to-use screen that page 2 opens.
 */
package com.alsavo.dermadoc

import android.view.View
import android.widget.Button
import android.widget.RadioButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.alsavo.dermadoc.ui.MainActivity
import com.alsavo.dermadoc.ui.howtouse.HowToUseFragment
import com.alsavo.dermadoc.ui.onboarding.OnboardingFragment
import com.alsavo.dermadoc.utils.InputEditTextBack
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class OnboardingTest : AppTest() {

    private fun MainActivity.page(): View {
        val pager = view<ViewPager2>(R.id.viewPager)
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, which by
        // default is its position. This finds the shown page in the screen's child fragment
        // manager.
        return screen().childFragmentManager.findFragmentByTag("f${pager.currentItem}")!!.requireView()
    }

    private fun MainActivity.tap(id: Int) {
        page().findViewById<View>(id).performClick()
        idle()
    }

    private fun MainActivity.pageNumber() = view<ViewPager2>(R.id.viewPager).currentItem

    @Test
    fun newUserWalksThePagesSavesTheProfileAndReachesTheChooser() {
        launch().tap(R.id.btnSkip)
        // A rotation rebuilds the pages from saved state; they still move the pager on.
        val activity = recreated()
        // Skip moves one page, so three Next taps reach the profile form on page 4.
        activity.tap(R.id.btnNext)
        activity.tap(R.id.btnNext)
        activity.tap(R.id.btnNext)
        assertEquals(4, activity.pageNumber())

        with(activity.page()) {
            findViewById<InputEditTextBack>(R.id.etName).setText("Anna")
            findViewById<AppCompatSpinner>(R.id.spinnerSkin).setSelection(1)
            findViewById<AppCompatSpinner>(R.id.spinnerEye).setSelection(3)
            findViewById<AppCompatSpinner>(R.id.spinnerHair).setSelection(4)
            findViewById<RadioButton>(R.id.rbMale).isChecked = true
        }
        activity.tap(R.id.btnNext)
        assertEquals(5, activity.pageNumber())
        val profile = preferences.loadUserProfile()
        val res = activity.resources
        assertEquals("Anna", profile.name)
        // The age spinner is never touched, so its third entry is what the form saves by default.
        assertEquals(res.getStringArray(R.array.age)[2], profile.age)
        assertEquals(res.getStringArray(R.array.skin_color)[1], profile.skinColor)
        assertEquals(res.getStringArray(R.array.eye_color)[3], profile.eyeColor)
        assertEquals(res.getStringArray(R.array.hair_color)[4], profile.hairColor)
        assertEquals("male", profile.gender)

        // The pair's own backgrounds show, not the theme's tint over them.
        assertNull(activity.page().findViewById<Button>(R.id.btnManyMolesNo).backgroundTintList)
        // The tapped button gets white text and the other steel blue; tapping No swaps them.
        activity.tap(R.id.btnManyMolesYes)
        val white = ContextCompat.getColor(activity, R.color.white)
        val steelBlue = ContextCompat.getColor(activity, R.color.steel_blue)
        assertEquals(white, activity.page().findViewById<Button>(R.id.btnManyMolesYes).currentTextColor)
        assertEquals(steelBlue, activity.page().findViewById<Button>(R.id.btnManyMolesNo).currentTextColor)
        activity.tap(R.id.btnManyMolesNo)
        assertEquals(steelBlue, activity.page().findViewById<Button>(R.id.btnManyMolesYes).currentTextColor)
        assertEquals(white, activity.page().findViewById<Button>(R.id.btnManyMolesNo).currentTextColor)

        // The visit is saved only by the last page's button, not by finishing the profile.
        assertFalse(preferences.loadUserIsVisitedOnboarding())
        activity.tap(R.id.btnGoToUploadPhoto)
        assertTrue(preferences.loadUserIsVisitedOnboarding())
        assertTrue(latestDialog().isShowing)
        assertEquals(activity.getString(R.string.take_a_photo), latestDialog().listView.adapter.getItem(0))
    }

    @Test
    fun onlyTheMaleButtonSavesMale() {
        val activity = launch()
        // Skip and then three Next taps reach page 4. Next there saves the untouched form, so the
        // gender comes out "female".
        repeat(4) { activity.tap(if (it == 0) R.id.btnSkip else R.id.btnNext) }
        activity.tap(R.id.btnNext)
        assertEquals("female", preferences.loadUserProfile().gender)
    }

    @Test
    fun howToUseShowsFourPagesAndClosesBackToOnboarding() {
        val activity = launch()
        activity.tap(R.id.btnSkip)
        activity.tap(R.id.btnNext)
        // On page 2, llBlock opens HowToUseFragment; its pager and its tab strip both count four
        // pages.
        activity.tap(R.id.llBlock)
        assertTrue(activity.screen() is HowToUseFragment)
        assertEquals(4, activity.view<ViewPager2>(R.id.vpHowToUse).adapter!!.itemCount)
        assertEquals(4, activity.view<TabLayout>(R.id.tabLayout).tabCount)

        activity.view<View>(R.id.btnClose).performClick()
        idle()
        assertTrue(activity.screen() is OnboardingFragment)
    }
}
