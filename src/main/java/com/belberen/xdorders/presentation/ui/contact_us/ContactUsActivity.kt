/*
 * Shows a contact screen whose email and website text depend on the stored license: a license
 * containing XDBR gets one pair, and any other license, or none, gets the default pair. onCreate
 * inflates the binding, reads the license and then fills both fields, and onDestroy drops the
 * binding.
 */
package com.belberen.xdorders.presentation.ui.contact_us

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.belberen.xdorders.databinding.ContactUsActivityBinding
import com.belberen.xdorders.domain.utils.Application

class ContactUsActivity : AppCompatActivity() {

    private var contactUsViewBinding: ContactUsActivityBinding? = null
    private var licenseNumber: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contactUsViewBinding = ContactUsActivityBinding.inflate(layoutInflater)
        setContentView(contactUsViewBinding!!.root)

        // This must run before the two getters below, which read this field; left null, both would
        // return the defaults.
        licenseNumber = Application.get(this).license

        contactUsViewBinding!!.contactUsActionBar.finishArea.setOnClickListener {
            this.finish()
        }

        contactUsViewBinding!!.contactEmailContent.text = getContactEmail()
        contactUsViewBinding!!.contactWebsiteContent.text = getContactUsWebsiteAddress()
    }

    private fun getContactUsWebsiteAddress(): String {
        // The when yields null for a license without XDBR, so the elvis supplies the default, the
        // same path a null license takes; "XDBR7" gives the first address, "AB12" the default.
        return licenseNumber?.let {
            when {
                it.contains("XDBR") -> {
                    "https://www.vendor-br.example/contact/"
                }
                else -> null
            }
        } ?: "https://www.vendor.example/contacto"
    }

    private fun getContactEmail(): String {
        return licenseNumber?.let {
            when {
                it.contains("XDBR") -> {
                    "info@vendor-br.example"
                }
                else -> null
            }
        } ?: "info@vendor.example"
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the binding so the views are not held after the screen is destroyed.
        this.contactUsViewBinding = null
    }
}
