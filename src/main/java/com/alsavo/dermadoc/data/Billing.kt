/*
 * Wraps the Google Play Billing client for one Activity. It connects at construction, loads
 * product details for a one-time scan request and three subscriptions, starts purchase flows, and
 * turns completed purchases into stored entitlements through PreferenceManager. After a successful
 * connection it checks current purchases and fills the product-detail lists, and after a
 * disconnect it reconnects. Purchase results arrive in onPurchasesUpdated, which grants scans or a
 * subscription, consumes the one-time item so it can be bought again, and acknowledges each
 * purchase. Outcomes reach the host through PurchaseListener, and destroy ends the connection.
 */
package com.alsavo.dermadoc.data

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.BillingResponseCode.OK
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.alsavo.dermadoc.R
import java.util.concurrent.atomic.AtomicInteger

class Billing(
    private val activity: Activity,
    private val preferenceManager: PreferenceManager,
    private val listener: PurchaseListener
) : PurchasesUpdatedListener {
    /**
     * Scan allowances written into the Subscribe record when a subscription purchase is granted:
     * 10 for the week plan, 50 for the month plan.
     */
    private val WEEK_SUBSCRIBE_SCAN_COUNT = 10
    private val MONTH_SUBSCRIBE_SCAN_COUNT = 50
    // Потокобезопасный счетчик для проверки числа потребленных покупок
    private val consumeResultCount: AtomicInteger = AtomicInteger(0)

    /**
     * Gates most debug logging and starts false; the Log.d calls in querySkuPurchases and
     * consumeHistoryPurchases that sit outside this check run regardless.
     */
    private var showDebugInfo: Boolean = false

    private val _inAppPurchases = ArrayList<SkuDetails>()
    /**
     * Exposes the backing list through a cast, not a copy, so readers see later additions; it
     * stays empty until the in-app detail query in loadPurchasesDetails answers.
     */
    val inAppPurchases
        get() = _inAppPurchases as List<SkuDetails>

    private val _subscriptionPurchases = ArrayList<SkuDetails>()
    /**
     * Same read-only view for subscription details, filled by the second query in
     * loadPurchasesDetails.
     */
    val subscriptionPurchases
        get() = _subscriptionPurchases as List<SkuDetails>


    /**
     * Assigned in init before any other member uses it; every purchase, query and consume call
     * goes through this one client.
     */
    private lateinit var billingClient: BillingClient

    init {
        // Registering this object as the purchases listener routes every billing-flow result into
        // onPurchasesUpdated, and enabling pending purchases means results may arrive in a
        // non-PURCHASED state, which the loop there skips.
        billingClient =
            BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build()


        // The connection is asynchronous, so neither query runs until onBillingSetupFinished
        // reports OK; until then buy sees isReady false and fails immediately.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode = billingResult.responseCode
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // Both calls run on every successful setup, including each one that follows a
                    // reconnect.
                    querySkuPurchases()
                    loadPurchasesDetails()
                } else {
                    if (showDebugInfo)
                        Log.d(TAG, "BillingClient responseCode: $responseCode")
                }


            }

            override fun onBillingServiceDisconnected() {
                if (showDebugInfo)
                    Log.d(TAG, "onBillingServiceDisconnected")
                // Reconnects with the same listener object, so a later successful setup again runs
                // querySkuPurchases and loadPurchasesDetails.
                billingClient.startConnection(this)
            }

        })
    }

    /**
     * Handles results of launchBillingFlow. For each purchased item it grants the entitlement in
     * PreferenceManager first, then consumes it if it is the one-time request, and finally
     * acknowledges it. A null purchase list, as on cancellation or error, only triggers the
     * already-owned check.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (showDebugInfo)
            showDebugMessage("onPurchasesUpdated", billingResult)

        // Если произошла ошибка с тем что пользователь уже покупал что-то
        if (billingResult.responseCode == BillingResponseCode.ITEM_ALREADY_OWNED){
            // consumeAll runs asynchronously, so the loop below proceeds without waiting for the
            // owned item to be consumed.
            consumeAll()
        }

        purchases?.let {
            for (purchase in it) {

                // Pending or unspecified purchases grant nothing here and are not acknowledged;
                // they are handled only if a later update reports them as PURCHASED.
                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                    if (showDebugInfo)
                        Log.d(
                            TAG, "purchase ${purchase.sku} is not PURCHASED State! Now state is: ${purchase.purchaseState}"
                        )
                    continue
                }



                // пользователь успешно купил 1 запрос
                if (purchase.sku == ONE_REQUEST) {

                    // The scan is added before consumption starts, so a failed consume leaves the
                    // extra scan in place.
                    preferenceManager.increaseAvailableScans()

                    if (showDebugInfo)
                        Log.d(TAG, "Вам успешно добавелн один запрос. Всего доступно ${preferenceManager.loadAvailableScans()}")

                    //Для того чтобы купить еще раз надо потреблять покупку
                    val consumeParams: ConsumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    // Consumption is what lets the same in-app product be bought again; the
                    // callback below only logs the outcome and does not notify the listener.
                    billingClient.consumeAsync(consumeParams
                    ) { billingResult, outToken ->
                        // Если платеж Pending или не подтвержден
                        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                            if (showDebugInfo)
                                showDebugMessage("onPurchasesUpdated", billingResult)
                            return@consumeAsync
                        }
                        when(billingResult.responseCode) {
                            BillingResponseCode.OK -> {
                                if (showDebugInfo)
                                    Log.d(TAG, "Purchase consumed successfully")
                            }
                            else -> {
                                if (showDebugInfo)
                                    Log.d(TAG, "Purchase not consumed")
                            }
                        }
                    }
                }

                // пользователь успешно купил месячную подписку
                if (purchase.sku == MONTH_SUBSCRIBE) {

                    // Stores the subscription with its Play purchase time and the period code P1M,
                    // together with the 50-scan allowance.
                    preferenceManager.saveSubscribe(
                        Subscribe(
                        buyDate = purchase.purchaseTime,
                        type = "P1M",
                        availableScansCount = MONTH_SUBSCRIBE_SCAN_COUNT
                    )
                    )

                    if (showDebugInfo)
                        Log.d(TAG, "Вы успешно преобрели подписку на месяц")
                    // Grant entitlement to the user.]
                } else if (purchase.sku == "dernadoc.week_subscription") {
                    // Week plan stored the same way with period code P1W and 10 scans.
                    preferenceManager.saveSubscribe(Subscribe(
                        buyDate = purchase.purchaseTime,
                        type = "P1W",
                        availableScansCount = WEEK_SUBSCRIBE_SCAN_COUNT
                    )
                    )
                    if (showDebugInfo)
                        Log.d(TAG, "Вы успешно преобрели подписку на 1 неделю")
                }

                // Если приложение не подтвердит составной товар в течение трех дней, пользователю возместят сумму
                // Если эта сумма — подписка, пользователь выйдет из подписки.
                // You must grant entitlement to the user before calling acknowledgePurchase().
                // If the user does not receive what they are expecting, ensure they have a means to contact customer support.
                acknowledgePurchase(purchase)
                // Acknowledgement has only been requested at this point; its result arrives later
                // in acknowledgePurchase's callback.
                if (showDebugInfo)
                    Log.d(TAG, "Purchase details: ${purchase.sku} ${purchase.orderId} ${purchase.packageName} ${purchase.purchaseState} " +
                            "${purchase.purchaseTime} ${purchase.purchaseToken} ${purchase.signature}")
            }
        }
    }

    /**
     * Skips all store checks when the locally saved subscription has not expired. Otherwise it
     * requests the subscription history asynchronously and reads cached subscription and in-app
     * purchases synchronously. All three checks only log; none of them changes stored
     * entitlements.
     */
    fun querySkuPurchases() {
        // проверяем, есть ли активная подписка
        if (preferenceManager.loadSubscribe().isNotExpired()) {
            if (showDebugInfo)
                Log.d(TAG, "querySkuPurchases: subscribe is active")
            return
        }
        // Проверка есть ли покупка на стороне Google Play
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS) { result, purchaseHistory ->
                // Проверяем есть ли покупка на стороне Google Play
                if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                    if (showDebugInfo)
                        Log.d(TAG, "querySkuPurchases responseCode: ${result.responseCode}")
                    return@queryPurchaseHistoryAsync;
                }
                if (showDebugInfo)
                    purchaseHistory?.forEach {
                        Log.d(TAG, "purchaseHistory: ${it.sku} ${it.purchaseTime}")
                    }

            }



        // queryPurchases answers synchronously from the client, so this block can finish before
        // the history callback above runs.
        val purchases = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
        // Проверка есть ли покупка на стороне Google Play
        if (purchases.responseCode != BillingClient.BillingResponseCode.OK) {
            if (showDebugInfo)
                Log.d(TAG, "querySkuPurchases responseCode: ${purchases.responseCode}")
            // Returning here also skips the in-app check below.
            return;
        }

        purchases.purchasesList?.forEach { purchase ->

            if (showDebugInfo)
                Log.d(TAG, "Purchase: ${purchase.sku} ${purchase.purchaseTime}")

            // Only purchased items are reported; the year, month and week ids are compared as
            // literals matching the companion constants.
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {

                if (purchase.sku == "dermadoc.year_subscribe") {
                    Log.d(TAG, "Активна подписка на год")
                } else if (purchase.sku == "dermadoc.month_subscribe") {
                    Log.d(TAG, "Активна подписка на месяц")
                } else if (purchase.sku == "dernadoc.week_subscription") {
                    Log.d(TAG, "Активна подписка на неделю")
                }
            }
        }


        // Unconsumed one-time requests would still appear here, since consumption removes them
        // from the owned list.
        val inAppPurchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        // Проверка есть ли покупка на стороне Google Play
        if (inAppPurchases.responseCode != BillingClient.BillingResponseCode.OK) {
            if (showDebugInfo)
                Log.d(TAG, "inAppQuerySkuPurchases responseCode: ${inAppPurchases.responseCode}")
            return;
        }

        inAppPurchases.purchasesList?.forEach { purchase ->

            if (showDebugInfo)
                Log.d(TAG, "Purchase: ${purchase.sku} ${purchase.purchaseTime}")

            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {

                 if (purchase.sku == "dermadoc.one_request") {
                    Log.d(TAG, "Активна покупка запроса")
                }
            }
        }
    }

    /**
     * Acknowledges a purchased, not-yet-acknowledged item; both guards return silently, so calling
     * it twice for one purchase sends at most one request while the isAcknowledged flag held by
     * that purchase is still false.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            if (showDebugInfo)
                Log.d(
                    TAG, "purchase ${purchase.sku} is not PURCHASED State! Now state is: ${purchase.purchaseState}"
                )
            return
        }


        if (purchase.isAcknowledged) {
            if (showDebugInfo)
                Log.d(TAG, "purchase ${purchase.sku} is already acknowledge")
            return
        }

        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        if (showDebugInfo)
            Log.d(TAG, "try acknowledgePurchase: ${purchase.sku}")
        // The result is only logged; a failed acknowledgement is not retried here.
        billingClient.acknowledgePurchase(
            acknowledgePurchaseParams,
            object : AcknowledgePurchaseResponseListener {
                override fun onAcknowledgePurchaseResponse(billingResult1: BillingResult) {
                    if (billingResult1.responseCode != BillingClient.BillingResponseCode.OK) {
                        // showDebugMessage checks showDebugInfo itself, so this branch logs only
                        // when debugging is on.
                        showDebugMessage("acknowledgePurchase", billingResult1)
                    } else {
                        if (showDebugInfo)
                            Log.d(
                                TAG,
                                "purchase ${purchase.sku} acknowledged successfully"
                            )
                    }
                }
            }
        )
    }



    /**
     * Ends the client connection; afterwards buy reports not ready and consumeAll does nothing.
     */
    fun destroy() {
        billingClient.endConnection()
    }

    /**
     * Each buy method pairs a product id with its type, INAPP for the consumable request and SUBS
     * for subscriptions.
     */
    fun buyOneRequest() {
        buy(ONE_REQUEST, BillingClient.SkuType.INAPP)
    }

    fun buyWeekSubscribe() {
        buy(WEEK_SUBSCRIBE, BillingClient.SkuType.SUBS)
    }

    fun buyMonthSubscribe() {
        buy(MONTH_SUBSCRIBE, BillingClient.SkuType.SUBS)
    }

    fun buyYearSubscribe() {
        buy(YEAR_SUBSCRIBE, BillingClient.SkuType.SUBS)
    }

    /**
     * Looks up details for the single product id, then launches the Play purchase screen with the
     * first result. The purchase outcome does not return here; it arrives later in
     * onPurchasesUpdated.
     */
    private fun buy(skuId: String, skuType: String) {
        // Fails fast with a fixed message when the connection is not established, without queueing
        // the purchase.
        if (!billingClient.isReady) {
            listener.onPurchaseFailed("Billing not ready")
            return
        }
        val skuList = listOf<String>(skuId)

        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(skuType)

        // Details are queried fresh for each purchase instead of being taken from the lists filled
        // in loadPurchasesDetails.
        billingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            val responseCode = billingResult.responseCode

            if (responseCode != BillingClient.BillingResponseCode.OK) {
                if (showDebugInfo)
                    Log.d(TAG, "QuerySkuDetailsAsync failure! ResponseCode = $responseCode")
                // The failure text shown to the host comes from a string resource, so it follows
                // the device locale.
                listener.onPurchaseFailed(activity.getString(R.string.purchases_load_failure))
                return@querySkuDetailsAsync
            } else {
                if (showDebugInfo)
                    Log.d(TAG, "inAppSkuDetailsList: ${skuDetailsList?.size}")
            }

            if (showDebugInfo)
            skuDetailsList?.forEach { skuDetails ->
                Log.d(
                    TAG,
                    "skuInfo: ${skuDetails.title} ${skuDetails.price} ${skuDetails.description} ${skuDetails.introductoryPricePeriod} ${skuDetails.freeTrialPeriod}"
                )
            }


            // Check if skuDetailsList is empty
            if (skuDetailsList.isNullOrEmpty()) {
                if (showDebugInfo)
                    Log.d(TAG, "Purchase is empty")
                // An empty result returns without calling the listener, so the host gets neither
                // success nor failure.
                return@querySkuDetailsAsync
            }

            // Set the parameters for the billing flow
            val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetailsList[0])
                .build()

            // Launch the billing flow
            val responseCode1 = billingClient.launchBillingFlow(activity, flowParams)
            // Any non-OK launch result is dropped without notifying the listener.
            if (responseCode1.responseCode == BillingClient.BillingResponseCode.OK) {
                if (showDebugInfo)
                    Log.d(TAG, "launchBillingFlow success")
            }
        }
    }


    /**
     * Consumes every one-time purchase found in the in-app history. It is called when a purchase
     * attempt reports the item as already owned, and it does nothing while the client is not
     * ready.
     */
    fun consumeAll() {
        if (!billingClient.isReady) {
            return
        }


        // запрашивать историю покупок со стороны Гугл Плей нужно для неизрасходованных покупок
        billingClient
            .queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP) { billingResult, inAppHistoryList ->
            if (billingResult.responseCode != OK) {
                showDebugMessage("queryPurchaseHistoryAsync", billingResult)
                return@queryPurchaseHistoryAsync
            } else {
                // After the consume requests are sent, and without waiting for their answers, the
                // stored scan count is cleared through preferenceManager.debugConsumeAllScans.
                consumeHistoryPurchases(inAppHistoryList!!)
                preferenceManager.debugConsumeAllScans()
            }
        }
    }

    /**
     * Builds one consume request per history record and sends them all at once. The shared counter
     * signals the listener a single time, after the last answer arrives. With an empty history no
     * request is sent, so onConsumeAll is not called.
     */
    private fun consumeHistoryPurchases(purchasesHistory: List<PurchaseHistoryRecord>) {
        // Обрабатываем неизрасходованные покупки из inApp
        // Для того чтобы купить еще раз надо потреблять покупку
        val consumeParamsList: MutableList<ConsumeParams> = mutableListOf()
        for (purchase in purchasesHistory) {
            val purchaseToken = purchase.purchaseToken
            if (showDebugInfo)
                Log.d(TAG, "consume purchaseHistory: $purchase")

            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()
            consumeParamsList += consumeParams
        }

        // The counter is reset before any request is sent, so every answer in this batch counts
        // from zero.
        consumeResultCount.set(0)
        for (consumeParams in consumeParamsList) {
            // onConsumeAll вызывается один раз, когда пришли ответы на все запросы
            billingClient.consumeAsync(
                consumeParams
            ) { billingResult, purchaseToken ->
                if (billingResult.responseCode == OK) {
                    Log.d(TAG, "purchase consume successfully!" + " Token: $purchaseToken")
                } else {
                    Log.d(TAG, "purchase consume Failure" + " code: ${billingResult.responseCode} \tDebugMessage:${billingResult.debugMessage}")
                }
                // Successes and failures both count. With three records, the answers raise the
                // counter to 1, 2 and 3, and only the third matches the list size and calls
                // onConsumeAll.
                if (consumeResultCount.addAndGet(1) == consumeParamsList.size) {
                    listener.onConsumeAll()
                }

            }
        }
    }




    /**
     * Fills the public detail lists with two independent asynchronous queries, one for the in-app
     * request and one for the three subscription ids; the two callbacks may finish in either
     * order.
     */
    private fun loadPurchasesDetails() {

        val skuList = listOf<String>(ONE_REQUEST)
        // Query SKU details for each type of SKU
        val params = SkuDetailsParams.newBuilder()

        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        billingClient.querySkuDetailsAsync(params.build()) { billingResult, inAppSkuDetailsList ->
            if (showDebugInfo)
                Log.d(TAG, "InAppSkuDetails: ")
            // Results are appended without clearing the list first, and a null list leaves it
            // unchanged.
            inAppSkuDetailsList?.let { _inAppPurchases.addAll(it) }

            if (showDebugInfo)
            inAppSkuDetailsList?.forEach { skuDetails ->
                val currencyCode = skuDetails.priceCurrencyCode

                Log.d(
                    TAG,
                    "inAppSkuInfo: ${skuDetails.title}, ${skuDetails.price}, ${skuDetails.description}, " +
                            "${skuDetails.introductoryPricePeriod}, " +
                            "${skuDetails.freeTrialPeriod}" + "\n" +
                            "Full: $skuDetails"
                )
            }
        }

        val subscriptionSkuList = listOf("dernadoc.week_subscription", "dermadoc.month_subscribe", "dermadoc.year_subscribe")
        val subscriptionParams = SkuDetailsParams.newBuilder()
        subscriptionParams.setSkusList(subscriptionSkuList).setType(BillingClient.SkuType.SUBS)
        // The result code is ignored; only a non-null detail list is appended.
        billingClient.querySkuDetailsAsync(subscriptionParams.build()) { _, subscriptionSkuDetailsList ->
            if (showDebugInfo)
                Log.d(TAG, "SubscribeSkuDetails: ")
            subscriptionSkuDetailsList?.let { _subscriptionPurchases.addAll(it) }

            if (showDebugInfo)
                subscriptionSkuDetailsList?.forEach { skuDetails ->
                    Log.d(
                        TAG,
                        "SubscribeSkuInfo: ${skuDetails.title}, ${skuDetails.price}, ${skuDetails.description}, " +
                                "${skuDetails.introductoryPricePeriod}, " +
                                "${skuDetails.freeTrialPeriod}" + "\n" +
                                "Full: $skuDetails"
                    )
                }
        }
    }

    /**
     * Prefixes the message with the class name and the caller's label, so failures from different
     * calls can be told apart in the log.
     */
    private fun showDebugMessage(prefix: String, billingResult: BillingResult) {
        if (showDebugInfo)
            Log.d(
                TAG,
                this.javaClass.simpleName + "." + prefix + " failure! Response code: " +
                        "${billingResult.responseCode} DebugMessage:${billingResult.debugMessage}"
            )
    }

    /**
     * Callbacks to the host. onPurchaseFailed receives a readable message, and onConsumeAll fires
     * after every consume request in a batch has answered.
     */
    interface PurchaseListener {
        fun onPurchaseAccepted(skus: List<String>)
        fun onPurchaseFailed(error: String)
        fun onConsumeAll()
    }

    /**
     * Product ids sent to Play must match the store's configured products exactly, or the detail
     * queries return nothing for them.
     */
    companion object {
        const val TAG = "Billing"
        const val ONE_REQUEST = "dermadoc.one_request"
        const val WEEK_SUBSCRIBE = "dernadoc.week_subscription"
        const val MONTH_SUBSCRIBE = "dermadoc.month_subscribe"
        const val YEAR_SUBSCRIBE = "dermadoc.year_subscribe"
    }
}
