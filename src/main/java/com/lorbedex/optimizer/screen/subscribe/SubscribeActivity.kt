/*
 * Connects the premium screen to the store and to DataRepository. The activity injects itself,
 * opens a billing client, and then either refreshes the stored premium flag without showing
 * anything or shows the offer with buy, watch and close buttons. The premium flag is the only
 * repository state it writes.
 */
package com.lorbedex.optimizer.screen.subscribe

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.android.billingclient.api.BillingClient
import com.lorbedex.optimizer.Delegate
import com.lorbedex.optimizer.R
import com.lorbedex.optimizer.repository.DataRepository
import com.lorbedex.optimizer.screen.wv.WVActivity
import com.lorbedex.optimizer.utils.YandexHelper

import kotlinx.android.synthetic.main.activity_subscribe.*

import javax.inject.Inject

/**
 * The premium offer: buy the no-ads product in the store, or watch videos for a day of premium.
 * Started with needUpdate it only asks the store whether the product is bought, stores the answer
 * and closes.
 */
class SubscribeActivity : AppCompatActivity() {

    @Inject
    lateinit var dataRepository: DataRepository

    private lateinit var billingClient: BillingClient

    companion object {
        const val PRODUCT_ID = "premium"
        private const val EXTRA_NEED_UPDATE = "need_update"

        fun makeIntent(activity: AppCompatActivity, needUpdate: Boolean): Intent =
            Intent(activity, SubscribeActivity::class.java).putExtra(EXTRA_NEED_UPDATE, needUpdate)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as Delegate).component.inject(this)
        // Injection runs before super.onCreate, so dataRepository is already set for any code
        // reached from there.
        super.onCreate(savedInstanceState)
        billingClient = BillingClient.newInstance(this)
        if (intent.getBooleanExtra(EXTRA_NEED_UPDATE, false)) {
            // Stores the answer whether it is true or false, so a purchase the store no longer
            // reports also clears the flag; then the screen closes without any layout.
            billingClient.queryPurchase(PRODUCT_ID) { purchased ->
                dataRepository.isPremium = purchased
                finish()
            }
            // Returning here keeps the offer's layout and click listeners from being set up in
            // this mode.
            return
        }
        setContentView(R.layout.activity_subscribe)
        iClose.setOnClickListener { finish() }
        bSubscribe.setOnClickListener {
            // A failed or cancelled purchase leaves the flag unchanged and keeps the screen open
            // for another try.
            billingClient.launchBillingFlow(this, PRODUCT_ID) { purchased ->
                if (purchased) {
                    dataRepository.isPremium = true
                    finish()
                }
            }
        }
        bWatch.setOnClickListener { startActivity(Intent(this, WVActivity::class.java)) }
    }

    override fun onResume() {
        super.onResume()
        YandexHelper.reportScreen("Subscribe Screen")
    }
}
