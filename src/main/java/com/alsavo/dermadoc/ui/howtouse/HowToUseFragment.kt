/*
 * Shows a four-page swipeable how-to-use guide with a tab indicator and a close button that leaves
 * the screen. The pager gets its adapter first, and only then is the tab layout linked to it.
 */
package com.alsavo.dermadoc.ui.howtouse

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import com.alsavo.dermadoc.R
import com.alsavo.dermadoc.mvvm.BaseFragment
import com.google.android.material.tabs.TabLayoutMediator

class HowToUseFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_howtouse, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ViewPager2>(R.id.vpHowToUse).adapter =
            HowToUsePagerAdapter()
        // attach needs the pager's adapter to be set already, which is why this follows the
        // assignment above. The empty configuration lambda gives each page one tab with no text or
        // icon.
        TabLayoutMediator(
            requireView().findViewById(R.id.tabLayout),
            requireView().findViewById(R.id.vpHowToUse)
        ) { tab, position -> }.attach()

        // Pops this destination off the navigation back stack, which returns to the screen that
        // opened the guide.
        requireView().findViewById<Button>(R.id.btnClose).setOnClickListener {
            findNavController().popBackStack()
        }
    }
}
