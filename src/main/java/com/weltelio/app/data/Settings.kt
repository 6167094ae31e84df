package com.weltelio.app.data

/**
 * A setting: the Java system property [name], else the environment variable of that name in upper
 * case with dots as underscores (weltelio.dataDir -> WELTELIO_DATADIR), else [default].
 */
internal fun setting(name: String, default: String): String =
    System.getProperty(name) ?: System.getenv(name.replace('.', '_').uppercase()) ?: default
