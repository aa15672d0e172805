/*
 * Home screen with a body figure carrying six pins, one per body part. Each pin is labelled with
 * that part's scan count, and a tap opens that part's scan history. onCreate makes the activity's
 * bottom navigation and camera button visible and asks the activity-scoped HomeVM to load the
 * counts. onViewCreated wires each pin to navigation carrying the part's enum ordinal.
 * addObservers writes each ScansInfo count into the matching pin's label.
 */
package com.alsavo.dermadoc.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.alsavo.dermadoc.R
import com.alsavo.dermadoc.data.models.FileScan
import com.alsavo.dermadoc.data.models.ScansInfo
import com.alsavo.dermadoc.mvvm.BaseFragment
import com.alsavo.dermadoc.ui.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.x.di
import org.kodein.di.instance

class HomeFragment : BaseFragment(), DIAware {

    override val di: DI by di()

    private val factoryVM: HomeVMFactory by instance()
    /**
     * Scoped to the activity, so the same HomeVM and its data outlive this fragment for as long as
     * the activity lives. The factory comes from Kodein.
     */
    private val viewModel: HomeVM by activityViewModels { factoryVM }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must be MainActivity, or this cast throws ClassCastException. The bottom
        // navigation is looked up in the activity because this fragment's view does not exist yet
        // in onCreate.
        val activity = requireActivity() as MainActivity
        val navigationView = activity.findViewById<BottomNavigationView>(R.id.bottomNav)
        navigationView.visibility = View.VISIBLE
        activity.showCameraBtn(true)
        // Runs on every creation of this fragment, so counts are reloaded each time the home
        // screen is recreated, even though the view model persists.
        viewModel.loadScans()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pinHead = requireView().findViewById<View>(R.id.pinHead)
        // The number sent is the constant's position in FileScan.BodyPart, so reordering that enum
        // changes which part each pin requests.
        setNavigateToBodyHistory(pinHead, FileScan.BodyPart.HEAD.ordinal)

        val pinBody = requireView().findViewById<View>(R.id.pinBody)
        setNavigateToBodyHistory(pinBody, FileScan.BodyPart.BODY.ordinal)

        val pinLeftArm = requireView().findViewById<View>(R.id.pinLeftArm)
        setNavigateToBodyHistory(pinLeftArm, FileScan.BodyPart.LEFT_ARM.ordinal)

        val pinRightArm = requireView().findViewById<View>(R.id.pinRightArm)
        setNavigateToBodyHistory(pinRightArm, FileScan.BodyPart.RIGHT_ARM.ordinal)

        val pinLeftLeg = requireView().findViewById<View>(R.id.pinLeftLeg)
        setNavigateToBodyHistory(pinLeftLeg, FileScan.BodyPart.LEFT_LEG.ordinal)

        val pinRightLeg = requireView().findViewById<View>(R.id.pinRightLeg)
        setNavigateToBodyHistory(pinRightLeg, FileScan.BodyPart.RIGHT_LEG.ordinal)
    }

    override fun addObservers() {
        // Every pin layout has its own pinText child, so each lookup goes through its pin first.
        // Searching the root for pinText would return only the first match.
        addObserver(viewModel.scans, Observer<ScansInfo> {
            val tvPinHead = requireView().findViewById<View>(R.id.pinHead)
                .findViewById<TextView>(R.id.pinText)
            val tvPinLeftArm = requireView().findViewById<View>(R.id.pinLeftArm)
                .findViewById<TextView>(R.id.pinText)
            val tvPinRightArm = requireView().findViewById<View>(R.id.pinRightArm)
                .findViewById<TextView>(R.id.pinText)
            val tvPinBody = requireView().findViewById<View>(R.id.pinBody)
                .findViewById<TextView>(R.id.pinText)
            val tvPinLeftLeg = requireView().findViewById<View>(R.id.pinLeftLeg)
                .findViewById<TextView>(R.id.pinText)
            val tvPinRightLeg = requireView().findViewById<View>(R.id.pinRightLeg)
                .findViewById<TextView>(R.id.pinText)

            setPinValue(tvPinHead, it.head)
            setPinValue(tvPinLeftArm, it.leftArm)
            setPinValue(tvPinRightArm, it.rightArm)
            setPinValue(tvPinBody, it.body)
            setPinValue(tvPinLeftLeg, it.leftLeg)
            setPinValue(tvPinRightLeg, it.rightLeg)
        })
    }

    private fun setPinValue(tv: TextView, value: Int) {
        // Shows the raw count: 3 head scans display "3", and zero displays "0" rather than hiding
        // the pin.
        tv.text = value.toString()
    }

    private fun setNavigateToBodyHistory(view: View, bodyPart: Int) {
        // The history destination receives the body part's ordinal under the key "BODY_PART".
        view.setOnClickListener {
            findNavController().navigate(
                R.id.action_navigation_home_to_fragmentHistoryBody,
                bundleOf("BODY_PART" to bodyPart)
            )
        }
    }
}
