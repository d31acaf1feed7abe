// The example host: it opens the file it is given and prints the view after each command.
package example

import fleet.api.FileAddress
import fleet.frontend.editor.*
import fleet.frontend.layout.ShowOpts
import fleet.frontend.navigation.*
import fleet.frontend.ui.navigation.*
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.plugins.markdown.frontend.preview.registerMarkdownSplitView
import kotlinx.coroutines.*

fun main(args: Array<String>) = runBlocking {
  // The scope wraps this runBlocking coroutine, and registration runs before locate and navigate
  // so that whatever it contributes is in place when the address is resolved.
  ContributionScope(this).registerMarkdownSplitView()
  // The first flag is requestFocus and the second is preview, so the view opens focused and not as
  // a preview; it is a var because "tab" replaces it with a copy.
  var options = ShowOpts(true, false)
  val address = FileAddress(args[0])
  // The view is opened once, and the !! throws if navigate gives null; later commands change only
  // options or the document, and the next print reflects them.
  val view = locate(address).let { navigate(it.typeId, it.location, options)!! }
  while (true) {
    // yield lets other coroutines of runBlocking run before each print.
    yield()
    // Each round prints header, body and status bar on separate lines, passing the current preview
    // flag and options each time.
    println("${viewHeaderView(view, null, options.preview)}\n${view.renderer(options)}\n${viewStatusBarView(view)}")
    // A null at end of input ends the loop and main.
    val command = readlnOrNull() ?: break
    // Only the word before the first space picks a command, and unknown words just reprint; for
    // "type", drop(5) strips "type " so "type *new*" appends a line "*new*".
    when (command.substringBefore(" ")) {
      "tab" -> options = options.copy(preview = true)
      "type" -> change { documents[address] = address.document() + "\n" + command.drop(5) }
      "where" -> println("${view.stateGetter()}\n${view.persistentStateGetter()}")
      "close" -> return@runBlocking view.closingPolicyDescriptor.provider().run {
        // The policy is built by provider() at close time, and its answer is printed before
        // closeFn runs; the return then ends main with no further print.
        println("may be closed automatically: ${canBeAutomaticallyClosed()}")
        closeFn()
      }
    }
  }
}
