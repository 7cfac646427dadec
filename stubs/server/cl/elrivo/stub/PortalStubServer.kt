/*
 * PortalStubServer: a small, in-memory stand-in for the ElriVo gym web portal, the PHP server behind
 * https://elrivo.cl/app/index.php that we don't have. It serves the endpoints the app calls
 * (index.php?page=...&action=...) on http://127.0.0.1:8765/app/index.php, which the debug build reaches as
 * http://dev.elrivo.cl:8765/app/index.php (stubs/hosts maps dev.elrivo.cl to 127.0.0.1).
 * Replies are computed from its state and the request; nothing is canned. Plain JDK HttpServer + org.json.
 * Test source only (stubs/server), never part of the app.
 *
 * Seed (reset() restores exactly this; passwords are plain because this is a stand-in):
 *
 *   Gyms  id  nombre         slug    plan      terms
 *          1  ElriVo Centro  centro  Pro       none (terminos.tiene=false)
 *          2  ElriVo Norte   norte   Básico    "Reglamento ElriVo Norte", tiene=true, requerido=true
 *
 *   Accounts  role    gym  nombre             email               password   rut           codigo_familiar
 *             portal  1    Camila Rojas       camila@correo.cl    camila123  12.345.678-5  FAM-CENTRO-1
 *             portal  2    Diego Soto         diego@correo.cl     diego123   15.678.901-K  -
 *             portal  1    Valentina Muñoz    vale@correo.cl      vale123    17.456.789-3  -
 *             portal  2    Valentina Muñoz    vale@correo.cl      vale123    17.456.789-3  -   (same email, 2 gyms)
 *             admin   1    Marcela Pérez      admin@elrivo.cl     admin123   -             -   (staff, "Administrador")
 *
 *   Notifications  camila: 3 (2 unread: "Clase confirmada", "Pago pendiente"; 1 read: "Bienvenida")
 *                  admin:  2 (1 unread: "Nuevo socio"; 1 read: "Reporte semanal")   others: none
 *   Admin menu     main: dashboard, socios, pagos, clases, asistencias, planes, reportes
 *                  footer: configuracion (purple), Centro de ayuda (external https://elrivo.cl/ayuda, warning),
 *                          logout (danger)
 *   Broadcast      2 messages; WhatsApp +56 9 5555 0100, soporte@elrivo.cl
 *   Fingerprint tokens, push tokens, reset requests, form posts, payments, sessions: none
 */
package cl.elrivo.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.BindException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import org.json.JSONArray
import org.json.JSONObject

object PortalStubServer {
    const val PORT = 8765
    const val BASE_URL = "http://dev.elrivo.cl:8765/app/"
    const val PAYMENT_GATEWAY = "https://webpay3gint.transbank.cl/webpayserver/initTransaction"

    data class ResetRequest(val role: String, val email: String, val gymId: Int?, val token: String)
    data class PushToken(val email: String, val gymId: Int, val token: String, val platform: String, val appVersion: String)
    data class Fingerprint(val role: String, val email: String, val gymId: Int, val deviceId: String, val token: String)
    data class FormPost(val email: String, val page: String, val action: String, val fields: Map<String, String>)
    data class Payment(val id: Int, val email: String, val gymId: Int, val monto: Int, val fields: Map<String, String>, val redirect: String)

