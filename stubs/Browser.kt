// Stand-in for the host IDE's embedded browser: it shows the page it is given.
package fleet.plugins.jcef.frontend

import kotlinx.serialization.Serializable

@Serializable
data class BrowserId(val id: Int) {
  companion object {
    private var last = 0
    fun unique() = BrowserId(++last)
  }
}

class Browser(val id: BrowserId, var page: String)
