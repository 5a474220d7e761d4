/*
 * Generic Gson envelope that maps a JSON object's code, msg and data fields into one typed result.
 */
package ralretia.tech.pdfconverter.framework.datasource.network.model.base

import com.google.gson.annotations.SerializedName

data class ApiWrapper<T>(
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val message: String,
    @SerializedName("data")
    val data: T
)
