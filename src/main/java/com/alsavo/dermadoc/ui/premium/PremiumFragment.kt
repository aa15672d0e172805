/*
 * Shows the subscription offers and starts purchases through the billing object held by the
 * hosting MainActivity. Once the layout is inflated, it walks the activity's subscription product
 * list a single time and fills the price button, title and description of each matching card. It
 * then wires the two buttons to the billing purchase calls and a text view to an external page.
 * Products that arrive after the view is created are not shown.
 */
package com.alsavo.dermadoc.ui.premium

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alsavo.dermadoc.R
import com.alsavo.dermadoc.data.PreferenceManager
import com.alsavo.dermadoc.ui.MainActivity
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.x.di
import org.kodein.di.instance

class PremiumFragment : Fragment(), DIAware {

    override val di: DI by di()

    private val preferences: PreferenceManager by instance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_premium, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws ClassCastException if this fragment is hosted by any other activity.
        val billing = (requireActivity() as MainActivity).billing

        for (item in billing.subscriptionPurchases) {

            // Products whose SKU matches neither string are ignored, and a card with no matching
            // product keeps whatever text the layout gives it.
            when (item.sku) {
                "dernadoc.week_subscription" ->
                {
                    requireView().findViewById<Button>(R.id.btnWeekSub).text = item.price
                    // Removes the app-name suffix from the store title, so "Weekly (DermaDoc App)"
                    // becomes "Weekly " with its trailing space kept.
                    requireView().findViewById<TextView>(R.id.tvSubsWeekTitle).text = item.title.replace("(DermaDoc App)", "")
                    requireView().findViewById<TextView>(R.id.tvSubsWeekDesc).text = item.description
                }
                "dermadoc.month_subscribe" ->
                {
                    requireView().findViewById<Button>(R.id.btnMonthSub).text = item.price
                    requireView().findViewById<TextView>(R.id.tvSubsMonthTitle).text = item.title.replace("(DermaDoc App)", "")
                    requireView().findViewById<TextView>(R.id.tvMonthSubsDesc).text = item.description
                }
            }
        }

        // The click listeners are attached even when no matching product was found.
        requireView().findViewById<Button>(R.id.btnWeekSub).setOnClickListener {
            billing.buyWeekSubscribe()
        }

        requireView().findViewById<Button>(R.id.btnMonthSub).setOnClickListener {
            billing.buyMonthSubscribe()
        }

        requireView().findViewById<TextView>(R.id.textView45).setOnClickListener {
            // Opens the page through an implicit ACTION_VIEW intent, and startActivity throws
            // ActivityNotFoundException if no app can handle it.
            val intent =  Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://en.appmaker.example/privacy_policy_doc.html")
            startActivity(intent)
        }
    }
}
