/*
 * Shows the purchase screen for the one-time "removeads" product: it loads the price when the
 * screen opens and runs the purchase flow when the buy button is tapped. A BillingClient is built
 * in init and kept in a field, and both the price query and the purchase use it. The fragment is
 * its own purchase listener, so results come back through onPurchasesUpdated. That method
 * acknowledges each purchase, sets the premium flag on AdsController and navigates to the splash
 * destination. System back presses and the back icon both go through onBack, which picks the
 * destination from the screen name the fragment was opened with.
 */
package ralretia.tech.pdfconverter.framework.presentation.iap

import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.addCallback
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.bumptech.glide.RequestManager
import com.ralretia.ads.AdsController

import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.business.domain.PdfConverted
import ralretia.tech.pdfconverter.framework.presentation.common.BaseFragment
import ralretia.tech.pdfconverter.util.setPreventDoubleClick

/**
 * The Glide RequestManager comes in through the constructor, so whatever creates this fragment
 * must supply one.
 */
class RemoveAdsFrag(private val glide: RequestManager) :
    BaseFragment(R.layout.fragment_remove_ads), PurchasesUpdatedListener {
    private val args: RemoveAdsFragArgs by navArgs()
    val pdfConverted: PdfConverted? by lazy { args.pdfConverted }
    private var billingClient: BillingClient? = null
    /**
     * Set twice in init, first from the navigation argument and then from a "SCREEN" bundle entry
     * if there is one, so the bundle entry wins when both exist.
     */
    var fromScreen: String? = ""
    override fun init(view: View) {
        // Must run before any buy tap, because buyIAP calls billingClient through a safe call and
        // does nothing while it is null.
        getIap()
        fromScreen = args.screenName
        arguments?.getString("SCREEN")?.let { fromScreen = it }
        // Passing this fragment as lifecycle owner ties the callback to the fragment's lifecycle,
        // so it is removed when the fragment is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this) {
            onBack()
        }
        view.findViewById<ImageView>(R.id.ivBackIap).setPreventDoubleClick {
            onBack()
        }
        // The 2000 ms guard stops a quick second tap from starting another purchase query.
        view.findViewById<TextView>(R.id.btnBuyNow).setPreventDoubleClick(2000) {
            buyIAP()
        }
    }

    override fun subscribeObserver(view: View) {

    }

    override fun screenName(): String? = null

    // Leaves this screen towards the destination that fits the screen it was opened from
    private fun onBack() {
        // Each known screen name navigates and then returns; a null or unrecognised name falls
        // through to a plain popBackStack.
        fromScreen?.let {
            when (it) {
                "Splash" -> {
                    safeNav(
                        R.id.removeAdsFrag,
                        R.id.action_removeAdsFrag_to_homeFragment
                    )
                    return
                }
                "PreviewPdfFragment" -> {
                    // The true flag pops the preview destination as well, so the user lands on the
                    // screen that was below it.
                    findNavController().popBackStack(R.id.previewPdfFragment, true);return
                }
                "EditFragment" -> {
                    findNavController().popBackStack(R.id.editFragment, true);return
                }
                "AllPreviewFragment" -> {
                    safeNav(
                        R.id.removeAdsFrag,
                        RemoveAdsFragDirections.actionRemoveAdsFragToConvertedDoneFragment(
                            pdfConverted!!

                        )
                    ); return
                }
                else -> {}
            }
        }
        findNavController().popBackStack()
    }


    private fun getIap() {
        billingClient = BillingClient.newBuilder(requireContext())
            .setListener(this)
            .enablePendingPurchases()
            .build()
        // The connection is asynchronous, and the price is only requested once setup reports OK;
        // other response codes and a disconnect do nothing.
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    val skuList: MutableList<String> = ArrayList()
                    skuList.add("removeads")
                    val params = SkuDetailsParams.newBuilder()
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)

                    billingClient?.querySkuDetailsAsync(
                        params.build()
                    ) { _, list ->
                        // Process the result.
                        try {
                            // Shows the price of the first returned product, and any exception,
                            // such as a null view or an empty list, is caught and leaves the price
                            // text as it was.
                            view!!.findViewById<TextView>(R.id.tvPrice).text =
                                list!![0].price.toString()
                        } catch (e: Exception) {
                        }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {

            }
        })

    }


    fun buyIAP() {
        // Without a network connection the user only gets a toast and no billing call is made.
        if (haveNetworkConnection(requireContext())) {
            try {

                val skuList: MutableList<String> = ArrayList<String>()
                skuList.add("removeads")
                val params = SkuDetailsParams.newBuilder()
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
                // Product details are fetched again on every tap, and the flow is launched for the
                // first result; a null or empty list makes the tap do nothing visible.
                billingClient?.querySkuDetailsAsync(params.build()) { _, skuDetailsList ->
                    if (skuDetailsList != null && skuDetailsList.size > 0) {
                        val flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetailsList[0])
                            .build()
                        billingClient?.launchBillingFlow(
                            requireActivity(),
                            flowParams
                        )
                    }
                }
            } catch (e: Exception) {
                // Only covers building and sending the query; the callback runs later, outside
                // this try.
                Toast.makeText(context, "Try agian", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(context, "No internet, Try agian", Toast.LENGTH_SHORT).show()


        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        // An OK result with a list handles every purchase, and ITEM_ALREADY_OWNED also grants
        // premium and routes to splash; any other code, such as a cancelled flow, is ignored.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
            && purchases != null
        ) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            safeNav(
                R.id.removeAdsFrag,
                R.id.action_removeAdsFrag_to_splashFragment
            )
            AdsController.getInstance().isPremium = true
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // The acknowledgement is sent for every purchase, whatever its product or state, and its
        // result callback is empty.
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        billingClient?.acknowledgePurchase(
            acknowledgePurchaseParams
        ) {}

        when (purchase.sku) {
            "removeads" -> {
                // Only a purchase in the PURCHASED state sets premium, so a pending purchase
                // leaves the flag unchanged.
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    AdsController.getInstance().isPremium = true
                    // Navigation runs 500 ms later on the current thread's looper, and any
                    // exception thrown then is swallowed.
                    Handler().postDelayed({
                        try {
                            Log.e("TAG", "handlePurchase: ",)
                            safeNav(
                                R.id.removeAdsFrag,
                                R.id.action_removeAdsFrag_to_splashFragment
                            )
                        }
                        catch (e:Exception){

                        }
                    }, 500)

                }
            }

        }
    }


}
