// Stand-in for the host IDE's plug-in scope.
package fleet.kernel.plugins

import fleet.kernel.workers
import kotlinx.coroutines.CoroutineScope

class ContributionScope(val contributorScope: CoroutineScope) {
  fun worker(work: () -> Unit) { workers += work }
}
