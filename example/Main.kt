// The example host: it opens the file it is given and prints the view after each command.
package example

import fleet.api.FileAddress
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.navigation.locate
import fleet.frontend.navigation.navigate
import fleet.frontend.ui.navigation.viewHeaderView
import fleet.frontend.ui.navigation.viewStatusBarView
import fleet.kernel.plugins.ContributionScope
import fleet.plugins.markdown.frontend.preview.registerMarkdownSplitView
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield

fun main(args: Array<String>) = runBlocking {
  ContributionScope(this).registerMarkdownSplitView()
  var options = ShowOpts(true, false, window = lastFocusedWindow())
  val view = locate(FileAddress(args[0])).let { navigate(it.typeId, it.location, options)!! }
  while (true) {
    yield()
    println("${viewHeaderView(view, null, options.preview)}\n${view.renderer(options)}\n${viewStatusBarView(view)}")
    if ((readlnOrNull() ?: break) == "tab") options = options.copy(preview = true)
  }
}
