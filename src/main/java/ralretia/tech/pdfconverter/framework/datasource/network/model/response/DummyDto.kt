/*
 * Gson-mapped response item carrying an id, a title, a body and a user id.
 */
package ralretia.tech.pdfconverter.framework.datasource.network.model.response

import com.google.gson.annotations.SerializedName

data class DummyDto(
    @SerializedName(ID)
    val id: Int,
    @SerializedName(TITLE)
    val title: String,
    @SerializedName(BODY)
    val body: String,
    @SerializedName(USER_ID)
    val userId: Int,
) {
    /**
     * These constants are the JSON keys used by the SerializedName annotations above, so other
     * code can refer to the same key strings.
     */
    companion object {
        const val ID = "id"
        const val TITLE = "title"
        const val BODY = "body"
        const val USER_ID = "userId"
    }
}