    private class Terms(val requerido: Boolean, val titulo: String, val contenido: String)
    private class Gym(val id: Int, val nombre: String, val slug: String, val plan: String, val color: Int, val terminos: Terms?)
    private class Account(
        val role: String, val gymId: Int, val nombre: String, val apellido: String, val email: String,
        val password: String, val rut: String, val codigoFamiliar: String? = null, val extra: Map<String, String> = emptyMap(),
    ) { val fullName get() = "$nombre $apellido".trim() }
    private class Session(val id: String, val account: Account, val csrf: String)
    private class Notif(val id: Int, val account: Account, val titulo: String, val mensaje: String, val link: String, val at: Long, var leida: Boolean)
    private class NavItem(val page: String, val label: String, val icon: String, val section: String = "main",
                          val accent: String = "", val url: String = "", val external: Boolean = false)
    private class Req(val ex: HttpExchange, val query: Map<String, String>, val body: String) {
        val page = query["page"].orEmpty().lowercase()
        val action = query["action"].orEmpty().lowercase()
        val json: JSONObject? = if (body.trimStart().startsWith("{")) runCatching { JSONObject(body) }.getOrNull() else null
        val form: Map<String, String> = if (json == null) parseForm(body) else emptyMap()
        val base = "http://${ex.requestHeaders.getFirst("Host") ?: "dev.elrivo.cl:$PORT"}/app/"
        val sids: List<String> = ex.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }
            .map { it.trim() }.filter { it.startsWith("PHPSESSID=") }.map { it.substringAfter('=') }
        fun str(name: String): String =
            (json?.opt(name)?.takeIf { it != JSONObject.NULL }?.toString() ?: form[name]).orEmpty().trim()
    }
    private class Reply(val status: Int, val body: ByteArray, val type: String, val headers: List<Pair<String, String>> = emptyList())

    private val ADMIN_NAV = listOf(
        NavItem("dashboard", "Dashboard", "dashboard"), NavItem("socios", "Socios", "users"),
        NavItem("pagos", "Pagos", "payments"), NavItem("clases", "Clases", "calendar"),
        NavItem("asistencias", "Asistencias", "door"), NavItem("planes", "Planes", "card"),
        NavItem("reportes", "Reportes", "reports"),
        NavItem("configuracion", "Configuración", "settings", "footer", "purple"),
        NavItem("", "Centro de ayuda", "lightbulb", "footer", "warning", "https://elrivo.cl/ayuda", true),
        NavItem("logout", "Cerrar sesión", "door", "footer", "danger"),
    )
    private val STAFF_PAGES = ADMIN_NAV.map { it.page }.filter { it.isNotBlank() && it != "logout" }.toSet() + "perfil"
    private val PAYMENT_ACTIONS = setOf("pagar", "pagar-post", "pago-iniciar")
    private const val OWNER_KEY = "cl.elrivo.stub.PortalStubServer.owner"
    private val random = SecureRandom()

    // ---- state (guarded by this object's monitor) ----
    private val gyms = mutableListOf<Gym>()
    private val accounts = mutableListOf<Account>()
    private val sessions = mutableMapOf<String, Session>()
    private val notifs = mutableListOf<Notif>()
    private val broadcast = mutableListOf<String>()
    private val resets = mutableListOf<ResetRequest>()
    private val pushes = mutableListOf<PushToken>()
    private val fingerprints = mutableListOf<Fingerprint>()
    private val formPosts = mutableListOf<FormPost>()
    private val payments = mutableListOf<Payment>()
    private var nextId = 1
    private var server: HttpServer? = null

    init { reset() }

    /** Re-seeds every piece of state (see the table at the top); sessions and recordings are dropped. */
    @Synchronized fun reset() {
        listOf(gyms, accounts, notifs, broadcast, resets, pushes, fingerprints, formPosts, payments).forEach { it.clear() }
        sessions.clear(); nextId = 1
        gyms += Gym(1, "ElriVo Centro", "centro", "Pro", 0xFF1E88E5.toInt(), null)
        gyms += Gym(2, "ElriVo Norte", "norte", "Básico", 0xFF43A047.toInt(), Terms(true, "Reglamento ElriVo Norte",
            "1. El socio debe presentar su QR al ingresar.\n2. Las clases se reservan con 24 horas de anticipación.\n" +
                "3. El uso de toalla es obligatorio en la sala de máquinas."))
        val camila = Account("portal", 1, "Camila", "Rojas", "camila@correo.cl", "camila123", "12.345.678-5", "FAM-CENTRO-1")
        val admin = Account("admin", 1, "Marcela", "Pérez", "admin@elrivo.cl", "admin123", "", extra = mapOf("cargo" to "Administrador"))
        accounts += listOf(camila,
            Account("portal", 2, "Diego", "Soto", "diego@correo.cl", "diego123", "15.678.901-K"),
            Account("portal", 1, "Valentina", "Muñoz", "vale@correo.cl", "vale123", "17.456.789-3"),
            Account("portal", 2, "Valentina", "Muñoz", "vale@correo.cl", "vale123", "17.456.789-3"),
            admin)
        val now = System.currentTimeMillis()
        fun notif(a: Account, t: String, m: String, link: String, minutesAgo: Long, leida: Boolean) {
            notifs += Notif(nextId++, a, t, m, link, now - minutesAgo * 60_000, leida)
        }
        notif(camila, "Clase confirmada", "Tu reserva para Spinning del jueves 19:00 está confirmada.", "index.php?page=portal&action=mis-clases", 5, false)
        notif(camila, "Pago pendiente", "Tu membresía vence en 3 días. Renueva para no perder tus clases.", "index.php?page=portal&action=pagar", 180, false)
        notif(camila, "Bienvenida", "¡Bienvenida a ElriVo Centro!", "index.php?page=portal", 60 * 24 * 3, true)
        notif(admin, "Nuevo socio", "Valentina Muñoz se registró en ElriVo Centro.", "index.php?page=socios", 30, false)
        notif(admin, "Reporte semanal", "El reporte de asistencias de la semana está listo.", "index.php?page=reportes", 60 * 24, true)
        broadcast += listOf("Horario especial: el lunes festivo abrimos de 9:00 a 14:00.",
            "Nueva versión del portal: ahora con reservas desde la app.")
    }

    /** Binds 127.0.0.1:8765 once. Idempotent; if another classloader's copy (a Robolectric sandbox) owns the
     *  port in this JVM, that copy's server is stopped and this one takes over, so state and port always match. */
    fun start() {
        val props = System.getProperties()
        synchronized(props) {
            val owner = props[OWNER_KEY]
            if (owner != null && owner === server) return
            runCatching { (owner as? HttpServer)?.stop(0) }
            props.remove(OWNER_KEY)
            val s = bind()
            s.createContext("/") { ex -> handle(ex) }
            s.executor = Executors.newCachedThreadPool { r -> Thread(r, "portal-stub").apply { isDaemon = true } }
            // the dispatcher thread inherits daemon-ness from the thread that starts it: keep it from holding the JVM
            val starter = Thread { s.start() }
            starter.isDaemon = true
            starter.start()
            starter.join()
            server = s
            props[OWNER_KEY] = s
        }
    }

    /** Closes the port, as a server that can't be reached; the next start() binds it again. */
    fun stop() {
        val props = System.getProperties()
        synchronized(props) {
            if (props[OWNER_KEY] === server) props.remove(OWNER_KEY)
            server?.stop(0)
            server = null
        }
    }

    private fun bind(): HttpServer {
        var last: Exception? = null
        repeat(20) {
            try {
                return HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0)
            } catch (e: BindException) { last = e; Thread.sleep(100) }
        }
        throw IllegalStateException("Port $PORT is in use by another process", last)
    }

    // ---- accessors for tests ----
    @Synchronized fun resetRequests(): List<ResetRequest> = resets.toList()
    @Synchronized fun pushTokens(): List<PushToken> = pushes.toList()
    @Synchronized fun fingerprintTokens(): List<Fingerprint> = fingerprints.toList()
    @Synchronized fun formPosts(): List<FormPost> = formPosts.toList()
    @Synchronized fun payments(): List<Payment> = payments.toList()
    /** CSRF token of a live session (the PHPSESSID value), or null when the session does not exist. */
    @Synchronized fun csrfToken(sessionId: String): String? = sessions[sessionId]?.csrf
    @Synchronized fun hasAccount(email: String, gymId: Int): Boolean = accounts.any { it.email.equals(email, true) && it.gymId == gymId }
    @Synchronized fun unreadCount(email: String): Int = notifs.count { it.account.email.equals(email, true) && !it.leida }
    /** Enrols a fingerprint token as the app would after biometric-enroll; returns the token. */
    @Synchronized fun enrollFingerprint(email: String, deviceId: String, role: String = "portal", gymId: Int? = null): String {
        val a = accounts.first { it.role == role && it.email.equals(email, true) && (gymId == null || it.gymId == gymId) }
        return enroll(a, deviceId).token
    }

    // ---- HTTP plumbing ----
    private fun handle(ex: HttpExchange) {
        val reply = try {
            val req = Req(ex, parseForm(ex.requestURI.rawQuery), ex.requestBody.readBytes().toString(Charsets.UTF_8))
            if (ex.requestURI.path != "/app/index.php") fail(404, "Página no encontrada.")
            else synchronized(this) { route(req) }
        } catch (e: Exception) {
            fail(500, "Error interno: ${e.message}")
        }
        reply.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        ex.responseHeaders.set("Content-Type", reply.type)
        ex.responseHeaders.set("Cache-Control", "no-store")
        ex.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) ex.responseBody.use { it.write(reply.body) } else ex.close()
    }

    private fun route(r: Req): Reply {
        val get = r.ex.requestMethod.equals("GET", true)
        val post = r.ex.requestMethod.equals("POST", true)
        fun only(method: String, block: () -> Reply) =
            if (r.ex.requestMethod.equals(method, true)) block() else fail(405, "Método no permitido.")
        return when ("${r.page}/${r.action}") {
            "mobile/session-sync" -> only("GET") { sessionSync(r) }
            "mobile/login" -> only("POST") { login(r) }
            "mobile/forgot-password" -> only("POST") { forgotPassword(r) }
            "mobile/register-gyms" -> only("GET") { ok("gyms" to JSONArray(gyms.map { gymJson(it, r.base, true) })) }
            "mobile/register" -> only("POST") { register(r) }
            "portal/biometric-login", "login/biometric-login" -> only("POST") { biometricLogin(r) }
            "portal/biometric-enroll", "login/biometric-enroll" -> only("POST") { biometricEnroll(r) }
            "portal/biometric-revoke", "login/biometric-revoke" -> only("POST") { biometricRevoke(r) }
            "mobile/admin-nav" -> only("GET") { adminNav(r) }
            "mobile/admin-broadcast" -> only("GET") { adminBroadcast(r) }
            "mobile/portal-header" -> only("GET") { portalHeader(r) }
            "mobile/register-push-token" -> only("POST") { registerPush(r) }
            "mobile/notifications" -> only("GET") { notifications(r) }
            "mobile/notifications-read-all" -> only("POST") { readAll(r) }
            "logout/", "portal/logout" -> logout(r)
            "media/logo" -> only("GET") { logo(r) }
            else -> when {
                post && (r.page == "portal" || r.page in STAFF_PAGES) ->
                    if (r.page == "portal" && r.action in PAYMENT_ACTIONS) payment(r) else portalForm(r)
                get && r.page == "login" -> html(200, "Iniciar sesión", "<form method=\"post\" action=\"index.php?page=login&amp;action=login-post\">" +
                    "<input name=\"email\"><input name=\"password\" type=\"password\"><button>Ingresar</button></form>")
                get && (r.page == "portal" || r.page in STAFF_PAGES) -> page(r)
                else -> fail(404, "Página no encontrada.")
            }
        }
    }

    // ---- handlers ----
    private fun sessionSync(r: Req): Reply {
        val s = session(r) ?: return fail(401, "Sesión expirada. Ingresa nuevamente.")
        return ok("csrf_token" to s.csrf, "role" to s.account.role)
    }

    private fun login(r: Req): Reply {
        val role = r.str("role"); val email = r.str("email"); val password = r.str("password")
        if (email.isEmpty() || password.isEmpty()) return fail(422, "Ingresa tu email y contraseña.")
        if (role != "portal" && role != "admin") return fail(422, "Tipo de acceso inválido.")
        val matches = accounts.filter { it.role == role && it.email.equals(email, true) && it.password == password }
            .sortedBy { it.gymId }
        val account = matches.firstOrNull() ?: return fail(401, "Correo o contraseña incorrectos")
        val s = newSession(r, account)
        return ok("role" to role, "redirect" to redirectFor(account), "csrf_token" to s.csrf,
            "needs_gym_select" to (matches.size > 1), headers = listOf(cookie(s.id)))
    }

    private fun forgotPassword(r: Req): Reply {
        val role = r.str("role").ifEmpty { "portal" }; val email = r.str("email")
        val gymId = r.str("gym_id").toIntOrNull()?.takeIf { it > 0 }
        if (email.isEmpty()) return fail(422, "Ingresa tu correo.")
        var found = accounts.filter { it.role == role && it.email.equals(email, true) }
        if (found.isEmpty()) return fail(404, "No encontramos una cuenta con ese correo.")
        if (role == "portal") {
            val rut = normRut(r.str("rut"))
            if (rut.isEmpty()) return fail(422, "Ingresa tu RUT.")
            found = found.filter { normRut(it.rut) == rut }
            if (found.isEmpty()) return fail(422, "El RUT no coincide con la cuenta.")
        }
        if (gymId != null) {
            found = found.filter { it.gymId == gymId }
            if (found.isEmpty()) return fail(422, "No encontramos tu cuenta en ese gimnasio.")
        }
        if (found.size > 1) {
            val options = found.map { a -> gymJson(gyms.first { it.id == a.gymId }, r.base, false) }
            return json(200, "ok" to false, "needs_gym_select" to true,
                "message" to "Tu correo está registrado en más de un gimnasio. Selecciona uno.", "gyms" to JSONArray(options))
        }
        val a = found.single()
        resets += ResetRequest(role, a.email, if (role == "portal") a.gymId else null, token(16))
        return ok("message" to "Te enviamos un correo a ${a.email} con las instrucciones para restablecer tu contraseña.")
    }

    private fun register(r: Req): Reply {
        val gym = gyms.firstOrNull { it.id == r.str("gym_id").toIntOrNull() } ?: return fail(422, "Selecciona un gimnasio válido.")
        val required = listOf("nombre", "apellido", "rut", "email", "telefono", "fecha_nacimiento", "genero", "direccion", "password", "password2")
        if (required.any { r.str(it).isEmpty() }) return fail(422, "Completa todos los campos obligatorios.")
        val terms = gym.terminos
        if (terms != null && terms.requerido && r.str("acepta_terminos").lowercase() !in setOf("1", "true", "on", "si", "sí"))
            return fail(422, "Debes aceptar ${terms.titulo} para registrarte.")
        if (r.str("password") != r.str("password2")) return fail(422, "Las contraseñas no coinciden.")
        val email = r.str("email")
        if (accounts.any { it.role == "portal" && it.gymId == gym.id && it.email.equals(email, true) })
            return fail(409, "Ya existe una cuenta con ese correo en ${gym.nombre}.")
        val codigo = r.str("codigo_familiar")
        if (codigo.isNotEmpty() && accounts.none { it.gymId == gym.id && it.codigoFamiliar.equals(codigo, true) })
            return fail(422, "El código familiar no es válido.")
        accounts += Account("portal", gym.id, r.str("nombre"), r.str("apellido"), email, r.str("password"), r.str("rut"),
            extra = listOf("telefono", "fecha_nacimiento", "genero", "direccion", "codigo_familiar").associateWith { r.str(it) })
        return ok("message" to "¡Cuenta creada en ${gym.nombre}! Ya puedes iniciar sesión.")
    }

    private fun biometricLogin(r: Req): Reply {
        val role = if (r.page == "login") "admin" else "portal"
        val fp = fingerprints.firstOrNull { it.role == role && it.token == r.str("token") && it.deviceId == r.str("device_id") }
            ?: return fail(401, "Huella no válida o expirada")
        val account = accounts.firstOrNull { it.role == fp.role && it.gymId == fp.gymId && it.email == fp.email }
            ?: return fail(401, "Huella no válida o expirada")
        val s = newSession(r, account)
        return ok("redirect" to redirectFor(account), "csrf_token" to s.csrf, "role" to role, headers = listOf(cookie(s.id)))
    }

    private fun biometricEnroll(r: Req): Reply {
        val s = session(r) ?: return fail(401, "Sesión expirada. Ingresa nuevamente.")
        if (s.account.role != if (r.page == "login") "admin" else "portal") return fail(403, "Acceso no permitido.")
        val deviceId = r.str("device_id").ifEmpty { return fail(422, "Falta el identificador del dispositivo.") }
        val fp = enroll(s.account, deviceId)
        return ok("token" to fp.token, "label" to "${s.account.fullName} · ${gymOf(s.account).nombre}")
    }

    private fun biometricRevoke(r: Req): Reply {
        val s = session(r) ?: return fail(401, "Sesión expirada. Ingresa nuevamente.")
        val deviceId = r.str("device_id").ifEmpty { return fail(422, "Falta el identificador del dispositivo.") }
        val removed = fingerprints.removeAll { owns(s.account, it) && it.deviceId == deviceId }
        return ok("revoked" to removed)
    }

    private fun adminNav(r: Req): Reply {
        val s = staff(r) ?: return staffError(r)
        val a = s.account; val gym = gymOf(a)
        val items = ADMIN_NAV.map {
            JSONObject().put("page", it.page).put("action", "").put("label", it.label).put("icon", it.icon)
                .put("section", it.section).put("accent", it.accent).put("external", it.external)
                .put("url", if (it.external) it.url else "index.php?page=${it.page}")
        }
        return ok("gym_name" to gym.nombre, "gym_plan" to gym.plan, "gym_logo" to logoUrl(r.base, gym.slug),
            "elrivo_logo" to logoUrl(r.base, "elrivo"), "user_name" to a.fullName,
            "user_role" to a.extra["cargo"].orEmpty(), "user_photo" to "", "items" to JSONArray(items))
    }

    private fun adminBroadcast(r: Req): Reply {
        staff(r) ?: return staffError(r)
        return ok("whatsapp" to "+56 9 5555 0100", "whatsapp_url" to "https://wa.me/56955550100",
            "email" to "soporte@elrivo.cl", "email_url" to "mailto:soporte@elrivo.cl", "broadcast_messages" to JSONArray(broadcast))
    }

    private fun portalHeader(r: Req): Reply {
        val s = session(r) ?: return fail(401, "Sesión expirada. Ingresa nuevamente.")
        if (s.account.role != "portal") return fail(403, "Solo para socios.")
        val gym = gymOf(s.account)
        val pairs = mutableListOf<Pair<String, Any?>>("gym_name" to gym.nombre, "user_name" to s.account.fullName,
            "user_photo" to "", "elrivo_logo" to logoUrl(r.base, "elrivo"))
        gym.terminos?.let { pairs += "terminos" to JSONObject().put("titulo", it.titulo) }
        return ok(*pairs.toTypedArray())
    }

    private fun registerPush(r: Req): Reply {
        val s = session(r) ?: return fail(401, "Sesión expirada. Ingresa nuevamente.")
        val token = r.str("token").ifEmpty { return fail(422, "Falta el token.") }
        pushes.removeAll { it.token == token }  // a device token belongs to whoever registered it last
        pushes += PushToken(s.account.email, s.account.gymId, token, r.str("platform").ifEmpty { "android" }, r.str("app_version"))
        return ok()
    }

    private fun notifications(r: Req): Reply {
        val s = session(r) ?: return fail(401, "Sesión expirada. Ingresa nuevamente.")
        val mine = notifs.filter { it.account === s.account }.sortedByDescending { it.at }
        val arr = JSONArray(mine.map {
            JSONObject().put("id", it.id).put("titulo", it.titulo).put("mensaje", it.mensaje)
                .put("tiempo", ago(it.at)).put("link", it.link).put("leida", it.leida)
        })
        return ok("notificaciones" to arr, "no_leidas" to mine.count { !it.leida })
    }

    private fun readAll(r: Req): Reply {
        val s = session(r) ?: return fail(401, "Sesión expirada. Ingresa nuevamente.")
        val changed = notifs.filter { it.account === s.account && !it.leida }.onEach { it.leida = true }.size
        return ok("marcadas" to changed, "no_leidas" to 0)
    }

    private fun logout(r: Req): Reply {
        r.sids.forEach { sessions.remove(it) }
        return Reply(302, ByteArray(0), "text/html; charset=utf-8", listOf("Location" to "index.php?page=login",
            "Set-Cookie" to "PHPSESSID=deleted; path=/; expires=Thu, 01 Jan 1970 00:00:00 GMT; Max-Age=0"))
    }

    private fun portalForm(r: Req): Reply {
        val s = session(r) ?: return redirect("index.php?page=login")
        if (s.account.role != roleFor(r.page)) return fail(403, "Acceso no permitido.")
        if (!csrfOk(r, s)) return fail(403, "Token de seguridad inválido.")
        formPosts += FormPost(s.account.email, r.page, r.action, r.form - "csrf_token")
        return redirect("index.php?page=${r.page}" + (if (r.action.isNotEmpty()) "&action=${r.action}" else "") + "&ok=1")
    }

    private fun payment(r: Req): Reply {
        val s = session(r) ?: return fail(401, "Sesión expirada. Ingresa nuevamente.")
        if (s.account.role != "portal") return fail(403, "Acceso no permitido.")
        if (!csrfOk(r, s)) return fail(403, "Token de seguridad inválido.")
        val monto = r.str("monto").ifEmpty { r.str("amount") }.filter { it.isDigit() }.toIntOrNull() ?: 0
        if (monto <= 0) return fail(422, "Monto inválido.")
        // In this stub, token_ws is random hex made locally. With Transbank's Webpay, the token
        // comes from creating a transaction through their API, so the gateway has no transaction
        // for this one.
        val url = "$PAYMENT_GATEWAY?token_ws=${token(16)}"
        val p = Payment(nextId++, s.account.email, s.account.gymId, monto, r.form - "csrf_token", url)
        payments += p
        return ok("redirect" to url, "payment_id" to p.id)
    }

    private fun page(r: Req): Reply {
        val s = session(r)?.takeIf { it.account.role == roleFor(r.page) } ?: return redirect("index.php?page=login")
        val title = if (r.page == "portal") r.action.ifEmpty { "inicio" } else r.page
        return html(200, "${gymOf(s.account).nombre} · $title", "<p>Hola, ${s.account.fullName}</p>" +
            "<form method=\"post\" action=\"index.php?page=${r.page}&amp;action=${r.action}\">" +
            "<input type=\"hidden\" name=\"csrf_token\" value=\"${s.csrf}\"><button>Enviar</button></form>")
    }

    private fun logo(r: Req): Reply {
        val color = gyms.firstOrNull { it.slug == r.query["id"] }?.color ?: 0xFFE53935.toInt()
        val img = BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB)
        for (x in 0 until 64) for (y in 0 until 64) if ((x - 32) * (x - 32) + (y - 32) * (y - 32) <= 30 * 30) img.setRGB(x, y, color)
        val out = ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }
        return Reply(200, out.toByteArray(), "image/png")
    }

    // ---- helpers ----
    private fun session(r: Req): Session? = r.sids.firstNotNullOfOrNull { sessions[it] }
    private fun staff(r: Req): Session? = session(r)?.takeIf { it.account.role == "admin" }
    private fun staffError(r: Req) = if (session(r) == null) fail(401, "Sesión expirada. Ingresa nuevamente.") else fail(403, "Acceso solo para administradores.")
    private fun roleFor(page: String) = if (page == "portal") "portal" else "admin"
    private fun gymOf(a: Account) = gyms.first { it.id == a.gymId }
    private fun owns(a: Account, f: Fingerprint) = f.role == a.role && f.gymId == a.gymId && f.email == a.email
    private fun redirectFor(a: Account) = if (a.role == "admin") "index.php?page=dashboard" else "index.php?page=portal"
    private fun csrfOk(r: Req, s: Session) = r.str("csrf_token").ifEmpty { r.ex.requestHeaders.getFirst("X-ElriVo-Csrf").orEmpty() } == s.csrf
    private fun cookie(sid: String) = "Set-Cookie" to "PHPSESSID=$sid; path=/; HttpOnly"
    private fun logoUrl(base: String, id: String) = "${base}index.php?page=media&action=logo&id=$id"
    private fun normRut(rut: String) = rut.filter { it.isLetterOrDigit() }.uppercase()
    private fun token(bytes: Int) = ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    private fun newSession(r: Req, a: Account): Session {
        r.sids.forEach { sessions.remove(it) }  // like session_regenerate_id(true)
        val s = Session(token(13), a, token(20))
        sessions[s.id] = s
        return s
    }

    private fun enroll(a: Account, deviceId: String): Fingerprint {
        fingerprints.removeAll { owns(a, it) && it.deviceId == deviceId }
        return Fingerprint(a.role, a.email, a.gymId, deviceId, token(24)).also { fingerprints += it }
    }

    private fun gymJson(g: Gym, base: String, withTerms: Boolean): JSONObject {
        val o = JSONObject().put("id", g.id).put("nombre", g.nombre).put("slug", g.slug).put("logo_url", logoUrl(base, g.slug))
        if (withTerms) o.put("terminos", JSONObject().put("tiene", g.terminos != null).put("requerido", g.terminos?.requerido == true)
            .put("titulo", g.terminos?.titulo ?: "").put("contenido", g.terminos?.contenido ?: "").put("pdf_url", ""))
        return o
    }

    private fun ago(at: Long): String {
        val min = (System.currentTimeMillis() - at) / 60_000
        return when {
            min < 1 -> "Ahora"
            min < 60 -> "Hace $min min"
            min < 60 * 24 -> "Hace ${min / 60} h"
            else -> "Hace ${min / (60 * 24)} d"
        }
    }

    private fun json(status: Int, vararg pairs: Pair<String, Any?>, headers: List<Pair<String, String>> = emptyList()): Reply {
        val o = JSONObject()
        pairs.forEach { (k, v) -> o.put(k, v ?: JSONObject.NULL) }
        return Reply(status, o.toString().toByteArray(), "application/json; charset=utf-8", headers)
    }
    private fun ok(vararg pairs: Pair<String, Any?>, headers: List<Pair<String, String>> = emptyList()) =
        json(200, "ok" to true, *pairs, headers = headers)
    private fun fail(status: Int, error: String) = json(status, "ok" to false, "error" to error)
    private fun redirect(location: String) = Reply(302, ByteArray(0), "text/html; charset=utf-8", listOf("Location" to location))
    private fun html(status: Int, title: String, body: String) = Reply(status,
        "<!doctype html><html lang=\"es\"><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1>$body</body></html>"
            .toByteArray(), "text/html; charset=utf-8")

    /**
     * Keys are kept as written and duplicates keep the last value. A PHP server instead turns keys
     * ending in [] into arrays, so this stub loses all but one value of such fields.
     */
    private fun parseForm(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
}
