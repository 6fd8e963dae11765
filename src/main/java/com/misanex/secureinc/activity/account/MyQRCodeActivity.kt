/*
 * Shows the signed-in user's QR code, fetched from the server with the stored session cookie, and
 * lets the user refresh it, share it as a PNG through a chooser, or save it to the device's image
 * collection. Loading always goes through getQRcodeImage, which fills the image view
 * asynchronously. Sharing and saving both read the bitmap currently shown in that view, so they
 * quietly do nothing until a loaded BitmapDrawable is present.
 */
package com.misanex.secureinc.activity.account

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.MenuItem
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.misanex.secureinc.R
import com.misanex.secureinc.common.BaseActivity
import com.misanex.secureinc.ui.setSafeOnClickListener
import java.io.File
import java.io.FileOutputStream

class MyQRCodeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_qrcode)
        // Initial load; the refresh button below repeats the same request.
        getQRcodeImage()
        val refreshBtn = findViewById<ImageButton>(R.id.btnRefresh)
        refreshBtn.setSafeOnClickListener {
            getQRcodeImage()
        }
        val shareBtn = findViewById<ImageButton>(R.id.btnShare)
        shareBtn.setSafeOnClickListener {
            shareQRcode()
        }
        val downloadBtn = findViewById<ImageButton>(R.id.btnDownload)
        downloadBtn.setSafeOnClickListener {
            downloadQRCodeImage()
        }
    }

    /**
     * Every menu item, including the up arrow enabled after loading, just navigates back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    private fun shareQRcode() {
        val imageView = findViewById<ImageView>(R.id.qrCodeImage)
        // Returns without feedback when nothing has loaded yet or the drawable is not a
        // BitmapDrawable.
        val drawable = imageView.drawable as? BitmapDrawable ?: return
        val bitmap = drawable.bitmap
        try {
            // The file is named after the login email in the external cache directory, so repeated
            // shares for the same account overwrite one file.
            val file = File(externalCacheDir, prefs.loginEmail + ".png")
            val fOut = FileOutputStream(file)
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)
            fOut.flush()
            fOut.close()
            file.setReadable(true, false)
            val intent = Intent(Intent.ACTION_SEND)
            // The read grant lets the chosen receiving app open the content URI.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
            // getUriForFile throws if the file is outside the paths configured for this provider
            // authority; that lands in the catch below.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "$packageName.fileprovider", file))
            intent.type = "image/png"
            startActivity(Intent.createChooser(intent, ""))

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getQRcodeImage() {
        showProgressDialog("Loading...")
        // The load starts after 1000 ms while the progress dialog is shown; the isDestroyed check
        // stops Glide from being started on an activity closed during that wait.
        Handler().postDelayed({
            if (isDestroyed) return@postDelayed
            val imageUrl =
                "${prefs.WEB_URL}/image/qrcode/email"
            val imageView = findViewById<ImageView>(R.id.qrCodeImage)
            // The session cookie is sent as a header; a null cookie becomes an empty header value.
            val glideUrl = GlideUrl(
                imageUrl, LazyHeaders.Builder()
                    .addHeader("Cookie", prefs.cookie.orEmpty())
                    .build()
            )
            Glide.with(this)
                .load(glideUrl)
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView)
            getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
            // Glide loads asynchronously, so the dialog closes once the request is started, not
            // when the image arrives.
            hideProgressDialog()
        }, 1000)
    }

    private fun downloadQRCodeImage() {
        val loginEmail = prefs.loginEmail
        val imageView = findViewById<ImageView>(R.id.qrCodeImage)
        val bitmap = (imageView.drawable as? BitmapDrawable ?: return).bitmap
        // The image is saved with the login email as its title and "Image of <email>" as its
        // description.
        MediaStore.Images.Media.insertImage(contentResolver, bitmap, loginEmail, "Image of $loginEmail")
        val message = getString(R.string.savedImage)
        showSimpleAlert(message)
    }

}
