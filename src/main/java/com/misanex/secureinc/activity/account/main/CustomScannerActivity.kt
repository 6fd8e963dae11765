/*
 * Runs an embedded barcode scanner in a custom layout, with a button that opens the user's own QR
 * code screen. CaptureManager handles decoding, while this activity passes the lifecycle events
 * and saved state on to it and to the scanner view.
 */
package com.misanex.secureinc.activity.account.main

import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import com.misanex.secureinc.R
import com.misanex.secureinc.common.BaseActivity
import com.misanex.secureinc.ui.setSafeOnClickListener
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView

class CustomScannerActivity : BaseActivity() {
    /**
     * These are nullable but set in onCreate; every later callback relies on that with !!.
     */
    private var capture: CaptureManager? = null
    private var barcodeScannerView: DecoratedBarcodeView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_scanner)
        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner)
        capture = CaptureManager(this, barcodeScannerView!!)
        // This reads the scan options from the launching intent and restores any saved state;
        // decode() then starts decoding.
        capture!!.initializeFromIntent(intent, savedInstanceState)
        capture!!.decode()
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        val myQRCodeButton = findViewById<Button>(R.id.btnMyQrCode)
        myQRCodeButton.setSafeOnClickListener {
            moveToMyQRCodeActivity()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Passes state to CaptureManager so a recreated activity can restore it through
        // initializeFromIntent.
        capture!!.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        // The camera preview follows the activity lifecycle: it resumes here and pauses in
        // onPause.
        barcodeScannerView!!.resume()
    }

    override fun onPause() {
        super.onPause()
        barcodeScannerView!!.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets CaptureManager release its resources when the activity ends.
        capture!!.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }
}
