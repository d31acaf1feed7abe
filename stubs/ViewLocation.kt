// Stand-in for the host IDE's view locations.
package fleet.navigation.common.api

data class ViewTypeId<T>(val name: String)

data class ViewLocation<T>(val typeId: ViewTypeId<T>, val location: T)
