// Stand-in for the Play billing client, which no registry here serves: the members Billing.kt
// calls, answering as a store where nothing has been bought. There are no products and no
// purchases; a test may add products to `products`, and only a test's own call hands Billing a
// purchase. A launched purchase flow is recorded and ends unpaid (USER_CANCELED).
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    var isReady = false
        private set

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        /**
         * Does nothing here, and build() never asks for it; the Play billing library's build()
         * throws IllegalArgumentException when pending purchases were not enabled.
         */
        fun enablePendingPurchases() = this
        /**
         * A missing listener makes !! throw NullPointerException, where the real builder throws
         * IllegalArgumentException.
         */
        fun build() = BillingClient(listener!!)
    }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_DISCONNECTED = -1
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }

    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    /**
     * Connects and reports OK at once on the calling thread, while the real client binds to the
     * Play service and calls back later.
     */
    fun startConnection(listener: BillingClientStateListener) {
        isReady = true
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    fun endConnection() {
        isReady = false
    }

    private fun result(code: Int = BillingResponseCode.OK) =
        BillingResult(if (isReady) code else BillingResponseCode.SERVICE_DISCONNECTED)

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        listener.onSkuDetailsResponse(
            result(),
            products.filter { it.type == params.skuType && it.sku in params.skusList }.toMutableList()
        )
    }

    fun queryPurchases(skuType: String) = Purchase.PurchasesResult(result(), mutableListOf())

    fun queryPurchaseHistoryAsync(skuType: String, listener: PurchaseHistoryResponseListener) {
        listener.onPurchaseHistoryResponse(result(), mutableListOf())
    }

    /**
     * The activity is ignored and no purchase screen appears. The listener is called before this
     * returns, while the real client reports only after the user leaves Play's screen.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        launchedFlows += params
        listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
        return result()
    }

    // Nothing has been bought here, so there is nothing to consume or acknowledge.
    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        listener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED))
    }

    companion object {
        /** The store's products: empty unless a test adds some. */
        val products = mutableListOf<SkuDetails>()
        /** Every purchase flow launched, for tests to read. */
        val launchedFlows = mutableListOf<BillingFlowParams>()

        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}

class BillingResult(val responseCode: Int, val debugMessage: String = "")

data class SkuDetails(
    val sku: String,
    val type: String,
    val title: String,
    val description: String,
    val price: String,
    val priceCurrencyCode: String = "",
    val introductoryPricePeriod: String = "",
    val freeTrialPeriod: String = ""
)

class Purchase(
    val sku: String,
    val purchaseState: Int,
    val purchaseToken: String,
    val purchaseTime: Long,
    val isAcknowledged: Boolean = false,
    val orderId: String = "",
    val packageName: String = "",
    val signature: String = ""
) {
    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }

    class PurchasesResult(private val billingResult: BillingResult, val purchasesList: MutableList<Purchase>?) {
        val responseCode get() = billingResult.responseCode
    }
}

class PurchaseHistoryRecord(val sku: String, val purchaseToken: String, val purchaseTime: Long)

class SkuDetailsParams(val skusList: List<String>, val skuType: String) {
    class Builder {
        private var skus = listOf<String>()
        private var type = ""
        fun setSkusList(skus: List<String>) = apply { this.skus = skus }
        fun setType(type: String) = apply { this.type = type }
        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams(val skuDetails: SkuDetails) {
    class Builder {
        private var skuDetails: SkuDetails? = null
        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }
        fun build() = BillingFlowParams(skuDetails!!)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class ConsumeParams(val purchaseToken: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(token: String) = apply { this.token = token }
        fun build() = ConsumeParams(token)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams(val purchaseToken: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(token: String) = apply { this.token = token }
        fun build() = AcknowledgePurchaseParams(token)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?)
}

fun interface PurchaseHistoryResponseListener {
    fun onPurchaseHistoryResponse(billingResult: BillingResult, purchaseHistoryRecordList: MutableList<PurchaseHistoryRecord>?)
}

fun interface ConsumeResponseListener {
    fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}
