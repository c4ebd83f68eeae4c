package com.taltalia.app.ui.session

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.taltalia.app.BuildConfig
import com.taltalia.app.data.model.User
import com.taltalia.app.data.repository.ApiException
import com.taltalia.app.data.repository.TaltaLiaRepository
import com.taltalia.app.data.storage.StorageService
import com.taltalia.app.notify.MemorialReminder
import com.taltalia.app.util.needsForceUpdate
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Holds cross-screen session state: auth, memorials, letters, quota, reminders. */
@HiltViewModel
class SessionViewModel @Inject constructor(
    private val repo: TaltaLiaRepository,
    private val storage: StorageService,
    private val gson: Gson,
    // Application-scoped, so holding it here does not leak an Activity.
    @ApplicationContext private val appContext: Context,
) : ViewModel() {

    /**
     * A stored user whose JSON no longer parses starts as null instead of crashing startup; the
     * token is kept either way.
     */
    private val _ui = MutableStateFlow(
        SessionUi(
            seenOnboarding = storage.seenOnboarding,
            token = storage.token,
            user = storage.userJson?.let { runCatching { gson.fromJson(it, User::class.java) }.getOrNull() },
        )
    )
    val ui: StateFlow<SessionUi> = _ui.asStateFlow()

    init {
        viewModelScope.launch {
            // App config (announcements, force update) is loaded without needing a token.
            applyAppConfig()
            if (!storage.token.isNullOrBlank()) refreshAllNow()
            // Cleared even when config or refresh fails, so boot never stays true after this
            // coroutine finishes.
            _ui.update { it.copy(booting = false) }
        }
    }

    // ---- onboarding / auth ----
    fun finishOnboarding(name: String = "", relationship: String = "") {
        // The pending name and relationship stay set until clearPendingCreate() resets them to
        // empty strings.
        storage.seenOnboarding = true
        _ui.update {
            it.copy(
                seenOnboarding = true,
                pendingName = name,
                pendingRelationship = relationship,
            )
        }
    }

    fun login(phone: String, password: String, onOk: () -> Unit) {
        auth(phone, password, register = false, nickname = "", onOk)
    }

    fun register(phone: String, password: String, nickname: String, onOk: () -> Unit) {
        auth(phone, password, register = true, nickname = nickname, onOk)
    }

    private fun auth(phone: String, password: String, register: Boolean, nickname: String, onOk: () -> Unit) {
        // Checked before launching, so a repeated tap while a request is in flight starts no
        // second auth call.
        if (_ui.value.busy) return
        _ui.update { it.copy(busy = true, error = null) }
        viewModelScope.launch {
            val r = if (register) repo.register(phone, password, nickname) else repo.login(phone, password)
            // refreshAll() is launched, not awaited, so onOk runs before the session data has
            // loaded.
            r.fold(
                onSuccess = { resp ->
                    persistAuth(resp.token, resp.user)
                    refreshAll()
                    _ui.update { it.copy(busy = false, error = null) }
                    onOk()
                },
                onFailure = { ex -> _ui.update { it.copy(busy = false, error = ex.message ?: "登录失败") } },
            )
        }
    }

    fun logout() {
        // Storage is cleared before state. Onboarding, announcements and the paywall message
        // survive logout.
        storage.token = null
        storage.userJson = null
        _ui.update {
            it.copy(
                token = null,
                user = null,
                memorials = emptyList(),
                letters = emptyList(),
                reminders = emptyList(),
                todayReminders = emptyList(),
                specialDay = null,
                subscription = null,
            )
        }
    }

    /**
     * Deletes the account, then logs out locally on success.
     * Surfaces failures via the shared [SessionUi.error].
     */
    fun deleteAccount(onOk: () -> Unit) {
        viewModelScope.launch {
            // onOk runs only on success; a failure leaves the session signed in.
            repo.deleteAccount().fold(
                onSuccess = {
                    logout()
                    onOk()
                },
                onFailure = { e -> _ui.update { it.copy(error = e.message) } },
            )
        }
    }

    /** Updates the account nickname. */
    fun updateNickname(name: String) {
        viewModelScope.launch {
            repo.updateProfile(name)
                .onSuccess { resp ->
                    storage.token?.let { persistAuth(it, resp.user) }
                }
                .onFailure { e -> _ui.update { it.copy(error = e.message) } }
        }
    }

    /** Shows the paywall with [message] as its reason line. */
    fun showPaywall(message: String) {
        _ui.update { it.copy(paywallMessage = message) }
    }

    fun dismissPaywall() {
        _ui.update { it.copy(paywallMessage = null) }
        // Re-check the subscription state after the paywall closes.
        refreshSubscription()
    }

    /**
     * Routes an API failure: shows the paywall for quota errors (returns true),
     * otherwise sets [SessionUi.error] (returns false).
     */
    fun handleFailure(e: Throwable): Boolean {
        val ex = e as? ApiException
        if (ex?.quotaExceeded == true) {
            // Fallback reason line when the quota error carries no message.
            showPaywall(ex.message ?: "升级后，让思念没有限制")
            return true
        }
        _ui.update { it.copy(error = e.message) }
        return false
    }

    fun consumeError() = _ui.update { it.copy(error = null) }

    // ---- data loading ----
    fun refreshAll() {
        viewModelScope.launch { refreshAllNow() }
    }

    suspend fun refreshAllNow() {
        repo.me().onSuccess { resp ->
            storage.token?.let { persistAuth(it, resp.user) }
        }.onFailure { e ->
            // A 401 means the session is gone — drop back to the sign-in screen.
            val ex = e as? ApiException
            // Only a 401 logs out; other failures keep the session. The loads below still run
            // after the logout.
            if (ex?.error?.http == 401) logout()
        }
        // Each load is independent: a failure leaves that field at its previous value and does not
        // stop the rest.
        repo.memorials().onSuccess { resp -> _ui.update { it.copy(memorials = resp.memorials) } }
        repo.letters().onSuccess { resp -> _ui.update { it.copy(letters = resp.letters) } }
        repo.reminders().onSuccess { resp ->
            _ui.update { it.copy(reminders = resp.reminders) }
            // Post notifications for today's memorial reminders.
            MemorialReminder.notifyToday(appContext, resp.reminders)
        }
        repo.todayReminders().onSuccess { resp ->
            _ui.update { it.copy(specialDay = resp.specialDay, todayReminders = resp.reminders) }
        }
        // Pull the subscription/quota state from the backend.
        repo.subscription().onSuccess { status ->
            _ui.update { it.copy(subscription = status) }
        }
        // Runs on every refresh, so the force-update gate and announcements are re-evaluated each
        // time, not only at boot.
        applyAppConfig()
    }

    /**
     * Loads the public app config: announcements, and a force-update gate when this
     * build is older than the server's minimum version. A failed read leaves the
     * current state unchanged.
     */
    private suspend fun applyAppConfig() {
        repo.appConfig().onSuccess { cfg ->
            val requiresUpdate = cfg.forceUpdate?.minVersion
                ?.takeIf { it.isNotBlank() }
                ?.let { needsForceUpdate(BuildConfig.VERSION_NAME, it) }
                ?: false
            _ui.update {
                it.copy(
                    announcements = cfg.announcements,
                    forceUpdateRequired = requiresUpdate,
                    forceUpdateUrl = if (requiresUpdate) "https://downloads.example/downloads/app-release.apk" else null,
                )
            }
        }
    }

    // ---- rituals (device-local streak) ----
    fun recordRitual(name: String, type: String) {
        storage.recordTodayRitual(name, type)
    }

    fun todayRitualRecords(): List<Pair<String, String>> = storage.todayRitualRecords()

    fun currentStreak(): Int = storage.currentStreak()

    /** Rituals recorded across the user's memorials (each memorial's _count.rituals). */
    val totalRitualsCount: Int get() = _ui.value.memorials.sumOf { it._count?.rituals ?: 0 }

    // ---- subscription / quota ----
    fun refreshSubscription() {
        viewModelScope.launch {
            repo.subscription().onSuccess { status ->
                _ui.update { it.copy(subscription = status) }
            }
        }
    }

    fun clearPendingCreate() = _ui.update { it.copy(pendingName = "", pendingRelationship = "") }

    private fun persistAuth(token: String, user: User) {
        // Storage is written before state, so observers of the new token can already read it back
        // from storage.
        storage.token = token
        storage.userJson = gson.toJson(user)
        _ui.update { it.copy(token = token, user = user) }
    }
}
