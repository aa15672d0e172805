/*
 * Shows one saved scan. onCreate takes the FileScan out of the fragment arguments, and
 * onViewCreated fills the layout from it once: the title, the result text rendered as HTML, the
 * border colour chosen by risk_level, and the uploaded image. A warning line has its first ten
 * characters styled red and bold, and it is made visible here only for a "high" risk.
 */
package com.alsavo.dermadoc.ui.scanresult

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spanned
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.alsavo.dermadoc.R
import com.alsavo.dermadoc.data.models.FileScan
import com.alsavo.dermadoc.mvvm.BaseFragment
import com.alsavo.dermadoc.utils.Utils
import com.google.android.material.imageview.ShapeableImageView

class ScanResultFragment : BaseFragment() {

    /**
     * Assigned in onCreate, which runs before onViewCreated, so every read below sees it set.
     */
    private lateinit var scan: FileScan
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments must hold a FileScan under "BUNDLE_DATA". Missing arguments make
        // requireArguments throw, and a value of another type makes the cast throw.
        scan = requireArguments().getSerializable("BUNDLE_DATA") as FileScan
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_scan_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvTitle).text = scan.name

        // Both spans cover indices 0 to 10, so this string resource must be at least ten
        // characters long or setSpan throws.
        val spannable = SpannableString(getString(R.string.mole_may_be_cancerous))
        spannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.red)),
            0,
            10,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            10,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        requireView().findViewById<TextView>(R.id.tvAtention).text = spannable

        // A null result is shown as empty text.
        val resultText = Utils.predictResultFormatText(scan.text)
        requireView().findViewById<TextView>(R.id.tvResult).text =
            HtmlCompat.fromHtml(resultText ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT)

        // Any other risk_level leaves the border and the warning as the layout defines them.
        when (scan.risk_level) {
            "medium" -> {
                requireView().findViewById<ShapeableImageView>(R.id.ivBorder)
                    .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.orange))
            }
            "low" -> {
                requireView().findViewById<ShapeableImageView>(R.id.ivBorder)
                    .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.green))
            }
            "high" -> {
                requireView().findViewById<ShapeableImageView>(R.id.ivBorder)
                    .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.red))
                requireView().findViewById<TextView>(R.id.tvAtention).visibility = View.VISIBLE
            }
        }

        requireView().findViewById<ShapeableImageView>(R.id.ivUploadedImage)
            .setImageBitmap(Utils.loadBitmap(scan.filePath))
    }
}
