/*
 * Request body that holds a single private string field named fake.
 */
package ralretia.tech.pdfconverter.framework.datasource.network.model.request

data class DummyFakeRequest(
    private val fake: String,
)
