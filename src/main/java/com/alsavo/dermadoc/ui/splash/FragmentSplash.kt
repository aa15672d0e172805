/*
 * Holds the splash screen until SplashVM leaves WAIT, then navigates on. The view model is built
 * with a SplashVMFactory taken from the Kodein container. Each onStart starts the timer, and the
 * observer set in addObservers reacts to the first state other than WAIT. It uses the stored
 * onboarding flag to pick between home and onboarding.
 */
package com.alsavo.dermadoc.ui.splash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController

import com.alsavo.dermadoc.R
import com.alsavo.dermadoc.mvvm.BaseFragment

import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.x.di
import org.kodein.di.instance

class FragmentSplash: BaseFragment(), DIAware {

    override val di: DI by di()
    private val factory : SplashVMFactory by instance()

    /**
     * Created on first access with the injected factory, and kept across configuration changes.
     */
    private val viewModel by viewModels<SplashVM> { factory }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_splash, container, false)

    /**
     * Runs on every start, so coming back to this fragment launches another timer.
     */
    override fun onStart() {
        super.onStart()
        viewModel.startSplashTimer()
    }

    override fun addObservers() {
        // Tied to viewLifecycleOwner, so the observer is dropped with the view. A new observer
        // gets the latest value at once, so an already READY state navigates straight away.
        viewModel.state.observe(viewLifecycleOwner, Observer { state ->
            if ( state == SplashVM.SplashState.WAIT) {
                return@Observer
            } else {
                if (viewModel.isVisitedOnBoarding())
                    findNavController().navigate(R.id.action_fragmentSplash_to_navigation_home)
                else
                    findNavController().navigate(R.id.action_fragmentSplash_to_onboardingFragment)
            }
        })
    }
}
