/*
 * Pulls display metadata from a script's comment header by matching tag lines, then trims each
 * value and caps it at a length set per field.
 */
package com.weltelio.app.data.source

internal data class LxScriptMetadata(
    val name: String? = null,
    val description: String? = null,
    val author: String? = null,
    val homepage: String? = null,
    val version: String? = null,
) {
    companion object {
        fun parse(script: String): LxScriptMetadata {
            // Reads a " * @tag value" line from the script header, truncated to maxLength.
            fun parseTag(tag: String, maxLength: Int): String? {
                // The tag is inserted into the pattern without escaping, and MULTILINE lets ^ and
                // $ match at each line, so only the first matching line counts.
                val pattern = Regex("""^\s*\*\s*@$tag[ \t]+(.+)$""", RegexOption.MULTILINE)
                val value = pattern.find(script)?.groupValues?.getOrNull(1)?.trim()
                if (value.isNullOrBlank()) {
                    return null
                }
                // For example, a 30-character name exceeds 24, so 24 characters plus "..." give 27
                // characters.
                return if (value.length > maxLength) "${value.take(maxLength)}..." else value
            }

            return LxScriptMetadata(
                name = parseTag("name", maxLength = 24),
                description = parseTag("description", maxLength = 36),
                author = parseTag("author", maxLength = 56),
                homepage = parseTag("homepage", maxLength = 1024),
                version = parseTag("version", maxLength = 36),
            )
        }
    }
}
