/*
 * Holds the state of one memorial's detail screen and forwards user actions to the repository.
 * load fills five read-only flows (detail, photos, timeline events, rituals, messages) from
 * separate repository calls. Several write actions call load again on success, so all five are
 * fetched again together. Outcomes reach the caller through onOk/onFail callbacks, except busy,
 * which only create toggles. Every action runs in viewModelScope, so pending work is cancelled
 * when the view model is cleared.
 */
package com.taltalia.app.ui.memorial

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taltalia.app.data.model.Memorial
import com.taltalia.app.data.model.MemorialWrite
import com.taltalia.app.data.model.MessageItem
import com.taltalia.app.data.model.Photo
import com.taltalia.app.data.model.ReminderWrite
import com.taltalia.app.data.model.Ritual
import com.taltalia.app.data.model.TimelineEvent
import com.taltalia.app.data.model.TimelineWrite
import com.taltalia.app.data.repository.TaltaLiaRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MemorialViewModel @Inject constructor(val repo: TaltaLiaRepository) : ViewModel() {
    /**
     * Backing flows are private so only this class writes them; each holds null or an empty list
     * until load succeeds.
     */
    private val _detail = MutableStateFlow<Memorial?>(null); val detail: StateFlow<Memorial?> = _detail.asStateFlow()
    private val _photos = MutableStateFlow<List<Photo>>(emptyList()); val photos: StateFlow<List<Photo>> = _photos.asStateFlow()
    private val _events = MutableStateFlow<List<TimelineEvent>>(emptyList()); val events: StateFlow<List<TimelineEvent>> = _events.asStateFlow()
    private val _rituals = MutableStateFlow<List<Ritual>>(emptyList()); val rituals: StateFlow<List<Ritual>> = _rituals.asStateFlow()
    private val _messages = MutableStateFlow<List<MessageItem>>(emptyList()); val messages: StateFlow<List<MessageItem>> = _messages.asStateFlow()
    /**
     * Exposed as mutable and set only by create, so other actions never show progress through it.
     */
    val busy = MutableStateFlow(false)

    fun load(id: String) {
        // The five calls run one after another in one coroutine. A failed call is ignored, leaving
        // that flow's previous value, and the later calls still run.
        viewModelScope.launch {
            repo.memorial(id).onSuccess { _detail.value = it.memorial }
            repo.photos(id).onSuccess { _photos.value = it.photos }
            repo.timeline(id).onSuccess { _events.value = it.events }
            repo.rituals(id).onSuccess { _rituals.value = it.rituals }
            repo.messages(id).onSuccess { _messages.value = it.messages }
        }
    }

    fun create(body: MemorialWrite, onOk: (Memorial) -> Unit, onFail: (Throwable) -> Unit) {
        viewModelScope.launch {
            // busy is cleared only after onOk or onFail has returned, so those callbacks still see
            // it as true.
            busy.value = true
            repo.createMemorial(body).onSuccess { onOk(it.memorial) }.onFailure(onFail)
            busy.value = false
        }
    }

    /**
     * Nothing is reloaded after an update or delete, so the caller's onOk must refresh or
     * navigate.
     */
    fun update(id: String, body: MemorialWrite, onOk: () -> Unit, onFail: (Throwable) -> Unit) {
        viewModelScope.launch {
            repo.updateMemorial(id, body).onSuccess { onOk() }.onFailure(onFail)
        }
    }

    fun delete(id: String, onOk: () -> Unit, onFail: (Throwable) -> Unit) {
        viewModelScope.launch {
            repo.deleteMemorial(id).onSuccess { onOk() }.onFailure(onFail)
        }
    }

    fun ritual(id: String, type: String, onOk: () -> Unit, onFail: (Throwable) -> Unit) {
        viewModelScope.launch {
            // load launches a separate coroutine, so onOk runs before the refreshed lists arrive.
            repo.createRitual(id, type, null).onSuccess { load(id); onOk() }.onFailure(onFail)
        }
    }

    fun message(id: String, text: String, onFail: (Throwable) -> Unit) {
        viewModelScope.launch {
            repo.createMessage(id, text).onSuccess { load(id) }.onFailure(onFail)
        }
    }

    fun timeline(id: String, date: String, title: String, onFail: (Throwable) -> Unit) {
        viewModelScope.launch {
            repo.addTimeline(id, TimelineWrite(date, title)).onSuccess { load(id) }.onFailure(onFail)
        }
    }

    fun invite(id: String, userId: String, onOk: (String) -> Unit, onFail: (Throwable) -> Unit) {
        viewModelScope.launch {
            // onOk receives a fixed message string, not data from the repository result.
            repo.inviteMember(id, userId).onSuccess { onOk("邀请成功") }.onFailure(onFail)
        }
    }

    fun uploadPhoto(id: String, uri: Uri, onFail: (Throwable) -> Unit) {
        viewModelScope.launch {
            // The image is uploaded first and its returned URL is passed to addPhoto. If the
            // upload fails, addPhoto is never called; a failure at either step reaches onFail.
            repo.uploadImage(uri, "photos").onSuccess { url ->
                repo.addPhoto(id, url, null).onSuccess { load(id) }.onFailure(onFail)
            }.onFailure(onFail)
        }
    }

    fun deletePhoto(id: String, photoId: String, onFail: (Throwable) -> Unit) {
        viewModelScope.launch {
            repo.deletePhoto(id, photoId).onSuccess { load(id) }.onFailure(onFail)
        }
    }

    fun addReminder(memorialId: String, date: String, type: String, title: String, onFail: (Throwable) -> Unit) {
        viewModelScope.launch {
            // The reminder is saved with the flag set to true and linked to memorialId. Success is
            // silent and nothing is reloaded.
            repo.createReminder(ReminderWrite(date, type, title, true, memorialId)).onFailure(onFail)
        }
    }
}
