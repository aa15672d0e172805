/*
 * Drives the FAQ, premium and profile tabs and the purchase rules against a BillingClient whose
 * static products and launchedFlows lists the tests fill and read. Each test marks onboarding as
 * seen, launches, picks a tab, then taps views and lets the main looper run past the expand
 * animation. Purchases are fed straight into Billing's update callback, then the preferences are
 * checked.
 */
package com.alsavo.dermadoc

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alsavo.dermadoc.data.Billing
import com.alsavo.dermadoc.data.Subscribe
import com.alsavo.dermadoc.data.models.UserProfile
import com.alsavo.dermadoc.ui.MainActivity
import com.alsavo.dermadoc.ui.howtouse.HowToUseFragment
import com.alsavo.dermadoc.utils.expandablelayout.ExpandableLayout
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** FAQ, premium with the billing stand-in, profile, and the billing rules. */
class ExtrasTest : AppTest() {

    @After
    fun emptyTheStore() {
        // The lists are shared statics, so anything left over would leak into the next test.
        BillingClient.products.clear()
        BillingClient.launchedFlows.clear()
    }

    private fun open(tab: Int): MainActivity {
        // Marks onboarding as seen so the launch lands on the main screens and the tab can be
        // picked directly.
        preferences.saveUserVisitedOnboarding()
        return launch().also {
            it.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = tab
            idle()
        }
    }

    private fun MainActivity.tap(id: Int) {
        view<View>(id).performClick()
        // Idles for ANIMATION_DURATION_MS plus 100 ms, 400 ms in all, so an expand or collapse has
        // finished before heights are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ExpandableLayout.ANIMATION_DURATION_MS + 100))
    }

    @Test
    fun faqAnswersExpandAndCollapseWithTheArrowTurning() {
        val activity = open(R.id.fragmentFAQ)
        val answer = activity.view<ExpandableLayout>(R.id.el1)
        // Collapsed is the start state, so the answer measures 0 tall.
        assertEquals(0, answer.height)

        activity.tap(R.id.tvHeader1)
        assertTrue(answer.isExpanded)
        assertTrue(answer.height > 0)
        // The arrow turns to 180 degrees when its answer opens and back to 0 when it closes; only
        // the tapped answer expands, the second stays at 0.
        assertEquals(180f, activity.view<ImageView>(R.id.ivArrowDown1).rotation, 0f)
        assertEquals(0, activity.view<ExpandableLayout>(R.id.el2).height)

        activity.tap(R.id.tvHeader1)
        assertEquals(0, answer.height)
        assertEquals(0f, activity.view<ImageView>(R.id.ivArrowDown1).rotation, 0f)

        activity.tap(R.id.tvHowUse)
        assertTrue(activity.screen() is HowToUseFragment)
    }

    @Test
    fun premiumShowsTheStoresSubscriptionsAndABuyEndsUnpaid() {
        // Only week and month products exist; the expected "Week " shows the title losing the
        // bracketed part and keeping the space before it.
        BillingClient.products += SkuDetails(Billing.WEEK_SUBSCRIBE, BillingClient.SkuType.SUBS, "Week (DermaDoc App)", "10 scans", "$1.99")
        BillingClient.products += SkuDetails(Billing.MONTH_SUBSCRIBE, BillingClient.SkuType.SUBS, "Month (DermaDoc App)", "50 scans", "$4.99")
        val activity = open(R.id.premiumFragment)
        assertEquals("$1.99", activity.view<TextView>(R.id.btnWeekSub).text)
        assertEquals("Week ", activity.view<TextView>(R.id.tvSubsWeekTitle).text)
        assertEquals("50 scans", activity.view<TextView>(R.id.tvMonthSubsDesc).text)

        // Tapping buy launches one flow, for the month product; without a purchase callback
        // neither the subscription nor the scan count changes.
        activity.tap(R.id.btnMonthSub)
        assertEquals(Billing.MONTH_SUBSCRIBE, BillingClient.launchedFlows.single().skuDetails.sku)
        assertTrue(preferences.loadSubscribe().isExpired())
        assertEquals(0, preferences.loadAvailableScans())

        activity.tap(R.id.textView45)
        // The textView45 link leaves the app through an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun profileShowsTheSavedProfileAndScansLeft() {
        preferences.saveUserProfile(UserProfile().apply { name = "Anna"; gender = "female"; eyeColor = "Green" })
        // Bought now for a week with 7 scans plus one single scan, so scans_info is expected with
        // 7 and 1.
        preferences.saveSubscribe(Subscribe(System.currentTimeMillis(), Subscribe.P1W, 7))
        preferences.increaseAvailableScans()
        val activity = open(R.id.profileFragment)
        val profile = activity.view<TextView>(R.id.tvProfile).text.toString()
        assertTrue(profile, profile.contains("Anna") && profile.contains("female") && profile.contains("Green"))
        assertEquals(activity.getString(R.string.scans_info, 7, 1), activity.view<TextView>(R.id.tvScans).text)
    }

    @Test
    fun purchasedItemsGrantScansOrASubscriptionAndOthersNothing() {
        val billing = open(R.id.navigation_home).billing
        // Calls Billing's listener method the way the store would, with purchase time 1234 and the
        // given state.
        fun buy(sku: String, state: Int = Purchase.PurchaseState.PURCHASED) =
            billing.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), mutableListOf(Purchase(sku, state, "token", 1234)))

        // Pending purchases grant nothing: no single scans and no subscription type.
        buy(Billing.ONE_REQUEST, Purchase.PurchaseState.PENDING)
        buy(Billing.MONTH_SUBSCRIBE, Purchase.PurchaseState.PENDING)
        assertEquals(0, preferences.loadAvailableScans())
        assertEquals("", preferences.loadSubscribe().type)

        // A single request adds one scan; a month subscription grants 50 scans and a week 10, both
        // starting at the purchase time, and the later week purchase replaces the month.
        buy(Billing.ONE_REQUEST)
        assertEquals(1, preferences.loadAvailableScans())
        buy(Billing.MONTH_SUBSCRIBE)
        assertEquals(Subscribe(1234, Subscribe.P1M, 50), preferences.loadSubscribe())
        buy(Billing.WEEK_SUBSCRIBE)
        assertEquals(Subscribe(1234, Subscribe.P1W, 10), preferences.loadSubscribe())
    }
}
