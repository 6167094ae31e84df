/*
 * Stand-in for Android's android.content.Context, which the code passes to library calls; on the
 * desktop there is no application context to carry, so it has no members.
 */
package android.content

open class Context
