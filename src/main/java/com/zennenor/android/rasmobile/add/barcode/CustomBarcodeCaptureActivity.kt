package com.zennenor.android.rasmobile.add.barcode

import com.journeyapps.barcodescanner.CaptureActivity

/**
 * QR scanner screen started through IntentIntegrator.setCaptureActivity; the library's capture
 * screen returns the scanned text to the caller's onActivityResult.
 */
class CustomBarcodeCaptureActivity : CaptureActivity()
