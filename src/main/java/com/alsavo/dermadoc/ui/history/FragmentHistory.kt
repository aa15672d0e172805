/*
 * Shows how many scans exist for each of six body parts and opens a per-part history screen when
 * one is tapped. Loading is requested from HistoryVM in onCreate. onViewCreated labels the six
 * tiles and makes them clickable, and addObservers copies each count from the bodyHistory LiveData
 * into the matching tile. Every tile reuses one layout, so its text views are looked up inside
 * that tile rather than from the root.
 */
package com.alsavo.dermadoc.ui.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.alsavo.dermadoc.R
import com.alsavo.dermadoc.data.models.FileScan
import com.alsavo.dermadoc.mvvm.BaseFragment
import org.kodein.di.DIAware
import org.kodein.di.android.x.di
import org.kodein.di.instance

/**
 * UI fragment that is responsible for representing a summary of scan's body parts.
 */
class FragmentHistory : BaseFragment(), DIAware {
    override val di by di()
    /**
     * The factory comes from the Kodein container and is handed to viewModels, so HistoryVM is
     * built with whatever dependencies the factory supplies.
     */
    private val factoryVM: HistoryVMFactory by instance()
    private val viewModel: HistoryVM by viewModels { factoryVM }

    /**
     * Runs once per fragment instance, not each time the view is recreated, so returning from the
     * detail screen does not by itself request another load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.loadBodyHistory()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_history, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(requireView()) {
            val vHead = findViewById<View>(R.id.vHead)
            // Each tile passes its enum ordinal, so the link between tile and body part rests on
            // the order of FileScan.BodyPart's constants. Reordering them changes which part the
            // detail screen receives.
            setNavigateToBodyHistory(vHead, FileScan.BodyPart.HEAD.ordinal)

            val vBody = findViewById<View>(R.id.vBody)
            setNavigateToBodyHistory(vBody, FileScan.BodyPart.BODY.ordinal)

            val vLeftArm = findViewById<View>(R.id.vLeftArm)
            setNavigateToBodyHistory(vLeftArm, FileScan.BodyPart.LEFT_ARM.ordinal)

            val vRightArm = findViewById<View>(R.id.vRightArm)
            setNavigateToBodyHistory(vRightArm, FileScan.BodyPart.RIGHT_ARM.ordinal)

            val vLeftLeg = findViewById<View>(R.id.vLeftLeg)
            setNavigateToBodyHistory(vLeftLeg, FileScan.BodyPart.LEFT_LEG.ordinal)

            val vRightLeg = findViewById<View>(R.id.vRightLeg)
            setNavigateToBodyHistory(vRightLeg, FileScan.BodyPart.RIGHT_LEG.ordinal)

            // All six tiles contain a view with the same id tvBodyPartName, so each lookup is
            // scoped to its own tile. A lookup from the root would return only the first match.
            val tvHeadLabel = findViewById<View>(R.id.vHead)
                .findViewById<TextView>(R.id.tvBodyPartName)
            val tvBodyLabel = findViewById<View>(R.id.vBody)
                .findViewById<TextView>(R.id.tvBodyPartName)
            val tvLeftArmLabel = findViewById<View>(R.id.vLeftArm)
                .findViewById<TextView>(R.id.tvBodyPartName)
            val tvRightArmLabel = findViewById<View>(R.id.vRightArm)
                .findViewById<TextView>(R.id.tvBodyPartName)
            val tvLeftLegLabel = findViewById<View>(R.id.vLeftLeg)
                .findViewById<TextView>(R.id.tvBodyPartName)
            val tvRightLegLabel = findViewById<View>(R.id.vRightLeg)
                .findViewById<TextView>(R.id.tvBodyPartName)

            tvHeadLabel.text = getString(R.string.head)
            tvBodyLabel.text = getString(R.string.body)
            tvLeftArmLabel.text = getString(R.string.left_arm)
            tvRightArmLabel.text = getString(R.string.right_arm)
            tvLeftLegLabel.text = getString(R.string.left_leg)
            tvRightLegLabel.text = getString(R.string.right_leg)
        }
    }

    /**
     * The six count views are found once here and captured by the observer, so each emission of
     * bodyHistory overwrites all six counts together.
     */
    override fun addObservers() {
        val tvHeadCount = requireView().findViewById<View>(R.id.vHead)
            .findViewById<TextView>(R.id.tvBodyPartCount)
        val tvBodyCount = requireView().findViewById<View>(R.id.vBody)
            .findViewById<TextView>(R.id.tvBodyPartCount)
        val tvLeftArmCount = requireView().findViewById<View>(R.id.vLeftArm)
            .findViewById<TextView>(R.id.tvBodyPartCount)
        val tvRightArmCount = requireView().findViewById<View>(R.id.vRightArm)
            .findViewById<TextView>(R.id.tvBodyPartCount)
        val tvLeftLegCount = requireView().findViewById<View>(R.id.vLeftLeg)
            .findViewById<TextView>(R.id.tvBodyPartCount)
        val tvRightLegCount = requireView().findViewById<View>(R.id.vRightLeg)
            .findViewById<TextView>(R.id.tvBodyPartCount)
        addObserver(viewModel.bodyHistory, Observer {
            tvHeadCount.text = it.head.toString()
            tvBodyCount.text = it.body.toString()
            tvLeftArmCount.text = it.leftArm.toString()
            tvRightArmCount.text = it.rightArm.toString()
            tvLeftLegCount.text = it.leftLeg.toString()
            tvRightLegCount.text = it.rightLeg.toString()
        })
    }

    /**
     * The body part travels as an Int under the key "BODY_PART", and the destination must read
     * that same key to know which part to list.
     */
    private fun setNavigateToBodyHistory(view: View, bodyPart: Int) {
        view.setOnClickListener {
            findNavController().navigate(
                R.id.action_fragmentHistory_to_fragmentHistoryBody,
                bundleOf("BODY_PART" to bodyPart)
            )
        }
    }
}
