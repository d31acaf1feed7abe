/*
 * Combines a markdown file's editor and a rendered HTML preview into one split view. A file
 * navigation dispatcher turns navigation to a non-directory markdown file into a
 * MarkdownSplitViewLocation. The view type's Open handler then opens a plain editor view and
 * stores it in a new MarkdownSplitViewEntity whose preview starts as null. A coroutine then
 * renders the document to HTML and attaches it as a Browser. The split view hands navigation,
 * actions, closing, status bar and header to the embedded editor view, while a worker re-renders
 * each attached preview's page from the file's document.
 */
package fleet.plugins.markdown.frontend.preview

import androidx.compose.ui.Modifier
import fleet.api.FileAddress
import fleet.common.language.detectMediaType
import fleet.compose.foundation.overrideFocusData
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.editor.EditorRenderingSettingsKeys
import fleet.frontend.editor.EditorTabRelationEntity
import fleet.frontend.editor.document
import fleet.frontend.editor.editorLayouts
import fleet.frontend.icons.IconKeys
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.navigation.EditorLocation
import fleet.frontend.navigation.FileNavigationParameters
import fleet.frontend.navigation.Navigation
import fleet.frontend.navigation.RecentNavigationKey
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.areNeighbourPlaces
import fleet.frontend.navigation.areSamePlaces
import fleet.frontend.navigation.displayName
import fleet.frontend.navigation.editorViewTypeId
import fleet.frontend.navigation.fileNavigationDispatcher
import fleet.frontend.navigation.icon
import fleet.frontend.navigation.navigate
import fleet.frontend.navigation.viewType
import fleet.frontend.ui.components.PreviewSplitMode
import fleet.frontend.ui.components.PreviewSplitModeState
import fleet.frontend.ui.components.PreviewSplitModeStateId
import fleet.frontend.ui.components.getOrCreatePreviewSplitModeState
import fleet.frontend.ui.editor.EditorSettingsKey
import fleet.frontend.ui.navigation.viewHeaderView
import fleet.frontend.ui.navigation.viewStatusBarView
import fleet.kernel.Attribute
import fleet.kernel.Entity
import fleet.kernel.EntityType
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.withEntities
import fleet.navigation.common.api.ViewLocation
import fleet.navigation.common.api.ViewTypeId
import fleet.plugins.jcef.frontend.Browser
import fleet.plugins.jcef.frontend.BrowserId
import fleet.plugins.markdown.frontend.actions.markdownLanguageKey
import fleet.plugins.markdown.frontend.language.markdownLanguageId
import fleet.plugins.markdown.frontend.language.markdownMediaType
import fleet.util.singleOrNullOrThrow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import noria.ui.withModifier
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

val MarkdownSplitViewTypeId: ViewTypeId<MarkdownSplitViewLocation> = ViewTypeId("MarkdownSplitEditorView")

/**
 * True when any detected media type equals the markdown media type, so an empty detection result
 * gives false.
 */
fun FileAddress.isMarkdownFile(): Boolean = detectMediaType().any { it == markdownMediaType }

/**
 * Registers both workers before the view type they serve.
 */
fun ContributionScope.registerMarkdownSplitView() {
  registerUpdateWorker()
  registerEditorScrollWorker()
  registerMarkdownSplitViewType()
}

/**
 * Split-mode state used for ordinary opens; Open creates it with SplitRight as default when it
 * does not exist yet.
 */
internal val MarkdownSplitModeId: PreviewSplitModeStateId = PreviewSplitModeStateId("markdown")

/**
 * Split-mode state used when the view is opened as a preview; Open creates it with PreviewOnly as
 * default.
 */
internal val MarkdownPreviewSplitModeId: PreviewSplitModeStateId = PreviewSplitModeStateId("markdown-preview")

