/*
 * Wraps the mobile JSON endpoints for login, password recovery, registration and fingerprint
 * enrollment, login and revocation behind blocking calls that return small result data classes.
 * Every endpoint URL is built from appBaseUrl, or from absoluteUrl for server-relative paths.
 * Requests go through getJson or postJson, which attach cookieHeader and pass the raw result to
 * mapHttpResponse. mapHttpResponse stores any Set-Cookie values and CSRF token before callers read
 * the body. Successful logins then hand the returned cookies, role and token to
 * SessionCookieStore, so later requests and the WebView share that session.
 */
package cl.elrivo.portal

import android.content.Context
import android.webkit.CookieManager
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

object MobileAuthApi {
    data class LoginResult(
        val ok: Boolean,
        val redirect: String? = null,
        val error: String? = null,
        val role: String? = null,
        val needsGymSelect: Boolean = false
    )

    /**
     * Debug builds use web_url_debug when it is not blank and fall back to web_url otherwise. The
     * result always ends in exactly one slash and never contains index.php or what follows it, so
     * callers can append "index.php?..." directly. For example, a value ending in
     * /app/index.php?page=login becomes one ending in /app/.
     */
    fun appBaseUrl(context: Context): String {
        val configured = if (BuildConfig.DEBUG) {
            context.getString(R.string.web_url_debug).trim().ifEmpty { context.getString(R.string.web_url) }
        } else {
            context.getString(R.string.web_url)
        }
        return configured.substringBefore("index.php").trimEnd('/').let { "$it/" }
    }

    /**
     * Blank or null input yields the portal page. Absolute http or https URLs pass through
     * unchanged.
     */
    fun absoluteUrl(context: Context, url: String?): String {
        val raw = url?.trim().orEmpty()
        if (raw.isEmpty()) {
            return "${appBaseUrl(context)}index.php?page=portal"
        }
        if (raw.startsWith("http://", ignoreCase = true) || raw.startsWith("https://", ignoreCase = true)) {
            return raw
        }
        val base = appBaseUrl(context)
        // A leading slash keeps only the protocol, host and port of the base and drops its path.
        // With a base on port 8080 under /app/, the path "/x" resolves to that host and port
        // followed by /x, not /app/x.
        if (raw.startsWith("/")) {
            return try {
                val parsed = URL(base)
                val portPart = if (parsed.port != -1) ":${parsed.port}" else ""
                "${parsed.protocol}://${parsed.host}$portPart$raw"
            } catch (e: Exception) {
                "https://elrivo.cl$raw"
            }
        }
        // Anything else is treated as relative to the base directory.
        return base + raw.trimStart()
    }

    fun login(
        context: Context,
        role: String,
        email: String,
        password: String
    ): LoginResult {
        val url = URL("${appBaseUrl(context)}index.php?page=mobile&action=login")
        val body = JSONObject()
            .put("role", role)
            .put("email", email)
            .put("password", password)
            .toString()

        val response = postJson(context, url, body)
        // mapHttpResponse sets ok to false only together with an error, so this branch covers
        // transport failures and HTTP errors whose body has no "ok" field.
        if (!response.ok && response.error != null) {
            return LoginResult(false, error = response.error)
        }

        // A null body means a response that passed the status check but did not parse as a JSON
        // object.
        val json = response.json ?: return LoginResult(false, error = "Respuesta inválida del servidor")
        if (!json.optBoolean("ok", false)) {
            return LoginResult(false, error = json.optString("error", "No fue posible iniciar sesión"))
        }

        // The session is stored only after the server reports ok, so a failed attempt leaves the
        // previous session in place.
        SessionCookieStore.replaceSessionFromLogin(context, response.cookies)
        // The server's role wins when present; otherwise the role that was requested is kept.
        SessionCookieStore.saveRole(context, json.optString("role", role))
        json.optString("csrf_token").takeIf { it.isNotBlank() }?.let {
            SessionCookieStore.saveCsrfToken(context, it)
        }

        return LoginResult(
            ok = true,
            redirect = json.optString("redirect").takeIf { it.isNotBlank() }?.let { absoluteUrl(context, it) },
            role = json.optString("role", role),
            needsGymSelect = json.optBoolean("needs_gym_select", false)
        )
    }

    data class GymTerminos(
        val tiene: Boolean,
        val requerido: Boolean,
        val titulo: String,
        val contenido: String,
        val pdfUrl: String?
    )

    data class GymOption(
        val id: Int,
        val nombre: String,
        val slug: String = "",
        val logoUrl: String? = null,
        val terminos: GymTerminos? = null
    )

