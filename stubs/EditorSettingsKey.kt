// Stand-in for the host IDE's settings keys.
package fleet.frontend.ui.editor

data class EditorSettingsKey(val name: String)
