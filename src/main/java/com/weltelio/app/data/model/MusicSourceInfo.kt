/*
 * The id and display name by which one music source is known.
 */
package com.weltelio.app.data.model

data class MusicSourceInfo(
    val id: String,
    val name: String,
)
