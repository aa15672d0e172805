/*
 * Supplies the pages of a ViewPager2 guide. Each page inflates the same item layout and gets its
 * image and text by position. The page count is fixed, and every bind sets both views, so a
 * recycled holder never keeps the previous page's content.
 */
package com.alsavo.dermadoc.ui.howtouse

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.alsavo.dermadoc.R

class HowToUsePagerAdapter :
    RecyclerView.Adapter<HowToUsePagerAdapter.PagerVH>() {

    /**
     * Holds only the inflated page root, so the image and text views are looked up again on each
     * bind.
     */
    class PagerVH(val view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagerVH =
        PagerVH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_howtouse, parent, false)
        )

    override fun onBindViewHolder(holder: PagerVH, position: Int) {
        val imageView = holder.view.findViewById<AppCompatImageView>(R.id.ivIcon)
        val description = holder.view.findViewById<TextView>(R.id.tvDescription)
        /**
         * Positions run from 0 to 3, so position 0 goes to the else branch and shows the first
         * image and text. Position 2, for example, shows the third.
         */
        when (position) {
            1 -> {
                imageView.setImageResource(R.drawable.ic_howtouse2)
                description.text = holder.view.context.getText(R.string.how_to_use2)
            }
            2 -> {
                imageView.setImageResource(R.drawable.ic_howtouse3)
                description.text = holder.view.context.getText(R.string.how_to_use3)
            }
            3 -> {
                imageView.setImageResource(R.drawable.ic_howtouse4)
                description.text = holder.view.context.getText(R.string.how_to_use4)
            }
            else -> {
                imageView.setImageResource(R.drawable.ic_howtouse1)
                description.text = holder.view.context.getText(R.string.how_to_use1)
            }
        }
    }

    /**
     * Must stay in step with the when in onBindViewHolder. A fifth page needs both a higher count
     * and its own branch, or it would repeat the first page's content.
     */
    override fun getItemCount(): Int = 4
}
