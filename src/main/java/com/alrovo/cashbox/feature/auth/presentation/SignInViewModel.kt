/*
 * Drives a sign-in screen: text edits update an immutable State held in a StateFlow and are
 * validated as they arrive, while submit() revalidates, calls the auth API and reports the outcome
 * as one-shot events. On start, the stored language and saved credentials are read once and copied
 * into the state. A successful sign-in saves the language and user, configures money formatting
 * from the fetched bill info, starts the session and applies the locale before the success event
 * is sent.
 */
package com.alrovo.cashbox.feature.auth.presentation

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alrovo.cashbox.R
import com.alrovo.cashbox.config.Configuration
import com.alrovo.cashbox.http.api.AuthApi
import com.alrovo.cashbox.models.Language
import com.alrovo.cashbox.models.User
import com.alrovo.cashbox.utils.MoneyFormatter
import com.alrovo.cashbox.utils.SessionStore
import com.alrovo.cashbox.utils.SettingsStore
import com.alrovo.cashbox.utils.setAppLocale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class SignInViewModel(
    private val repo: AuthApi = AuthApi(),
    private val settings: SettingsStore
) : ViewModel() {

    /**
     * Error lists hold string resource ids rather than text, so the view resolves them in the
     * current locale; an empty list means the field is valid.
     */
    data class State(
        val login: String = "",
        val loginErrors: List<Int> = emptyList(),
        val password: String = "",
        val passwordErrors: List<Int> = emptyList(),
        val language: Language = Language.EN,
        val isSubmitting: Boolean = false
    )

    sealed interface Event {
        data object SubmitSuccess : Event
        data class SubmitFailure(val messageRes: Int) : Event
    }

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    /**
     * Buffered so that send() can proceed while nothing is collecting, up to the buffer size;
     * receiveAsFlow hands each event to a single collector, unlike state, which replays its latest
     * value.
     */
    private val _events = Channel<Event>(Channel.BUFFERED)
    val events: Flow<Event> = _events.receiveAsFlow()

    init {
        viewModelScope.launch {
            settings.languageFlow.firstOrNull()?.let {
                setAppLocale(it)
                // The stored code is uppercased to match the enum constant names; valueOf throws
                // for a code with no matching constant.
                _state.update { s -> s.copy(language = Language.valueOf(it.uppercase())) }
            }
            // Load user and auto-fill credentials if available
            settings.userFlow.firstOrNull()?.let { user ->
                _state.update { s -> s.copy(login = user.login, password = user.password) }
            }
        }
    }

    fun updateLanguage(value: Language) {
        // Saving the code and applying the locale run later in a coroutine, while the state below
        // changes at once.
        viewModelScope.launch {
            settings.setLanguage(value.code)
            setAppLocale(value.code)
        }
        _state.update { it.copy(language = value) }
    }

    /**
     * Validation runs on every edit, so clearing the field shows its required error immediately.
     */
    fun updateLogin(value: String) = _state.update {
        it.copy(login = value, loginErrors = validateLogin(value))
    }

    fun updatePassword(value: String) = _state.update {
        it.copy(password = value, passwordErrors = validatePassword(value))
    }

    fun submit() {
        // The snapshot is taken before launching, so edits made during the request do not change
        // what is sent or saved.
        val s = _state.value
        val loginErrs = validateLogin(s.login)
        val passErrs = validatePassword(s.password)
        // Both fields are checked together so all errors show at once, and no request is made
        // while either list is non-empty.
        if (loginErrs.isNotEmpty() || passErrs.isNotEmpty()) {
            _state.update { it.copy(loginErrors = loginErrs, passwordErrors = passErrs) }
            return
        }

        viewModelScope.launch {
            _state.update { it.copy(isSubmitting = true) }
            try {
                val auth = repo.signIn(
                    User(s.login.trim(), s.password.trim()),
                    s.language.code
                )
                settings.setLanguage(s.language.code)
                settings.setUser(User(s.login.trim(), s.password.trim()))

                // Store user from auth response
                Configuration.user = User(
                    auth.username,
                    ""
                )

                // Fetch bill currency settings
                val billInfo = repo.fetchBillInfo()
                // If fetching bill info or any earlier call throws, no success event is sent, but
                // settings already written by then stay written.
                MoneyFormatter.configure(billInfo.iso, billInfo.symbol, billInfo.precision)

                SessionStore.start(auth.billGroups, auth.timezone)

                // after successful sign-in
                setAppLocale(s.language.code)

                _events.send(Event.SubmitSuccess)
            } catch (t: Throwable) {
                Log.e("auth", "submit: ", t)
                _events.send(Event.SubmitFailure(R.string.sign_in_failed))
            } finally {
                // Runs on both paths, so the submitting flag is always cleared.
                _state.update { it.copy(isSubmitting = false) }
            }
        }
    }

    // --- validation (returns string resources) ---
    private fun validateLogin(v: String): List<Int> {
        val errs = mutableListOf<Int>()
        if (v.isBlank()) errs += R.string.err_login_required
        return errs
    }
    /**
     * Returns an empty list for any non-blank value, for example "a", and one error for "" or "
     * ".
     */
    private fun validatePassword(v: String): List<Int> {
        val errs = mutableListOf<Int>()
        if (v.isBlank()) errs += R.string.err_password_required
        return errs
    }
}
