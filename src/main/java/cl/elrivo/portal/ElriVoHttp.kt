/*
 * Wraps OkHttp for the portal. request builds a call with fixed app headers, optional cookies and
 * a body chosen by method, and runs it synchronously on one lazily created shared client. It turns
 * either the response or any thrown exception into a Result instead of throwing. getBytes uses the
 * same client for raw downloads and returns null on any failure. networkErrorMessage turns a
 * Result's error into user-facing Spanish text.
 */
package cl.elrivo.portal

import android.content.Context
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

object ElriVoHttp {
    enum class BodyType { JSON, FORM }

    data class Result(
        val code: Int,
        val body: String,
        val headers: Map<String, List<String>>,
        val error: Exception? = null
    ) {
        /**
         * True only for a completed call with a 2xx code, so a redirect kept by
         * followRedirects=false, such as a 302, is not ok.
         */
        val ok: Boolean get() = error == null && code in 200..299

        /**
         * Matches the header name case-insensitively and yields an empty list when the header is
         * absent, so callers need no null check.
         */
        val setCookies: List<String>
            get() = headers.entries
                .firstOrNull { it.key.equals("Set-Cookie", ignoreCase = true) }
                ?.value
                .orEmpty()

        val location: String?
            get() = headers.entries
                .firstOrNull { it.key.equals("Location", ignoreCase = true) }
                ?.value
                ?.firstOrNull()
    }

    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()
    private val formMediaType = "application/x-www-form-urlencoded; charset=utf-8".toMediaType()

    @Volatile
    private var baseClient: OkHttpClient? = null

    fun request(
        context: Context,
        url: String,
        method: String,
        body: String? = null,
        bodyType: BodyType? = null,
        userAgentSuffix: String = "Android Native",
        cookieHeader: String? = null,
        extraHeaders: Map<String, String> = emptyMap(),
        followRedirects: Boolean = true,
        accept: String = "application/json"
    ): Result {
        // Any exception, from a malformed url to a failed connection, becomes code 0 with the
        // exception kept in error, so callers test error or ok instead of catching.
        return try {
            val builder = Request.Builder()
                .url(url)
                .header("Accept", accept)
                .header("X-ElriVo-App", "1")
                .header("User-Agent", "ElriVoApp/${BuildConfig.VERSION_NAME} ($userAgentSuffix)")

            // header() replaces rather than adds, so an extraHeaders entry named Accept or Cookie
            // overrides the value set above.
            if (!cookieHeader.isNullOrBlank()) builder.header("Cookie", cookieHeader)
            extraHeaders.forEach { (name, value) ->
                builder.header(name, value)
            }

            when (method.uppercase()) {
                "GET" -> builder.get()
                "POST" -> builder.post((body ?: "").toRequestBody(
                    when (bodyType) {
                        BodyType.FORM -> formMediaType
                        BodyType.JSON, null -> jsonMediaType
                    }
                ))

                else -> builder.method(method.uppercase(), body?.toRequestBody(jsonMediaType))
            }

            // newBuilder() keeps the base client's timeouts and connection pool. Plain and HTTPS
            // redirects are both disabled so the 3xx code and its Location reach the caller.
            val client = if (followRedirects) {
                baseClient(context)
            } else {
                baseClient(context).newBuilder()
                    .followRedirects(false)
                    .followSslRedirects(false)
                    .build()
            }

            val response = client.newCall(builder.build()).execute()
            // Header values are trimmed and blank ones dropped, so setCookies and location never
            // hold empty strings.
            Result(
                code = response.code,
                body = response.body?.string().orEmpty(),
                headers = response.headers.toMultimap().mapValues { (_, values) ->
                    values.map { it.trim() }.filter { it.isNotEmpty() }
                }
            )
        } catch (e: Exception) {
            Result(0, "", emptyMap(), e)
        }
    }

    fun getBytes(context: Context, url: String): ByteArray? {
        return try {
            // use closes the response on both paths. A non-2xx status returns null exactly like an
            // exception, so callers cannot tell the two apart.
            baseClient(context).newCall(
                Request.Builder()
                    .url(url)
                    .header("User-Agent", "ElriVoApp/${BuildConfig.VERSION_NAME} (Android Image)")
                    .get()
                    .build()
            ).execute().use { response ->
                if (response.isSuccessful) response.body?.bytes() else null
            }
        } catch (e: Exception) {
            null
        }
    }

    fun networkErrorMessage(context: Context, error: Exception): String {
        // Walks the whole cause chain, so a TLS failure wrapped inside another exception still
        // counts.
        val sslFailure = generateSequence(error as Throwable) { it.cause }
            .any { it is SSLHandshakeException || it is SSLPeerUnverifiedException }

        // Only the top-level exception is checked for UnknownHostException and
        // SocketTimeoutException, while TLS is checked through its causes. Debug builds append the
        // exception class name to the generic message.
        return when {
            error is UnknownHostException ->
                "No encontramos elrivo.cl. Si cambiaste el DNS hoy, espera 1–2 horas o prueba con datos móviles."
            sslFailure ->
                "No pudimos validar la conexión segura con el servidor. Actualiza la app e intenta de nuevo."
            error is SocketTimeoutException ->
                "El servidor tardó demasiado. Intenta de nuevo en unos segundos."
            BuildConfig.DEBUG ->
                "${context.getString(R.string.login_error_network)} (${error.javaClass.simpleName})"
            else -> context.getString(R.string.login_error_network)
        }
    }

    private fun baseClient(context: Context): OkHttpClient {
        // The outer read skips the lock once the client exists. The second check inside
        // synchronized stops two threads from building two clients.
        return baseClient ?: synchronized(this) {
            baseClient ?: OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
                .build()
                .also { baseClient = it }
        }
    }
}
