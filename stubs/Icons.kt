// Stand-in for the host IDE's icon keys.
package fleet.frontend.icons

object IconKeys {
  object FileTypes {
    const val markdown = "markdown"
  }
}
