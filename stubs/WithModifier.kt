// Stand-in for the host IDE's UI: content led by its focus data.
package noria.ui

import androidx.compose.ui.Modifier

fun withModifier(modifier: Modifier, content: () -> String) = "${modifier.focusData}\n${content()}"
