/*
 * Forwards a ritual creation request to the repository on viewModelScope and passes the success or
 * failure to the caller's callbacks.
 */
package com.taltalia.app.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taltalia.app.data.repository.TaltaLiaRepository
import javax.inject.Inject
import kotlinx.coroutines.launch

class HomeViewModel @Inject constructor(
    private val repo: TaltaLiaRepository
) : ViewModel() {

    fun ritual(id: String, type: String, onOk: () -> Unit, onFail: (Throwable) -> Unit) {
        // The coroutine is cancelled when the view model is cleared, which can stop either
        // callback from running.
        viewModelScope.launch {
            repo.createRitual(id, type, null)
                .onSuccess { onOk() }
                .onFailure { onFail(it) }
        }
    }

}
