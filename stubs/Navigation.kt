// Stand-in for the host IDE's navigation, and its text editor's view.
package fleet.frontend.navigation

import fleet.api.FileAddress
import fleet.frontend.editor.*
import fleet.frontend.layout.ShowOpts
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.navigation.common.api.*
import java.io.File
import kotlinx.serialization.*

@Serializable
data class FileNavigationParameters(val fileAddress: FileAddress?, val line: Int)

class FileNavigationData(val isDirectory: Boolean)

@Serializable
data class EditorLocation(val address: FileAddress, val line: Int) {
  companion object {
    fun fromNavigationParameters(parameters: FileNavigationParameters) = parameters.fileAddress?.let { EditorLocation(it, parameters.line) }
  }
}

fun areSamePlaces(a: EditorLocation?, b: EditorLocation?) = a == b

fun areNeighbourPlaces(a: EditorLocation?, b: EditorLocation?) = a != null && b != null && a.address == b.address && a.line - b.line in -5..5

interface RecentNavigationKey {
  data class Address(val address: FileAddress) : RecentNavigationKey
}

class Navigation(val navigate: ShowOpts.() -> Unit)

class NavigatorFactory<T>(val f: (T) -> Navigation?)

class ClosingPolicy {
  var canBeAutomaticallyClosed = { true }
  var closeFn = {}
  fun canBeAutomaticallyClosed(f: () -> Boolean) { canBeAutomaticallyClosed = f }
  fun onClose(f: () -> Unit) { closeFn = f }
}

class ClosingPolicyDescriptor(val provider: () -> ClosingPolicy)

class ViewEntity<T>(val userEntity: Any) {
  lateinit var navigatorFactory: NavigatorFactory<T>
  var actionContextBuilder: (MutableMap<Any, Any>.() -> Unit)? = null
  lateinit var stateGetter: () -> T
  lateinit var persistentStateGetter: () -> T?
  lateinit var closingPolicyDescriptor: ClosingPolicyDescriptor
  lateinit var statusBarRenderer: () -> String
  lateinit var headerRenderer: (Any?, Boolean, Any?) -> String
  lateinit var renderer: (ShowOpts) -> String?
  var title = ""
  var iconKey = ""
  fun navigationSupport(f: (T) -> Navigation?) { navigatorFactory = NavigatorFactory(f) }
  fun actionContext(f: MutableMap<Any, Any>.() -> Unit) { actionContextBuilder = f }
  fun currentLocation(f: () -> T) { stateGetter = f }
  fun persistentLocation(f: () -> T?) { persistentStateGetter = f }
  fun closingPolicy(f: ClosingPolicy.() -> Unit) { closingPolicyDescriptor = ClosingPolicyDescriptor { ClosingPolicy().apply(f) } }
  fun statusBar(f: ViewEntity<T>.() -> Unit) = f()
  fun header(f: ViewEntity<T>.() -> Unit) = f()
  fun setDisplayName(name: String) { title = name }
  fun setIcon(icon: String) { iconKey = icon }
  fun renderer(f: () -> String) { statusBarRenderer = f }
  fun renderer(f: (Any?, Boolean, Any?) -> String) { headerRenderer = f }
  fun Renderer(f: (ShowOpts) -> String?) { renderer = f }
}

fun ViewEntity<*>.displayName() = title

fun ViewEntity<*>.icon() = iconKey

class ViewType<T> {
  lateinit var open: (ShowOpts, T) -> ViewEntity<T>?
  fun setIcon(icon: String) {}
  fun recentNavigationKey(f: (T) -> RecentNavigationKey) {}
  fun shouldReplaceHistoryEntry(f: (T, T, Boolean) -> Boolean) {}
  fun Open(f: (ShowOpts, T) -> ViewEntity<T>?) { open = f }
  fun View(entity: Any, f: ViewEntity<T>.() -> Unit) = ViewEntity<T>(entity).apply(f)
}

val editorViewTypeId = ViewTypeId<EditorLocation>("EditorView")

val viewTypes = hashMapOf<ViewTypeId<*>, ViewType<*>>(editorViewTypeId to ViewType<EditorLocation>().apply {
  Open { _, location ->
    val file = File(location.address.path)
    val layout = change { EditorLayoutEntity.new { it[EditorLayoutEntity.editorSettings] = EditorSettings(); it[EditorLayoutEntity.location] = location } }
    val saved = { location.address.document() == file.readText() }
    View(layout) {
      currentLocation { layout.location }
      persistentLocation { layout.location }
      closingPolicy {
        canBeAutomaticallyClosed(saved)
        onClose { documents.remove(location.address) }
      }
      statusBar {
        renderer {
          "line ${layout.location.line}" +
            layout.editorSettings.mark(EditorRenderingSettingsKeys.showFileStatus, if (saved()) "saved" else "modified") +
            layout.editorSettings.mark(EditorRenderingSettingsKeys.showFileIsLocked, if (file.canWrite()) "unlocked" else "locked")
        }
      }
      header {
        setDisplayName(file.name)
        setIcon("text")
        renderer { _, _, _ -> "[$iconKey] $title" }
      }
      Renderer { location.address.document() }
    }
  }
})

private val dispatchers = sortedMapOf<Int, (FileNavigationParameters, FileNavigationData) -> ViewLocation<*>?>(reverseOrder())

fun ContributionScope.fileNavigationDispatcher(priority: Int, f: (FileNavigationParameters, FileNavigationData) -> ViewLocation<*>?) { dispatchers[priority] = f }

@Suppress("UNCHECKED_CAST")
fun locate(address: FileAddress) =
  (dispatchers.values.firstNotNullOfOrNull { it(FileNavigationParameters(address, 1), FileNavigationData(File(address.path).isDirectory)) }
   ?: ViewLocation(editorViewTypeId, EditorLocation(address, 1))) as ViewLocation<Any?>

fun <T> ContributionScope.viewType(id: ViewTypeId<T>, serializer: KSerializer<T>, f: ViewType<T>.() -> Unit) { viewTypes[id] = ViewType<T>().apply(f) }

@Suppress("UNCHECKED_CAST")
fun <T> navigate(id: ViewTypeId<T>, location: T, options: ShowOpts) = (viewTypes[id] as ViewType<T>).open(options, location)