    data class RegisterResult(
        val ok: Boolean,
        val message: String? = null,
        val error: String? = null
    )

    data class ForgotPasswordResult(
        val ok: Boolean,
        val message: String? = null,
        val error: String? = null,
        val needsGymSelect: Boolean = false,
        val gyms: List<GymOption> = emptyList()
    )

    fun forgotPassword(
        context: Context,
        role: String,
        email: String,
        rut: String? = null,
        gymId: Int? = null
    ): ForgotPasswordResult {
        val url = URL("${appBaseUrl(context)}index.php?page=mobile&action=forgot-password")
        val body = JSONObject()
            .put("role", role)
            .put("email", email)
        /**
         * RUT and gym are optional. gym_id is sent only when positive, so 0 or a negative value is
         * treated as "not chosen".
         */
        if (!rut.isNullOrBlank()) body.put("rut", rut)
        if (gymId != null && gymId > 0) body.put("gym_id", gymId)
        val response = postJson(context, url, body.toString())
        val json = response.json
            ?: return ForgotPasswordResult(false, error = response.error ?: "Respuesta inválida del servidor")
        /**
         * This is checked before "ok", so a response asking for a gym returns the gym list even if
         * it also carries ok=false. The caller is expected to call again with gymId set.
         */
        if (json.optBoolean("needs_gym_select", false)) {
            // The server's message is preferred, then its error. A result that is blank in both
            // cases becomes null.
            val msg = json.optString("message")
                .ifBlank { json.optString("error") }
                .takeIf { it.isNotBlank() }
            val gyms = json.optJSONArray("gyms")?.let { arr ->
                parseGymList(arr)
            } ?: emptyList()
            return ForgotPasswordResult(
                ok = false,
                error = msg,
                needsGymSelect = true,
                gyms = gyms
            )
        }
        if (!json.optBoolean("ok", false)) {
            // A server error string takes precedence, then any transport error, then the fixed
            // text.
            return ForgotPasswordResult(false, error = json.optString("error", response.error ?: "No fue posible enviar la solicitud"))
        }
        val msg = json.optString("message").ifBlank { "Revisa tu correo para continuar." }
        return ForgotPasswordResult(true, message = msg)
    }

    /**
     * Returns the gym list with a null error on success, or an empty list with an error message on
     * failure. A successful response without a "gyms" array yields an empty list and no error.
     */
    fun fetchRegisterGyms(context: Context): Pair<List<GymOption>, String?> {
        val url = URL("${appBaseUrl(context)}index.php?page=mobile&action=register-gyms")
        val response = getJson(context, url)
        val json = response.json ?: return emptyList<GymOption>() to (response.error ?: "Respuesta inválida")
        if (!json.optBoolean("ok", false)) {
            return emptyList<GymOption>() to json.optString("error", "No fue posible cargar gimnasios")
        }
        val arr = json.optJSONArray("gyms") ?: return emptyList<GymOption>() to null
        return parseGymList(arr) to null
    }

    /**
     * Tolerates two key schemes per entry: "id"/"nombre" and "gym_id"/"gym_nombre". Non-object
     * entries and entries whose id is not positive are skipped. Note that an explicit "id": 0 does
     * not fall back to "gym_id", because optInt returns the present value.
     */
    private fun parseGymList(arr: JSONArray?): List<GymOption> {
        if (arr == null) return emptyList()
        val gyms = mutableListOf<GymOption>()
        for (i in 0 until arr.length()) {
            val obj = arr.optJSONObject(i) ?: continue
            val id = obj.optInt("id", obj.optInt("gym_id", 0))
            if (id <= 0) continue
            // Terms are attached only when the entry has a "terminos" object. A blank pdf_url
            // becomes null.
            val terminos = obj.optJSONObject("terminos")?.let { t ->
                GymTerminos(
                    tiene = t.optBoolean("tiene", false),
                    requerido = t.optBoolean("requerido", false),
                    titulo = t.optString("titulo", "Términos y condiciones"),
                    contenido = t.optString("contenido"),
                    pdfUrl = t.optString("pdf_url").takeIf { u -> u.isNotBlank() }
                )
            }
            gyms.add(
                GymOption(
                    id = id,
                    nombre = obj.optString("nombre", obj.optString("gym_nombre", "Gimnasio")),
                    slug = obj.optString("slug"),
                    logoUrl = obj.optString("logo_url").takeIf { it.isNotBlank() },
                    terminos = terminos
                )
            )
        }
        return gyms
    }

