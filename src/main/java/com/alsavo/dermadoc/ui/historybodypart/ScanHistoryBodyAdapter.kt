/*
 * Shows scans as RecyclerView rows, each with a thumbnail loaded from the scan's file, its name
 * and its date, and passes row taps to the owner's callback. The owner pushes each new list
 * through updateData, which replaces the adapter's own copy and redraws all rows. ScanHolder fills
 * one row from one scan.
 */
package com.alsavo.dermadoc.ui.historybodypart

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alsavo.dermadoc.R
import com.alsavo.dermadoc.data.models.FileScan
import com.alsavo.dermadoc.utils.Utils
import com.alsavo.dermadoc.utils.toStringDate

class ScanHistoryBodyAdapter(
    private val onClick: (FileScan) -> Unit
) :
    RecyclerView.Adapter<ScanHistoryBodyAdapter.ScanHolder>() {

    /**
     * The adapter keeps its own list, so structural changes to the list passed into updateData do
     * not alter what is displayed.
     */
    private val scanList = mutableListOf<FileScan>()

    class ScanHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val ivScan = view.findViewById<ImageView>(R.id.ivScan)
        private val tvScanName = view.findViewById<TextView>(R.id.tvScanName)
        private val tvScanDate = view.findViewById<TextView>(R.id.tvScanCreateDate)

        // Runs again whenever a recycled holder is reused, so the image, texts and click listener
        // are all reset here, replacing the previous scan's values.
        fun bind(scan: FileScan, onClick: (FileScan) -> Unit) {
            with(view) {
                // An empty filePath skips bitmap loading and clears ivScan, so a recycled row
                // shows no earlier scan's image.
                if (scan.filePath.isNotEmpty()) {
                    val bitmap = Utils.loadBitmap(scan.filePath)
                    ivScan.setImageBitmap(bitmap)
                } else ivScan.setImageDrawable(null)

                tvScanName.text = scan.name
                tvScanDate.text = scan.scanDate.toStringDate()
                setOnClickListener { onClick(scan) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScanHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_history_body_part, parent, false)
        return ScanHolder(v)
    }

    override fun onBindViewHolder(holder: ScanHolder, position: Int) {
        holder.bind(scanList[position], onClick)
    }

    override fun getItemCount() = scanList.size

    /**
     * Replaces every row at once. notifyDataSetChanged rebinds all visible rows instead of
     * animating individual inserts or removals.
     */
    fun updateData(scans: List<FileScan>) {
        scanList.clear()
        scanList.addAll(scans)
        notifyDataSetChanged()
    }

}
