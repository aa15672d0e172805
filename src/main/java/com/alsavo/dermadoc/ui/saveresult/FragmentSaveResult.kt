/*
 * Collects a name and a body-part category for a finished scan and passes them, together with the
 * prediction and photo path from the arguments, to SaveResultVM. The arguments are read in
 * onCreate and the views are wired in onViewCreated. A save click checks the name first and then
 * the spinner before it disables the button and calls saveScan. Navigation home happens when
 * saveResult emits or when the user cancels.
 */
package com.alsavo.dermadoc.ui.saveresult

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.alsavo.dermadoc.R
import com.alsavo.dermadoc.data.models.FileScan
import com.alsavo.dermadoc.data.models.Predict
import com.alsavo.dermadoc.mvvm.BaseFragment
import com.alsavo.dermadoc.utils.InputEditTextBack
import com.alsavo.dermadoc.utils.InputEditTextBack.EditTextImeBackListener
import com.alsavo.dermadoc.utils.Utils
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.x.di
import org.kodein.di.instance

class FragmentSaveResult : BaseFragment(), DIAware, EditTextImeBackListener {

    override val di: DI by di()

    private val factoryVM: SaveResultVMFactory by instance()

    private val viewModel: SaveResultVM by viewModels { factoryVM }

    private var predictResult: Predict? = null

    private var photoPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe cast gives null when the argument is missing or of another type, and that null
        // is passed on to saveScan.
        predictResult = arguments?.getSerializable("BUNDLE_DATA") as? Predict
        photoPath = arguments?.getString("FILE_PATH")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_save_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<InputEditTextBack>(R.id.etScanName).onImeBackListener = this
        requireView().findViewById<InputEditTextBack>(R.id.etScanName).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Focusing the root view takes focus away from the name field before the keyboard
                // is hidden.
                view.requestFocus()
                Utils.hideKeyboard(requireContext(), requireView().findViewById<InputEditTextBack>(R.id.etScanName))
            }
            // Returning true consumes every editor action, not only Done, so default handling such
            // as moving to the next field never runs.
            true
        }

        requireView().findViewById<Button>(R.id.btnSaveScan).setOnClickListener {
            val name = requireView().findViewById<InputEditTextBack>(R.id.etScanName).text?.toString()

            // Only null or empty text is rejected, so a name made only of spaces passes this
            // check.
            if (name.isNullOrEmpty()) {
                requireView().findViewById<InputEditTextBack>(R.id.etScanName)
                    .error = getString(R.string.cant_be_empty)
            }
            else if (requireView().findViewById<AppCompatSpinner>(R.id.spinner).selectedItemPosition == -1)
            {
                // The label stays red and bold after a later valid selection, because nothing here
                // resets it.
                requireView().findViewById<TextView>(R.id.chooseCategoryLabel).setTextColor(ContextCompat.getColor(requireContext(),R.color.red))
                requireView().findViewById<TextView>(R.id.chooseCategoryLabel).setTypeface(null, Typeface.BOLD)
            }
            else {
                // Disabling the button first stops a second tap from saving the same scan twice.
                requireView().findViewById<Button>(R.id.btnSaveScan).isEnabled = false
                // The spinner position indexes BodyPart.values() in declaration order, so position
                // 2 selects the third constant. The spinner entries must follow the enum's order,
                // and a position past the end throws.
                val part = FileScan.BodyPart.values()[requireView().findViewById<AppCompatSpinner>(R.id.spinner).selectedItemPosition]
                viewModel.saveScan(name, photoPath, part, predictResult)
            }
        }

        requireView().findViewById<Button>(R.id.btnCancel).setOnClickListener {
            findNavController().navigate(R.id.action_fragmentSaveResult_to_navigation_home)
        }

    }

    override fun addObservers() {
        // Every emission of saveResult navigates home, whatever value it carries.
        addObserver(viewModel.saveResult, {
            findNavController().navigate(R.id.action_fragmentSaveResult_to_navigation_home)
        })
    }

    /**
     * Pressing back while the keyboard is open moves focus off the field, and the text is ignored.
     */
    override fun onImeBack(ctrl: InputEditTextBack, text: String) {
        view?.requestFocus()
    }

}
