/*
 * Runs the second onboarding screen: four yes/no question pairs whose buttons only change style to
 * show the chosen answer, plus a button that starts the photo step. That button first records
 * through the ViewModel that onboarding was visited, then calls showDialogChooser with request
 * code 300. onActivityResult handles that same code: a returned URI is passed as a string to the
 * upload-photo screen. The ViewModel comes from a factory that Kodein injects.
 */
package com.alsavo.dermadoc.ui.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.alsavo.dermadoc.R
import com.alsavo.dermadoc.utils.showDialogChooser
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.x.di
import org.kodein.di.instance

class PersonalCard2Fragment : Fragment(), DIAware {
    override val di: DI by di()
    /**
     * Kodein resolves the factory lazily, so it is looked up only when viewModel is first built.
     */
    private val factory: PersonalCardVMFactory by instance()

    /**
     * The ViewModel is scoped to this fragment and built by the injected factory the first time it
     * is accessed.
     */
    private val viewModel: PersonalCardVM by viewModels { factory }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_personal_card2, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.btnGoToUploadPhoto).setOnClickListener {
            // Onboarding is marked as visited before the chooser opens, so it stays recorded even
            // if no photo is picked afterwards.
            viewModel.saveUserVisitedOnboarding()

            // Request code 300 must match the branch in onActivityResult, or the returned photo is
            // ignored.
            showDialogChooser(
                fragment = this,
                requestCode = 300,
                cameraAction = R.id.action_onboardingFragment_to_fragmentTakePhoto,
                showBottomBar = false
            )
        }

        // In each yes/no pair, the tapped button becomes active and its partner inactive. The
        // answer exists only as button styling and is never passed to viewModel.
        requireView().findViewById<Button>(R.id.btnManyMolesYes).setOnClickListener {
            changeButtonBg(
                requireView().findViewById<Button>(R.id.btnManyMolesYes),
                requireView().findViewById<Button>(R.id.btnManyMolesNo)
            )
        }
        requireView().findViewById<Button>(R.id.btnManyMolesNo).setOnClickListener {
            changeButtonBg(
                requireView().findViewById<Button>(R.id.btnManyMolesNo),
                requireView().findViewById<Button>(R.id.btnManyMolesYes)
            )
        }

        requireView().findViewById<Button>(R.id.btnFamilyHistoryYes).setOnClickListener {
            changeButtonBg(
                requireView().findViewById<Button>(R.id.btnFamilyHistoryYes),
                requireView().findViewById<Button>(R.id.btnFamilyHistoryNo)
            )
        }
        requireView().findViewById<Button>(R.id.btnFamilyHistoryNo).setOnClickListener {
            changeButtonBg(
                requireView().findViewById<Button>(R.id.btnFamilyHistoryNo),
                requireView().findViewById<Button>(R.id.btnFamilyHistoryYes)
            )
        }

        requireView().findViewById<Button>(R.id.btnPersonalHistoryYes).setOnClickListener {
            changeButtonBg(
                requireView().findViewById<Button>(R.id.btnPersonalHistoryYes),
                requireView().findViewById<Button>(R.id.btnPersonalHistoryNo)
            )
        }
        requireView().findViewById<Button>(R.id.btnPersonalHistoryNo).setOnClickListener {
            changeButtonBg(
                requireView().findViewById<Button>(R.id.btnPersonalHistoryNo),
                requireView().findViewById<Button>(R.id.btnPersonalHistoryYes)
            )
        }

        requireView().findViewById<Button>(R.id.btnWeakenedImmuneYes).setOnClickListener {
            changeButtonBg(
                requireView().findViewById<Button>(R.id.btnWeakenedImmuneYes),
                requireView().findViewById<Button>(R.id.btnWeakenedImmuneNo)
            )
        }
        requireView().findViewById<Button>(R.id.btnWeakenedImmuneNo).setOnClickListener {
            changeButtonBg(
                requireView().findViewById<Button>(R.id.btnWeakenedImmuneNo),
                requireView().findViewById<Button>(R.id.btnWeakenedImmuneYes)
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            300 -> {
                // Only whether the intent carries a URI decides this branch, not resultCode, so a
                // null intent or one without data does nothing.
                if (data?.data != null) {
                    // The receiving screen has to read the URI string under the same "FILE_URI"
                    // key.
                    findNavController().navigate(
                        R.id.action_onboardingFragment_to_uploadPhotoFragment,
                        bundleOf("FILE_URI" to data.data!!.toString())
                    )
                }
            }
        }
    }

    /**
     * Marks the active button with btn_active and white text, and the inactive one with
     * btn_inactive and steel_blue text. Tapping the already-active button again gives the same
     * result.
     */
    private fun changeButtonBg(activeBtn: Button, inactiveBtn: Button) {
        activeBtn.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.btn_active)
        activeBtn.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.white
            )
        )

        inactiveBtn.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.btn_inactive)
        inactiveBtn.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.steel_blue
            )
        )
    }
}
