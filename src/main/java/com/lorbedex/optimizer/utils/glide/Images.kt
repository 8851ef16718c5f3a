/*
 * Loads an installed application's image into an image view, passing its ApplicationInfo to Glide
 * as the request model.
 */
package com.lorbedex.optimizer.utils.glide

import android.content.pm.ApplicationInfo

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide

object Images {

    fun loadImageFromAppInfo(imageView: AppCompatImageView, applicationInfo: ApplicationInfo) {
        // Glide scopes the request to the view's context, so the load follows that context's
        // lifecycle.
        Glide.with(imageView.context)
            .load(applicationInfo)
            .into(imageView)
    }
}
