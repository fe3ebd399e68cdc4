/*
 * Holds a reply's numeric code, message and field as one value.
 */
package com.zennenor.android.rasmobile.data.push

import androidx.annotation.Keep

class PushResponse {
    /**
     * Code defaults to -1 and both strings default to empty.
     */
    @Keep
    data class PushResponseData(
        val code: Int = -1,
        val message: String? = "",
        val field: String? = ""
    )
}
