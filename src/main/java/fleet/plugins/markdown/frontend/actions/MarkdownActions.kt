package fleet.plugins.markdown.frontend.actions

/** The focus-data key by which actions see that markdown has focus. */
const val markdownLanguageKey = "language"