private fun ContributionScope.registerMarkdownSplitViewType() {
  // Returns null, leaving the file to other dispatchers, when there is no address, the target is a
  // directory or not markdown, or no EditorLocation can be built; otherwise the location gets a
  // fresh unique BrowserId and a null parent id.
  fileNavigationDispatcher(81) { fileNavigationParameters, fileNavigationData ->
    val address = fileNavigationParameters.fileAddress ?: return@fileNavigationDispatcher null
    if (address.isMarkdownFile() && !fileNavigationData.isDirectory) {
      EditorLocation.fromNavigationParameters(fileNavigationParameters)?.let {
        ViewLocation(MarkdownSplitViewTypeId, MarkdownSplitViewLocation(
          address,
          it,
          MarkdownPreviewId(BrowserId.unique(), null))
        )
      }
    }
    else {
      null
    }
  }
  viewType(MarkdownSplitViewTypeId, MarkdownSplitViewLocation.serializer()) {
    setIcon(IconKeys.FileTypes.markdown)
    recentNavigationKey { RecentNavigationKey.Address(it.address) }
    // A new history entry replaces the previous one when both point at the same place, or at
    // neighbouring places if the caller allows neighbour replacement.
    shouldReplaceHistoryEntry { prev, next, replaceNeighbourEntry ->
      areSamePlaces(prev.editorLocation, next.editorLocation)
      || replaceNeighbourEntry && areNeighbourPlaces(prev.editorLocation, next.editorLocation)
    }
    Open { _, location ->
      val editorLocation = (location.editorLocation
                            ?: location.navigationParameters?.let { EditorLocation.fromNavigationParameters(it) })
                           ?: return@Open null
      val editorView = navigate(editorViewTypeId, editorLocation, ShowOpts(false, false, window = lastFocusedWindow()))
                       ?: return@Open null
      // Null when the editor view's user entity is not an editor layout, in which case the
      // settings change and tab relation below are skipped.
      val editor = editorView.userEntity as? EditorLayoutEntity
      // Both states are fetched or created in one change so the renderer can read either mode
      // without creating state itself.
      val (splitModeState, splitModePreviewState) = change {
        (getOrCreatePreviewSplitModeState(MarkdownSplitModeId, PreviewSplitMode.SplitRight, defaultEnablePreview = true)
         to
           getOrCreatePreviewSplitModeState(MarkdownPreviewSplitModeId, PreviewSplitMode.PreviewOnly, defaultEnablePreview = true))
      }
      val splitView = change {
        MarkdownSplitViewEntity.new {
          it[MarkdownSplitViewEntity.address] = location.address
          it[MarkdownSplitViewEntity.editorView] = editorView
          // Stays null until the coroutine below attaches the browser; until then the renderer
          // appends an empty page.
          it[MarkdownSplitViewEntity.preview] = null
        }.also { splitViewEntity ->
          if (editor != null) {
            // the embedded editor does not show file status and lock indicators
            editor[EditorLayoutEntity.editorSettings] = editor.editorSettings
              .assoc(EditorSettingsKey(EditorRenderingSettingsKeys.showFileStatus), false)
              .assoc(EditorSettingsKey(EditorRenderingSettingsKeys.showFileIsLocked), false)
            // Keyed by the editor layout, so repeated opens update the same relation and make this
            // split view the editor's owner.
            EditorTabRelationEntity.upsert(EditorTabRelationEntity.editorLayout, editor) {
              it[EditorTabRelationEntity.ownerEntity] = splitViewEntity
            }
          }
        }
      }

      // the preview is created asynchronously and attached to the split view once ready
      contributorScope.launch {
        withEntities(splitView) {
          // Reuses the location's browser id, so the preview keeps the id recorded in the view's
          // current location.
          val markdownPreview = contributorScope.createMarkdownPreview(location.previewId, location.address)
          change {
            splitView[MarkdownSplitViewEntity.preview] = markdownPreview
          }
        }
      }

      View(splitView) {
        navigationSupport {
          // Only navigation to this split view's own file is handled; other addresses return null.
          if (it.address == splitView.address)
            it.editorLocation?.let { editorLocation ->
              Navigation {
                editorView.navigatorFactory.f(editorLocation)?.navigate(this)
              }
            }
          else null
        }
        actionContext {
          editorView.actionContextBuilder?.invoke(this)
        }
        currentLocation {
          // Built from the editor's live state and keeps the original previewId, so the current
          // location names the same preview browser.
          MarkdownSplitViewLocation(splitView.address,
                                    editorView.stateGetter(),
                                    location.previewId)
        }
        persistentLocation {
          // Yields no persistent location when the editor has none; a restored view always gets a
          // fresh browser id rather than the stored one.
          editorView.persistentStateGetter()?.let {
            MarkdownSplitViewLocation(splitView.address,
                                      it,
                                      MarkdownPreviewId(BrowserId.unique(), null))
          }
        }
        closingPolicy {
          // The editor's closing policy is resolved once and both callbacks delegate to it.
          val closingPolicy = editorView.closingPolicyDescriptor.provider()
          canBeAutomaticallyClosed { closingPolicy.canBeAutomaticallyClosed() }
          onClose { closingPolicy.closeFn() }
        }
        statusBar {
          renderer {
            viewStatusBarView(editorView)
          }
        }
        header {
          setDisplayName(editorView.displayName())
          setIcon(editorView.icon())
          renderer { viewHeaderState, isPreviewView, _ ->
            viewHeaderView(editorView, viewHeaderState, isPreviewView)
          }
        }
        Renderer {
          // Renders nothing when the split view's editor view has no layout.
          editorLayouts(splitView.editorView).singleOrNullOrThrow()?.let { editorLayout ->
            withModifier(Modifier.overrideFocusData { put(markdownLanguageKey, markdownLanguageId) }) {
              markdownSplitView(
                splitView = splitView,
                options = it,
                editorLayout = editorLayout,
                splitModeState = splitModeState,
                splitModePreviewState = splitModePreviewState,
              )
            }
          }
        }
      }
    }
  }
}

