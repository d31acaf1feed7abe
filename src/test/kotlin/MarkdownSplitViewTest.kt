/*
 * The tests drive example.main end to end by feeding commands on System.in, capturing System.out
 * and comparing the printed views. Some checks also read the entity lists, which fill up across
 * runs, so they look at the last entry.
 */
package fleet.plugins.markdown.frontend.preview

import example.main
import fleet.api.FileAddress
import fleet.frontend.editor.EditorTabRelationEntity
import fleet.frontend.navigation.locate
import java.io.*
import kotlin.io.path.createTempDirectory
import kotlin.test.*

class MarkdownSplitViewTest {
  private val dir = createTempDirectory().toFile()
  private val md = File(dir, "a.md").apply { writeText("# A\n\ntext") }

  // With empty input, main prints the view once and stops at end of input.
  private fun run(file: File, input: String = "") = ByteArrayOutputStream().also {
    System.setIn(input.byteInputStream())
    System.setOut(PrintStream(it))
    main(arrayOf(file.path))
  }.toString()

  @Test
  fun markdownFiles() {
    assertEquals(listOf(true, false), listOf("a.md", "a.txt").map { FileAddress(it).isMarkdownFile() })
  }

  @Test
  fun markdownOpensAsSplitViewOthersInTheEditor() {
    assertEquals("[text] b.txt\nplain\nline 1 saved unlocked\n", run(File(dir, "b.txt").apply { writeText("plain") }))
    // A directory whose name ends in .md must not locate to the split view.
    assertTrue(locate(FileAddress(File(dir, "d.md").apply { mkdir() }.path)).location !is MarkdownSplitViewLocation)
  }

  @Test
  fun splitViewShowsTheEditorWithThePreviewOrThePreviewAloneAsPreviewTab() {
    // The header is followed by a focus-data line; the preview is the HTML of "# A\n\ntext", a
    // blank line, then the status.
    val (header, preview) = "[text] a.md\n{language=markdown}\n" to "<h1>A</h1>\n<p>text</p>\n\nline 1\n"
    // The first print shows the source and the preview; after "tab" the second shows the preview
    // only.
    assertEquals("$header# A\n\ntext\n$preview$header$preview", run(md, "tab"))
    assertTrue(EditorTabRelationEntity.all.last()[EditorTabRelationEntity.ownerEntity] is MarkdownSplitViewEntity)
  }

  @Test
  fun typingRendersThePreviewAgain() {
    // Text appended with "type" must show up in the next preview.
    assertTrue("<em>new</em>" in run(md, "type *new*"))
  }

  @Test
  fun locationsHaveTheirOwnPreviewIds() {
    // Of the lines from "where" that mention Markdown, only the first, the current location, holds
    // the preview id.
    assertEquals(listOf(true, false), run(md, "where").lines().filter { "Markdown" in it }
      .map { "${MarkdownSplitViewEntity.all.last().preview?.id}" in it })
  }

  @Test
  fun onlyUnmodifiedViewsCloseAutomatically() {
    // The untouched file reports true, but after "type x" the document differs from disk and it
    // reports false.
    assertEquals(listOf(true, false), listOf("close", "type x\nclose").map { "automatically: true" in run(md, it) })
  }
}
