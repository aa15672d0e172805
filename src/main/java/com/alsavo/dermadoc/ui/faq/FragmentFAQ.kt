/*
 * Shows a static FAQ screen with two question headers and a how-to-use link. Tapping a header
 * opens or closes its answer section, and tapping the link moves to another screen through the
 * navigation graph. onViewCreated looks up each header with its ExpandableLayout and arrow icon
 * and hands them to attachExpandListener. That method keeps no state of its own and reads the
 * expanded flag from the layout on every click.
 */
package com.alsavo.dermadoc.ui.faq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.alsavo.dermadoc.R
import com.alsavo.dermadoc.mvvm.BaseFragment
import com.alsavo.dermadoc.utils.expandablelayout.ExpandableLayout
import org.kodein.di.DIAware
import org.kodein.di.android.x.di

/**
 * UI fragment that is responsible for representing application's information to the user.
 */
class FragmentFAQ : BaseFragment(), DIAware {
    override val di by di()
    private val viewModel: FaqVM by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fragment_faq, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireView() returns the same view passed into this method, so the lookups below search
        // the inflated fragment_faq layout.
        with(requireView()) {
            val tvHeader1 = findViewById<TextView>(R.id.tvHeader1)
            val el1 = findViewById<ExpandableLayout>(R.id.el1)
            val ivArrowDown1 = findViewById<ImageView>(R.id.ivArrowDown1)
            attachExpandListener(tvHeader1, el1, ivArrowDown1)

            val tvHeader2 = findViewById<TextView>(R.id.tvHeader2)
            val el2 = findViewById<ExpandableLayout>(R.id.el2)
            val ivArrowDown2 = findViewById<ImageView>(R.id.ivArrowDown2)
            attachExpandListener(tvHeader2, el2, ivArrowDown2)

            val tvHowUse = findViewById<TextView>(R.id.tvHowUse)
            tvHowUse.setOnClickListener {
                findNavController().navigate(R.id.action_fragmentFAQ_to_howToUseFragment)
            }
        }
    }

    /**
     * Rotation is set to a fixed angle rather than toggled, so the arrow always matches the
     * layout's state: 0 degrees while collapsed and 180 once expanded, however many times the
     * header is tapped.
     */
    private fun attachExpandListener(tvHeader: View, el: ExpandableLayout, ivArrowDown: ImageView) {
        tvHeader.setOnClickListener {
            if (el.isExpanded) {
                el.collapse()
                ivArrowDown.rotation = 0f
            } else {
                el.expand()
                ivArrowDown.rotation = 180f
            }
        }
    }
}
