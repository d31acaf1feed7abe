/*
 * Defines compile-time string constants for the Markdown language id and media type.
 */
package fleet.plugins.markdown.frontend.language

const val markdownLanguageId = "markdown"

const val markdownMediaType = "text/markdown"