    fun register(
        context: Context,
        gymId: Int,
        nombre: String,
        apellido: String,
        rut: String,
        email: String,
        telefono: String,
        fechaNacimiento: String,
        genero: String,
        direccion: String,
        password: String,
        passwordConfirm: String,
        codigoFamiliar: String?,
        aceptaTerminos: Boolean = false
    ): RegisterResult {
        val url = URL("${appBaseUrl(context)}index.php?page=mobile&action=register")
        val body = JSONObject()
            .put("gym_id", gymId)
            .put("nombre", nombre)
            .put("apellido", apellido)
            .put("rut", rut)
            .put("email", email)
            .put("telefono", telefono)
            .put("fecha_nacimiento", fechaNacimiento)
            .put("genero", genero)
            .put("direccion", direccion)
            .put("password", password)
            .put("password2", passwordConfirm)
        // The family code is sent trimmed, and only when it has non-blank content.
        if (!codigoFamiliar.isNullOrBlank()) {
            body.put("codigo_familiar", codigoFamiliar.trim())
        }
        // Acceptance is sent as the integer 1 and left out entirely when false, not sent as 0.
        if (aceptaTerminos) {
            body.put("acepta_terminos", 1)
        }
        val response = postJson(context, url, body.toString())
        val json = response.json
            ?: return RegisterResult(false, error = response.error ?: "Respuesta inválida del servidor")
        if (!json.optBoolean("ok", false)) {
            return RegisterResult(false, error = json.optString("error", response.error ?: "No fue posible crear la cuenta"))
        }
        val message = json.optString("message").ifBlank { "¡Cuenta creada! Ya puedes iniciar sesión." }
        return RegisterResult(true, message = message)
    }

    fun biometricLogin(context: Context, scope: String): LoginResult {
        val store = BiometricCredentialStore(context)
        // Without a stored token for this scope, no request is made.
        val token = store.getToken(scope) ?: return LoginResult(false, error = "No hay acceso con huella configurado")
        val deviceId = store.getOrCreateDeviceId()
        // The login path depends on the scope and may be server-relative, which is why it goes
        // through absoluteUrl.
        val path = BiometricAuthManager.loginPathForScope(scope)
        val url = URL(absoluteUrl(context, path))
        val body = JSONObject()
            .put("token", token)
            .put("device_id", deviceId)
            .toString()

        val response = postJson(context, url, body)
        val json = response.json
        // Error precedence is a non-blank server error, then a transport error, then the fixed
        // text.
        if (json == null || !json.optBoolean("ok", false)) {
            val err = json?.optString("error")?.takeIf { it.isNotBlank() } ?: response.error ?: "Huella no válida o expirada"
            return LoginResult(false, error = err)
        }

        SessionCookieStore.replaceSessionFromLogin(context, response.cookies)
        // The stored role is derived from the scope rather than from the response: "admin" stays
        // admin and any other scope becomes "portal".
        SessionCookieStore.saveRole(context, if (scope == "admin") "admin" else "portal")
        json.optString("csrf_token").takeIf { it.isNotBlank() }?.let {
            SessionCookieStore.saveCsrfToken(context, it)
        }

        return LoginResult(
            ok = true,
            redirect = json.optString("redirect").takeIf { it.isNotBlank() }?.let { absoluteUrl(context, it) },
            role = if (scope == "admin") "admin" else "portal"
        )
    }

    data class BiometricEnrollResult(
        val ok: Boolean,
        val token: String? = null,
        val label: String? = null,
        val error: String? = null
    )

    /**
     * Asks the server to issue a fingerprint token for this device. portal selects the portal
     * endpoint, otherwise the login endpoint. The token is returned, not stored here.
     */
    fun biometricEnroll(context: Context, portal: Boolean): BiometricEnrollResult {
        val store = BiometricCredentialStore(context)
        val deviceId = store.getOrCreateDeviceId()
        val path = if (portal) "index.php?page=portal&action=biometric-enroll" else "index.php?page=login&action=biometric-enroll"
        val url = URL(absoluteUrl(context, path))
        val body = JSONObject().put("device_id", deviceId).toString()
        val response = postJson(context, url, body)
        val json = response.json
        if (json == null || !json.optBoolean("ok", false)) {
            return BiometricEnrollResult(
                ok = false,
                error = json?.optString("error")?.takeIf { it.isNotBlank() }
                    ?: response.error
                    ?: "No fue posible activar la huella"
            )
        }
        /**
         * An ok response without a token is still reported as a failure.
         */
        val token = json.optString("token").takeIf { it.isNotBlank() }
            ?: return BiometricEnrollResult(false, error = "No fue posible activar la huella")
        return BiometricEnrollResult(
            ok = true,
            token = token,
            label = json.optString("label").takeIf { it.isNotBlank() }
        )
    }

