// Stand-in for the host IDE's text editor.
package fleet.frontend.editor

import fleet.api.FileAddress
import fleet.frontend.navigation.*
import fleet.frontend.ui.editor.EditorSettingsKey
import fleet.kernel.*
import java.io.File

object EditorRenderingSettingsKeys {
  const val showFileStatus = "showFileStatus"
  const val showFileIsLocked = "showFileIsLocked"
}

data class EditorSettings(val values: Map<EditorSettingsKey, Boolean> = mapOf()) {
  fun assoc(key: EditorSettingsKey, value: Boolean) = EditorSettings(values + (key to value))
  fun mark(key: String, mark: String) = if (values[EditorSettingsKey(key)] == false) "" else " $mark"
}

val documents = HashMap<FileAddress, String>()

fun FileAddress.document() = documents.getOrPut(this) { File(path).readText() }

class EditorLayoutEntity : Entity() {
  val editorSettings by EditorLayoutEntity.editorSettings
  val location by EditorLayoutEntity.location

  companion object : EntityType<EditorLayoutEntity>(::EditorLayoutEntity) {
    val editorSettings = Attribute<EditorSettings>()
    val location = Attribute<EditorLocation>()
  }
}

class EditorTabRelationEntity : Entity() {
  companion object : EntityType<EditorTabRelationEntity>(::EditorTabRelationEntity) {
    val editorLayout = Attribute<EditorLayoutEntity>()
    val ownerEntity = Attribute<Entity>()
  }
}

fun editorLayouts(view: ViewEntity<*>) = listOfNotNull(view.userEntity as? EditorLayoutEntity)