/**
 * Every construction shown here passes null as parentId.
 */
@Serializable
data class MarkdownPreviewId(val browserId: BrowserId, val parentId: String?)

@Serializable
data class MarkdownSplitViewLocation(val address: FileAddress, val editorLocation: EditorLocation?, val previewId: MarkdownPreviewId,
                                     val navigationParameters: FileNavigationParameters? = null)

/**
 * Links a file address, the embedded editor view and the optional preview browser.
 */
class MarkdownSplitViewEntity : Entity() {
  val address by MarkdownSplitViewEntity.address
  val editorView by MarkdownSplitViewEntity.editorView
  val preview by MarkdownSplitViewEntity.preview

  companion object : EntityType<MarkdownSplitViewEntity>(::MarkdownSplitViewEntity) {
    val address = Attribute<FileAddress>()
    val editorView = Attribute<ViewEntity<EditorLocation>>()
    val preview = Attribute<Browser?>()
  }
}

/**
 * Parses the current document with default commonmark settings and renders HTML, e.g. "# Hi"
 * becomes "<h1>Hi</h1>\n".
 */
private fun renderMarkdown(address: FileAddress) = HtmlRenderer.builder().build().render(Parser.builder().build().parse(address.document()))

/**
 * Wraps freshly rendered HTML in a Browser under the id's browserId.
 */
fun CoroutineScope.createMarkdownPreview(id: MarkdownPreviewId, address: FileAddress) = Browser(id.browserId, renderMarkdown(address))

/**
 * Picks the preview state when opened as a preview, else the normal one; in PreviewOnly mode only
 * the page is returned, otherwise the source plus a newline precede it, e.g. "# Hi" with page
 * "<h1>Hi</h1>\n" gives "# Hi\n<h1>Hi</h1>\n".
 */
fun markdownSplitView(splitView: MarkdownSplitViewEntity, options: ShowOpts, editorLayout: EditorLayoutEntity,
                      splitModeState: PreviewSplitModeState, splitModePreviewState: PreviewSplitModeState) =
  (if ((if (options.preview) splitModePreviewState else splitModeState).mode == PreviewSplitMode.PreviewOnly) ""
   else editorLayout.location.address.document() + "\n") + splitView.preview?.page.orEmpty()

internal fun ContributionScope.registerUpdateWorker() = worker {
  // Overwrites every attached preview's page with a fresh render; split views whose preview is
  // still null are skipped by the safe call.
  MarkdownSplitViewEntity.all.forEach { it.preview?.page = renderMarkdown(it.address) }
}

internal fun ContributionScope.registerEditorScrollWorker() {}
