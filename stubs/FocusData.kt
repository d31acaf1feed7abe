// Stand-in for the host IDE's focus data.
package fleet.compose.foundation

import androidx.compose.ui.Modifier

fun Modifier.overrideFocusData(data: MutableMap<Any, Any>.() -> Unit) = Modifier(focusData + HashMap<Any, Any>().apply(data))
