/*
 * Fills two text views when the view is created: the saved profile's six fields, and the counts of
 * subscription scans and single-purchase scans, all read through ProfileVM from the preferences.
 */
package com.alsavo.dermadoc.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.alsavo.dermadoc.R
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.x.di
import org.kodein.di.instance

/**
 * Shows the saved profile and the scans left, from the subscription and single purchases.
 */
class ProfileFragment : Fragment(), DIAware {

    override val di: DI by di()
    private val factoryVM: ProfileVMFactory by instance()
    /**
     * The factory comes from the Kodein container, so ProfileVMFactory must be bound there;
     * viewModels keeps the same ProfileVM across a rotation.
     */
    private val viewModel: ProfileVM by viewModels { factoryVM }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read once when the view is created; the text does not follow later changes to the
        // preferences while the screen stays open.
        val profile = viewModel.loadUserProfile()
        requireView().findViewById<TextView>(R.id.tvProfile).text = getString(
            R.string.profile_info,
            profile.name, profile.age, profile.gender,
            profile.skinColor, profile.eyeColor, profile.hairColor
        )
        // The argument order matches scans_info, subscription scans first and then single scans,
        // as the profile test checks with 7 and 1.
        requireView().findViewById<TextView>(R.id.tvScans).text = getString(
            R.string.scans_info,
            viewModel.loadSubscribeAvailableScans(),
            viewModel.loadAvailableScans()
        )
    }
}
