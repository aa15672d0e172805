/*
 * Shows the scans recorded for one body part, chosen by an integer index passed in the fragment
 * arguments. onCreate reads that index and looks up its display name in the body_parts string
 * array. It then starts the view model's load and builds the adapter. onViewCreated sets the title
 * and attaches the adapter, and addObservers passes each emitted scan list to the adapter. Tapping
 * a card opens the scan result screen with that scan in the bundle.
 */
package com.alsavo.dermadoc.ui.historybodypart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView

import com.alsavo.dermadoc.R
import com.alsavo.dermadoc.data.models.FileScan
import com.alsavo.dermadoc.mvvm.BaseFragment

import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.x.di
import org.kodein.di.instance

class FragmentHistoryBody : BaseFragment(), DIAware {

    companion object {
        /**
         * Argument key for the body part index, which must be a valid position in
         * R.array.body_parts or the lookup in onCreate throws; a missing key reads as 0, the first
         * entry.
         */
        const val BODY_PART = "BODY_PART"
    }

    override val di: DI by di()
    private val factoryVM: HistoryBodyVMFactory by instance()
    private val viewModel: HistoryBodyVM by viewModels { factoryVM }

    private lateinit var adapter: ScanHistoryBodyAdapter
    private var bodyPartName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bodyPart = requireArguments().getInt(BODY_PART)
        bodyPartName = resources.getStringArray(R.array.body_parts)[bodyPart]


        viewModel.loadScans(bodyPart)

        // The adapter is built in onCreate, so one instance outlives view recreation and exists
        // before onViewCreated attaches it.
        adapter = ScanHistoryBodyAdapter {
            onCardClick(it)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_historybody, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.tvTitle).text =
            getString(R.string.title_history_body, bodyPartName)

        requireView().findViewById<RecyclerView>(R.id.rvScans).adapter = adapter
        ViewCompat.setNestedScrollingEnabled(requireView().findViewById<RecyclerView>(R.id.rvScans), false)


    }

    override fun addObservers() {

        addObserver(viewModel.scanList, Observer {
            adapter.updateData(it)
        })
    }


    private fun onCardClick(model: FileScan) {
        findNavController().navigate(
            R.id.action_fragmentHistoryBody_to_scanResultFragment,
            bundleOf("BUNDLE_DATA" to model)
        )
    }
}
