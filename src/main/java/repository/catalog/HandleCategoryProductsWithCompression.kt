package repository.catalog

import repository.smileid.decodeBase64ToByteArray
import unnamed.CategoryProducts
import unnamed.Compression
import unnamed.CompressionFormat
import unnamed.CompressedCategoryProductsResponse
import unnamed.Environment
import io.ktor.client.HttpClient
import unnamed.ServiceError

/**
 * Handles category products whose payload may be base64 encoded and compressed.
 *
 * When [isCompressed] is set, the payload is base64 decoded, decompressed and turned
 * back into a string before it is parsed into a CategoryProducts object.
 *
 * @param enviroment Current environment configuration, passed to the tracer
 * @param jsonResponse Raw JSON string from the API response
 * @param api HTTP client instance for request management and cleanup
 * @param isCompressed Whether the payload should be processed as compressed
 * @param success Callback invoked with the parsed CategoryProducts data on successful response
 * @param failure Callback invoked with error list if the API returns errors or empty results
 *
 * @see handleCategoryProducts For the variant without compression support
 * @see decodeBase64ToByteArray For base64 decoding implementation
 * @see Compression.decompress For the decompression implementation
 */
suspend fun CatalogRepository.handleCategoryProductsWithCompression(
    enviroment: Environment, 
    jsonResponse: String, 
    api: HttpClient, 
    isCompressed: Boolean,
    success: (CategoryProducts) -> Unit, 
    failure: (List<ServiceError>) -> Unit,
) {
    // The trace shows the raw envelope, before any base64 decoding or decompression.
    tracer.print(enviroment, jsonResponse)
    val compressedResponse = json.decodeFromString<CompressedCategoryProductsResponse>(jsonResponse)
    if (compressedResponse.errors.isEmpty()) {
        api.close()
        // If the payload is compressed and base64 encoded, decode and decompress it
        var processedContent = compressedResponse.content
        
        // Decoding runs only when the caller asks for it; otherwise content is parsed as plain
        // JSON text. Null content skips this step and reaches the failure branch below.
        if (isCompressed && processedContent != null) {
            val decodedBytes = processedContent.decodeBase64ToByteArray()
            
            // Decompress using our Compression utility
            val decompressedBytes = Compression.decompress(decodedBytes, CompressionFormat.GZIP)
            // The decompressed bytes are read as UTF-8 before the second JSON parse.
            processedContent = decompressedBytes.toString(Charsets.UTF_8)
        }
        
        // Content is a JSON string nested in the envelope, so it is parsed a second time into
        // CategoryProducts.
        processedContent?.let {
            success(json.decodeFromString<CategoryProducts>(it))
        } ?: failure(List(1) { ServiceError("1","No hay más resultados") })
    } else {
        api.close()
        failure(compressedResponse.errors)
    }
    
}
