// Stand-in for the host IDE's file address.
package fleet.api

import kotlinx.serialization.Serializable

@Serializable
data class FileAddress(val path: String)
