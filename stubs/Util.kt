// Stand-in for the host IDE's collection helpers.
package fleet.util

fun <T> List<T>.singleOrNullOrThrow() = if (size > 1) error("more than one") else firstOrNull()
