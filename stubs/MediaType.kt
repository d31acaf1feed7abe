// Stand-in for the host IDE's media types, from mime.types.
package fleet.common.language

import fleet.api.FileAddress
import java.nio.file.*

fun FileAddress.detectMediaType() = listOfNotNull(Files.probeContentType(Path.of(path)))
