/*
 * Shows an onboarding info page. Its button advances the parent pager one page, and tapping the
 * block area leaves onboarding for the how-to-use screen through a navigation graph action.
 */
package com.alsavo.dermadoc.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.alsavo.dermadoc.R

class OnboardingItem2Fragment(private val listener: OnboardingFragment.NextPageClickListener? = null) :
    Fragment() {
    /**
     * Read on every access, so the parent lookup happens at click time. Without a constructor
     * listener the parent must be an OnboardingFragment, or requireParentFragment or the cast
     * throws.
     */
    private val nextPageClickListener get() = listener ?: (requireParentFragment() as OnboardingFragment).nextPageClickListener
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_onboarding2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener {
            nextPageClickListener.onNextPageClick()
        }
        requireView().findViewById<LinearLayout>(R.id.llBlock).setOnClickListener {
            findNavController().navigate(R.id.action_onboardingFragment_to_howToUseFragment)
        }
    }
}
