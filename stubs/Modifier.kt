// Stand-in for the host IDE's UI modifier.
package androidx.compose.ui

open class Modifier(val focusData: Map<Any, Any> = mapOf()) {
  companion object : Modifier()
}
