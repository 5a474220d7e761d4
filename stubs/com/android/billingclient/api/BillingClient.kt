// Stand-in for Google Play Billing (com.android.billingclient.api, a store service, not served
// here). The store answers unpaid: setup finishes OK, every sku asked is listed with a price, no
// purchase is owned and a billing flow ends with USER_CANCELED. Answers are posted on the main
// looper. Only a test's own call to BillingClient.testOwnedPurchaseSku can put a purchase in the store.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {
    private val handler = Handler(Looper.getMainLooper())

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_ALREADY_OWNED = 7
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener): Builder = apply { this.listener = listener }

        fun enablePendingPurchases(): Builder = this

        /**
         * build never checks that a listener was set or that enablePendingPurchases was called,
         * while Play Billing's builder throws when either is missing, so a client built without
         * them works here but not on a device.
         */
        fun build() = BillingClient(listener)
    }

    fun startConnection(listener: BillingClientStateListener) {
        handler.post { listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val details = params.skusList.map { SkuDetails(it, PRICES[it] ?: OTHER_PRICE) }
        handler.post { listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), details.toMutableList()) }
    }

    /**
     * skuType is ignored, so a test-owned sku is listed whatever type is asked; Play Billing lists
     * only purchases of the asked type.
     */
    fun queryPurchases(skuType: String): Purchase.PurchasesResult =
        Purchase.PurchasesResult(ownedPurchase()?.let { mutableListOf(it) } ?: mutableListOf())

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val purchase = ownedPurchase()?.takeIf { it.sku == params.skuDetails.sku }
        handler.post {
            if (purchase != null) {
                listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), mutableListOf(purchase))
            } else {
                listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
            }
        }
        return BillingResult(BillingResponseCode.OK)
    }

    /**
     * Answers OK for any token and stores nothing, so the test-owned purchase still reports
     * isAcknowledged false; after a Play Billing acknowledgement the purchase reads as
     * acknowledged.
     */
    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        handler.post { listener.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.OK)) }
    }

    /**
     * The test-owned purchase stays owned after this OK answer, while a Play Billing consume
     * removes it from later queryPurchases results.
     */
    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        handler.post { listener.onConsumeResponse(BillingResult(BillingResponseCode.OK), params.purchaseToken) }
    }

    companion object {
        private val PRICES = mapOf("removeads" to "$4.99", "idgiagach" to "$9.99")
        private const val OTHER_PRICE = "$0.99"

        /**
         * TEST HOOK ONLY: null (no purchase) unless a test sets it. When a test sets a sku here the
         * store holds a PURCHASED purchase of it: queryPurchases lists it and a billing flow for it
         * ends OK with it. Nothing in the app or at start sets it.
         */
        @JvmStatic
        var testOwnedPurchaseSku: String? = null

        private fun ownedPurchase(): Purchase? =
            testOwnedPurchaseSku?.let { Purchase(it, "test-purchase-token-$it", Purchase.PurchaseState.PURCHASED, false) }

        fun newBuilder(context: Context) = Builder()
    }
}

class BillingResult(val responseCode: Int)

class Purchase(val sku: String, val purchaseToken: String, val purchaseState: Int, val isAcknowledged: Boolean) {
    object PurchaseState {
        const val PURCHASED = 1
    }

    class PurchasesResult(val purchasesList: MutableList<Purchase>?)
}

class SkuDetails(val sku: String, val price: String)

class SkuDetailsParams private constructor(val skusList: List<String>, val skuType: String) {
    class Builder internal constructor() {
        private var skusList: List<String> = emptyList()
        private var skuType = BillingClient.SkuType.INAPP

        fun setSkusList(skusList: List<String>): Builder = apply { this.skusList = ArrayList(skusList) }

        fun setType(type: String): Builder = apply { skuType = type }

        fun build() = SkuDetailsParams(skusList, skuType)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails) {
    class Builder internal constructor() {
        private var skuDetails: SkuDetails? = null

        fun setSkuDetails(skuDetails: SkuDetails): Builder = apply { this.skuDetails = skuDetails }

        fun build() = BillingFlowParams(requireNotNull(skuDetails) { "SkuDetails must be set" })
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var purchaseToken: String? = null

        fun setPurchaseToken(purchaseToken: String): Builder = apply { this.purchaseToken = purchaseToken }

        fun build() = AcknowledgePurchaseParams(requireNotNull(purchaseToken) { "Purchase token must be set" })
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class ConsumeParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var purchaseToken: String? = null

        fun setPurchaseToken(purchaseToken: String): Builder = apply { this.purchaseToken = purchaseToken }

        fun build() = ConsumeParams(requireNotNull(purchaseToken) { "Purchase token must be set" })
    }

    companion object {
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

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

fun interface ConsumeResponseListener {
    fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String)
}
