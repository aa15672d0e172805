package com.alsavo.dermadoc.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.alsavo.dermadoc.R

class OnboardingFragment : Fragment() {

    /**
     * Shared by every page; each call moves the pager one page ahead. ViewPager2 clamps an index
     * past the last page to the final item. A page that the system recreates (rotation, process
     * restore) is built without a listener and uses this one.
     */
    internal val nextPageClickListener = object : NextPageClickListener {
        override fun onNextPageClick() {
            with(requireView().findViewById<ViewPager2>(R.id.viewPager)) {
                setCurrentItem(currentItem + 1)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_onboarding, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With swiping off, pages change only through nextPageClickListener.
        val adapter = OnboardingAdapter(this, nextPageClickListener)
        requireView().findViewById<ViewPager2>(R.id.viewPager).let {
            it.adapter = adapter
            // disable swipe
            it.isUserInputEnabled = false
        }
    }

    /**
     * Pages call this instead of holding the pager, so they stay unaware of their position.
     */
    interface NextPageClickListener {
        fun onNextPageClick()
    }
}
