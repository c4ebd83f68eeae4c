package com.taltalia.app.di

import javax.inject.Qualifier

/** 主营客户端。 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class BusinessHttp
