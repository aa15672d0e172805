/*
 * Collects name, age, skin, eye and hair colour, and gender on the pager's fifth page. It saves
 * them as a UserProfile through PersonalCardVM, then advances the pager. The view model is built
 * by a factory injected through Kodein. Focus and keyboard handling drops the name field's focus
 * when typing ends, back is pressed, or the page pauses.
 */
package com.alsavo.dermadoc.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.viewModels
import com.alsavo.dermadoc.R
import com.alsavo.dermadoc.data.models.UserProfile
import com.alsavo.dermadoc.mvvm.BaseFragment
import com.alsavo.dermadoc.utils.InputEditTextBack
import com.alsavo.dermadoc.utils.Utils
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.x.di
import org.kodein.di.instance

class PersonalCard1Fragment(private val listener: OnboardingFragment.NextPageClickListener? = null) :
    BaseFragment(), DIAware,
    InputEditTextBack.EditTextImeBackListener {
    private val nextPageClickListener get() = listener ?: (requireParentFragment() as OnboardingFragment).nextPageClickListener
    override val di: DI by di()
    /**
     * Built on first access by the injected factory; both delegates are lazy, so declaring factory
     * below this is fine.
     */
    private val viewModel: PersonalCardVM by viewModels {
        factory
    }
    private val factory: PersonalCardVMFactory by instance()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_personal_card1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<InputEditTextBack>(R.id.etName).onImeBackListener = this
        // Returns true for every action, consuming it; only Done also moves focus to the root view
        // and hides the keyboard.
        requireView().findViewById<InputEditTextBack>(R.id.etName).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                view.requestFocus()
                Utils.hideKeyboard(
                    requireContext(),
                    requireView().findViewById(R.id.etName)
                )
            }
            true
        }

        // Preset choices: if left untouched, the profile stores skin_color[0] and age[2].
        requireView().findViewById<AppCompatSpinner>(R.id.spinnerSkin).setSelection(0)

        requireView().findViewById<AppCompatSpinner>(R.id.spinnerAge).setSelection(2)

        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener {

            val age = resources.getStringArray(R.array.age)
            val eyeColor = resources.getStringArray(R.array.eye_color)
            val skinColor = resources.getStringArray(R.array.skin_color)
            val hairColor = resources.getStringArray(R.array.hair_color)

            // Each spinner position indexes its array directly, so the spinner entries must follow
            // that array's order; selecting the third age entry stores age[2].
            val profile = UserProfile().apply {
                name = requireView().findViewById<InputEditTextBack>(R.id.etName).text.toString()
                this.age = age[requireView().findViewById<AppCompatSpinner>(R.id.spinnerAge).selectedItemPosition]
                this.skinColor = skinColor[requireView().findViewById<AppCompatSpinner>(R.id.spinnerSkin).selectedItemPosition]
                this.eyeColor = eyeColor[requireView().findViewById<AppCompatSpinner>(R.id.spinnerEye).selectedItemPosition]
                this.hairColor = hairColor[requireView().findViewById<AppCompatSpinner>(R.id.spinnerHair).selectedItemPosition]
                // Any checked button other than rbMale, including none checked, saves "female".
                this.gender =
                    if (requireView().findViewById<RadioGroup>(R.id.radioGroup).checkedRadioButtonId == R.id.rbMale) {
                        "male"
                    } else {
                        "female"
                    }
            }

            viewModel.savePersonalCard(profile)

            nextPageClickListener.onNextPageClick()
        }

    }

    override fun onPause() {
        // Closes the keyboard whenever the page pauses, such as after the pager moves on.
        Utils.hideKeyboard(requireContext(), requireView().findViewById(R.id.btnNext))
        super.onPause()
    }

    /**
     * Back while the keyboard is up moves focus to the root view; view can already be null here.
     */
    override fun onImeBack(ctrl: InputEditTextBack, text: String) {
        view?.requestFocus()
    }
}
