/*
 * Exposes the injected StorageService to the UI through a Hilt view model.
 */
package com.taltalia.app.ui

import androidx.lifecycle.ViewModel

import com.taltalia.app.data.storage.StorageService

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

@HiltViewModel
class StorageVm @Inject constructor(val storage: StorageService) : ViewModel()
