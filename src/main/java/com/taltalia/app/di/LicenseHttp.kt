package com.taltalia.app.di

import javax.inject.Qualifier

/** License 客户端。 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class LicenseHttp
