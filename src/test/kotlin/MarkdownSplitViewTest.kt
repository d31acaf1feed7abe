package fleet.plugins.markdown.frontend.preview

import example.main
import fleet.api.FileAddress
import fleet.frontend.editor.EditorTabRelationEntity
import fleet.frontend.navigation.locate
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class MarkdownSplitViewTest {
  private val dir = createTempDirectory().toFile()
  private val md = File(dir, "a.md").apply { writeText("# A\n\ntext") }

  private fun run(file: File, input: String = ""): String {
    val out = ByteArrayOutputStream()
    System.setIn(input.byteInputStream())
    System.setOut(PrintStream(out))
    main(arrayOf(file.path))
    return out.toString()
  }

  @Test
  fun markdownFiles() {
    assertEquals(listOf(true, true, false), listOf("a.md", "a.markdown", "a.txt").map { FileAddress(it).isMarkdownFile() })
  }

  @Test
  fun markdownOpensAsSplitViewOthersInTheEditor() {
    assertTrue("<h1>A</h1>" in run(md))
    assertEquals("[text] b.txt\nplain\nline 1 saved unlocked\n", run(File(dir, "b.txt").apply { writeText("plain") }))
    assertTrue(locate(FileAddress(File(dir, "d.md").apply { mkdir() }.path)).location !is MarkdownSplitViewLocation)
  }

  @Test
  fun embeddedEditorShowsNoMarksAndBelongsToTheSplitViewWhichGetsItsPreview() {
    assertTrue(run(md).endsWith("\nline 1\n"))
    assertTrue(EditorTabRelationEntity.all.last()[EditorTabRelationEntity.ownerEntity] is MarkdownSplitViewEntity)
  }

  @Test
  fun splitViewShowsTheEditorWithThePreviewOrThePreviewAloneAsPreviewTab() {
    val view = "[text] a.md\n{language=markdown}\n# A  | <h1>A</h1>\n     | <p>text</p>\ntext | \nline 1\n"
    assertEquals("$view[text] a.md\n{language=markdown}\n<h1>A</h1>\n<p>text</p>\n\nline 1\n", run(md, "tab"))
  }
}
