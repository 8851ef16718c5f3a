package com.lorbedex.optimizer.utils.flash

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build

object Factory {

    /** The camera torch; throws UnsupportedOperationException below Android M, which has no torch API. */
    fun getFlashlight(context: Context): Flashlight {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) throw UnsupportedOperationException("No torch API")
        return TorchFlashlight(context.getSystemService(Context.CAMERA_SERVICE) as CameraManager)
    }

    /** Turning on throws IllegalStateException when no camera has a flash unit. */
    private class TorchFlashlight(private val cameraManager: CameraManager) : Flashlight {

        /**
         * The first camera that reports a flash unit; a camera without the key counts as having
         * none.
         */
        private fun torchCameraId(): String? = cameraManager.cameraIdList.firstOrNull {
            cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
        }

        override fun turnFlashOn() {
            // Each call looks the camera up again instead of keeping its id.
            cameraManager.setTorchMode(torchCameraId() ?: throw IllegalStateException("No camera with a flash unit"), true)
        }

        override fun turnFlashOff() {
            // With no flash camera, turning off does nothing instead of throwing.
            torchCameraId()?.let { cameraManager.setTorchMode(it, false) }
        }
    }
}
