// Stand-in for the host IDE's plug-in scope.
package fleet.kernel.plugins

import kotlinx.coroutines.CoroutineScope

class ContributionScope(val contributorScope: CoroutineScope)
