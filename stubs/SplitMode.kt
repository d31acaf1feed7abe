// Stand-in for the host IDE's split modes: one state per id.
package fleet.frontend.ui.components

enum class PreviewSplitMode { SplitRight, PreviewOnly }

data class PreviewSplitModeStateId(val name: String)

class PreviewSplitModeState(val mode: PreviewSplitMode)

private val states = HashMap<PreviewSplitModeStateId, PreviewSplitModeState>()

fun getOrCreatePreviewSplitModeState(id: PreviewSplitModeStateId, mode: PreviewSplitMode, defaultEnablePreview: Boolean) =
  states.getOrPut(id) { PreviewSplitModeState(mode) }
