/*
 * Central constants: server endpoints, a bundle key, the images directory name, the photo
 * compression percentage and the privacy-policy address.
 */
package com.alsavo.dermadoc

object Config {

    const val SERVER_URL = "https://api.service.example/"
    const val TEST_SERVER_URL = "https://203.0.113.10:9000/"
    const val BUNDLE_DATA = "BUNDLE_DATA"
    const val IMAGES_DIR = "images"
    const val PHOTO_COMPRESS_PERCENT = 96

    const val PRIVACY_POLICY_URL = "https://policy.vendor.example/privacy_policy_doc.html"
}
