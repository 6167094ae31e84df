/*
 * Checks that LxScriptMetadata.parse reads @ tags from the leading block comment in any order,
 * cuts a 30-character name to 24 plus "...", and gives null for a blank description and an absent
 * homepage.
 */
package com.weltelio.app.data.source

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class LxScriptMetadataTest {
    @Test
    fun readsTagsAnywhereInHeaderTruncatesAndDropsBlankOrMissing() {
        val script = """
            /*!
             * @description${"  "}
             * @author   someone
             * @name ${"n".repeat(30)}
             * @version 1.2.0
             */
            lx.on(lx.EVENT_NAMES.request, () => {})
        """.trimIndent()
        val meta = LxScriptMetadata.parse(script)
        assertEquals("n".repeat(24) + "...", meta.name)
        assertNull(meta.description)
        assertEquals("someone", meta.author)
        assertEquals("1.2.0", meta.version)
        assertNull(meta.homepage)
    }
}
