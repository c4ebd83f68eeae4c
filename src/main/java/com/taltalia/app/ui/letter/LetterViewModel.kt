package com.taltalia.app.ui.letter

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taltalia.app.data.model.Letter
import com.taltalia.app.data.model.LetterWrite
import com.taltalia.app.data.repository.TaltaLiaRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Callbacks run in viewModelScope, so they are skipped if the ViewModel is cleared before the call
 * finishes.
 */
class LetterViewModel @Inject constructor(val repo: TaltaLiaRepository) : ViewModel() {
    private val _detail = MutableStateFlow<Letter?>(null)
    val detail: StateFlow<Letter?> = _detail.asStateFlow()
    private val _lockedMsg = MutableStateFlow<String?>(null)
    val lockedMsg: StateFlow<String?> = _lockedMsg.asStateFlow()
    /**
     * Both flows are set from the same response, so the letter and its locked message never come
     * from different loads. A failed load clears both, so no letter loaded before stands in for
     * this one.
     */
    fun load(id: String, onFail: (Throwable) -> Unit) { viewModelScope.launch { repo.letter(id).onSuccess { _detail.value = it.letter; _lockedMsg.value = it.message }.onFailure { _detail.value = null; _lockedMsg.value = null; onFail(it) } } }
    fun create(body: LetterWrite, onOk: () -> Unit, onFail: (Throwable) -> Unit) {
        viewModelScope.launch { repo.createLetter(body).onSuccess { onOk() }.onFailure(onFail) }
    }
    fun seal(id: String, openAt: String?, onOk: () -> Unit, onFail: (Throwable) -> Unit) {
        // The returned letter is published before onOk runs, so the caller already sees the sealed
        // state.
        viewModelScope.launch { repo.updateLetter(id, LetterWrite(isSealed = true, scheduledOpenAt = openAt)).onSuccess { _detail.value = it.letter; onOk() }.onFailure(onFail) }
    }
    fun delete(id: String, onOk: () -> Unit, onFail: (Throwable) -> Unit) {
        viewModelScope.launch { repo.deleteLetter(id).onSuccess { onOk() }.onFailure(onFail) }
    }
}
