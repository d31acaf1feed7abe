// Stand-in for the host IDE's window layout.
package fleet.frontend.layout

data class ShowOpts(val requestFocus: Boolean, val preview: Boolean, val window: String? = null)

fun lastFocusedWindow() = "main"
