package de.rendavia.mticket.buyticket.productlist

import java.util.Timer
import java.util.TimerTask

class ManifestSyncServiceGate {

    private val period: Long = 100
    private val delay: Long = 100

    fun waitForManifestSyncService(
        manifestSyncServiceStatusAccessor: ManifestSyncServiceStatusAccessor, retries : Int,
        manifestSyncServiceGateResultListener: ManifestSyncServiceGateResultListener
    ) {
        val timer = Timer()
        var counter = 0

        // The first check runs after 100 ms, then every 100 ms, on the timer's own thread, where
        // the listener is also called.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {

                //run as long as we receive a positive answer from our callback or till we have reached the timeout
                if (manifestSyncServiceStatusAccessor.isRunning()) {
                    // With retries = 5, a service that stays running is reported as timed out
                    // after about 600 ms.
                    if (counter < retries) {
                        counter++
                        return
                    }
                }

                //if we do not receive a positive answer, it is save to assume that 'ManifestSync Service' is not running
                if (counter >= retries)
                    manifestSyncServiceGateResultListener.onManifestSyncServiceTimedOut(true)
                else
                    manifestSyncServiceGateResultListener.onManifestSyncServiceTimedOut(false)

                // The timer is cancelled after the single report, so the listener is called only
                // once.
                timer.cancel()
            }
        }, delay, period)

    }

    interface ManifestSyncServiceGateResultListener {
        fun onManifestSyncServiceTimedOut(timedOut: Boolean)
    }
}