    /**
     * The server response is not inspected. The local token for the scope is cleared and true is
     * returned in every case.
     */
    fun biometricRevoke(context: Context, portal: Boolean): Boolean {
        val store = BiometricCredentialStore(context)
        val scope = if (portal) "portal" else "admin"
        val deviceId = store.getOrCreateDeviceId()
        val path = if (portal) "index.php?page=portal&action=biometric-revoke" else "index.php?page=login&action=biometric-revoke"
        val url = URL(absoluteUrl(context, path))
        val body = JSONObject().put("device_id", deviceId).toString()
        postJson(context, url, body)
        store.clear(scope)
        return true
    }

    /**
     * ok reports only that the response passed mapHttpResponse's checks. Whether the operation
     * succeeded is read from the json "ok" field by each caller.
     */
    private data class HttpResponse(
        val ok: Boolean,
        val json: JSONObject? = null,
        val cookies: List<String> = emptyList(),
        val error: String? = null
    )

    private fun getJson(context: Context, endpoint: URL): HttpResponse {
        val result = ElriVoHttp.request(
            context = context,
            url = endpoint.toString(),
            method = "GET",
            userAgentSuffix = "Android Native",
            cookieHeader = cookieHeader(context)
        )
        return mapHttpResponse(context, result)
    }

    private fun postJson(context: Context, endpoint: URL, body: String): HttpResponse {
        val result = ElriVoHttp.request(
            context = context,
            url = endpoint.toString(),
            method = "POST",
            body = body,
            bodyType = ElriVoHttp.BodyType.JSON,
            userAgentSuffix = "Android Native",
            cookieHeader = cookieHeader(context)
        )
        return mapHttpResponse(context, result)
    }

    private fun mapHttpResponse(context: Context, result: ElriVoHttp.Result): HttpResponse {
        // Transport errors carry no body or cookies, so nothing else is processed.
        if (result.error != null) {
            return HttpResponse(
                ok = false,
                error = ElriVoHttp.networkErrorMessage(context, result.error)
            )
        }
        // Cookies are saved before the status check, so error responses that set cookies still
        // update the session.
        if (result.setCookies.isNotEmpty()) {
            SessionCookieStore.saveCookies(context, result.setCookies, applyToManager = true)
        }
        val json = runCatching { JSONObject(result.body) }.getOrNull()
        // Non-2xx responses are accepted when the body is JSON with an "ok" field, letting callers
        // read the server's own error. For example, a 401 with {"ok":false,"error":"..."} passes
        // through, while a 500 with an HTML body becomes "Error HTTP 500".
        if (result.code !in 200..299 && json?.has("ok") != true) {
            return HttpResponse(
                ok = false,
                error = json?.optString("error")?.takeIf { it.isNotBlank() } ?: "Error HTTP ${result.code}"
            )
        }
        // Any CSRF token in any accepted response is stored, not only tokens from login responses.
        json?.optString("csrf_token")?.takeIf { it.isNotBlank() }?.let {
            SessionCookieStore.saveCsrfToken(context, it)
        }
        return HttpResponse(ok = true, json = json, cookies = result.setCookies)
    }

    /**
     * Builds the Cookie header for native requests.
     */
    private fun cookieHeader(context: Context): String {
        val base = appBaseUrl(context)
        val candidates = listOf(base, "${base}index.php", base.trimEnd() + "/").distinct()
        val manager = CookieManager.getInstance()
        // Prefer the WebView's cookies when they carry a PHP session; otherwise use the stored ones.
        for (candidate in candidates) {
            val fromManager = manager.getCookie(candidate)
            if (!fromManager.isNullOrBlank() && fromManager.contains("PHPSESSID=", ignoreCase = true)) {
                return fromManager
            }
        }
        // Stored cookies are reduced to name=value pairs by cutting at the first semicolon. For
        // example, "PHPSESSID=abc; Path=/; HttpOnly" becomes "PHPSESSID=abc". Blank entries are
        // dropped.
        return SessionCookieStore.getCookies(context)
            .mapNotNull { it.substringBefore(";").trim().takeIf { pair -> pair.isNotBlank() } }
            .joinToString("; ")
    }
}
