/*
 * Supplies the onboarding pager's six pages in fixed order: video, three info pages, then two
 * personal card pages.
 */
package com.alsavo.dermadoc.ui.onboarding

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class OnboardingAdapter(
    private val fragment: Fragment,
    private val nextPageClickListener: OnboardingFragment.NextPageClickListener
) :
    FragmentStateAdapter(fragment) {
    override fun createFragment(position: Int): Fragment {

        return when (position) {
            0 -> OnboardingItemVideoFragment(nextPageClickListener)
            1 -> OnboardingItem1Fragment(nextPageClickListener)
            2 -> OnboardingItem2Fragment(nextPageClickListener)
            3 -> OnboardingItem3Fragment(nextPageClickListener)
            4 -> PersonalCard1Fragment(nextPageClickListener)
            // Only this last page is built without the next-page listener, so nothing on it is
            // wired to advance the pager.
            5 -> PersonalCard2Fragment()
            else -> OnboardingItem1Fragment(nextPageClickListener)
        }
    }

    override fun getItemCount(): Int {
        return 6
    }
}
