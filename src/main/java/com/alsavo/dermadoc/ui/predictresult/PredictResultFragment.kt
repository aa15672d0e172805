/*
 * Shows a prediction result passed in through fragment arguments: a risk-colored border, a
 * formatted description, a warning for high risk and the uploaded photo. onCreate reads the
 * Predict and the photo path, then asks PredictResultVM to load the bitmap. That load finishes on
 * its own, and the image is set when loadedBitmap emits to the observer in addObservers.
 * onViewCreated fills the text, picks the border color and wires two buttons: one forwards the
 * same arguments to the save screen, the other goes home.
 */
package com.alsavo.dermadoc.ui.predictresult

import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import androidx.core.text.HtmlCompat.FROM_HTML_MODE_COMPACT
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.alsavo.dermadoc.R
import com.alsavo.dermadoc.data.models.Predict
import com.alsavo.dermadoc.mvvm.BaseFragment
import com.alsavo.dermadoc.utils.Utils
import com.google.android.material.imageview.ShapeableImageView

class PredictResultFragment : BaseFragment() {

    private val viewModel: PredictResultVM by viewModels()

    private var predictResult: Predict? = null
    private var photoPath: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_predict_result, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe cast gives null if the key is missing or holds another type, so the screen
        // still renders with empty text and no border color.
        predictResult = arguments?.getSerializable("BUNDLE_DATA") as? Predict
        photoPath = arguments?.getString("FILE_PATH")
        // The load starts before the view exists. Its result is applied only through the
        // loadedBitmap observer, never directly here.
        photoPath?.let { viewModel.loadBitmap(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Highlight the first 10 characters of the warning in bold red
        val spanString = SpannableString(getString(R.string.mole_may_be_cancerous))
        val redColor = ForegroundColorSpan(
            ContextCompat.getColor(
                requireContext(),
                R.color.red
            )
        )
        // The span end is exclusive and assumes the string has at least 10 characters; a shorter
        // string makes setSpan throw.
        spanString.setSpan(redColor, 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanString.setSpan(StyleSpan(Typeface.BOLD), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.tvAtention).text = spanString

        val predictionResult = Utils.predictResultFormatText(predictResult?.description)
        // A null description or a null formatter result falls back to an empty string, leaving the
        // result text blank.
        requireView().findViewById<TextView>(R.id.tvResult).text =
            HtmlCompat.fromHtml(predictionResult ?: "", FROM_HTML_MODE_COMPACT)

        // Matching is exact and case-sensitive. A null or unknown risk level leaves the border's
        // layout background, and only the high branch makes the warning visible.
        when (predictResult?.risk_level) {
            "high" -> {
                requireView().findViewById<ShapeableImageView>(R.id.ivBorder)
                    .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.red))
                requireView().findViewById<TextView>(R.id.tvAtention).visibility = View.VISIBLE
            }
            "medium" -> {
                requireView().findViewById<ShapeableImageView>(R.id.ivBorder)
                    .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.orange))
            }
            "low" -> {
                requireView().findViewById<ShapeableImageView>(R.id.ivBorder)
                    .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.green))
            }
        }

        requireView().findViewById<Button>(R.id.btnResult).apply {
            setOnClickListener {
                // The keys sent on are the ones read in onCreate, so the save screen gets the same
                // Predict and path, either of which may be null.
                findNavController().navigate(
                    R.id.action_predictResultFragment_to_fragmentSaveResult,
                    bundleOf("BUNDLE_DATA" to predictResult, "FILE_PATH" to photoPath)
                )
            }
        }

        requireView().findViewById<Button>(R.id.btnCancel).apply {
            setOnClickListener {
                findNavController().navigate(
                    R.id.action_predictResultFragment_to_navigation_home
                )
            }
        }
    }

    override fun addObservers() {
        addObserver(viewModel.loadedBitmap, Observer<Bitmap> {
            // This skips a null emission, so the image view keeps whatever it already shows.
            it ?: return@Observer
            requireView().findViewById<ShapeableImageView>(R.id.ivUploadedImage)
                .setImageBitmap(it)
        })
    }
}
