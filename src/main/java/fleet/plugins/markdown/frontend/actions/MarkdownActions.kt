/*
 * Defines one compile-time string constant, to be used as a key.
 */
package fleet.plugins.markdown.frontend.actions

const val markdownLanguageKey = "language"
