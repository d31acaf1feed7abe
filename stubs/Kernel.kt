// Stand-in for the host IDE's kernel: entities in memory.
package fleet.kernel

import kotlin.reflect.KProperty

class Attribute<V> {
  operator fun getValue(entity: Entity, property: KProperty<*>) = entity[this]
}

open class Entity {
  private val values = HashMap<Attribute<*>, Any?>()
  operator fun <V> get(attribute: Attribute<V>) = values[attribute] as V
  operator fun <V> set(attribute: Attribute<V>, value: V) { values[attribute] = value }
}

open class EntityType<E : Entity>(private val create: () -> E) {
  val all = ArrayList<E>()
  fun new(init: (E) -> Unit) = create().also(init).also(all::add)
  fun <V> upsert(key: Attribute<V>, value: V, init: (E) -> Unit) = (all.find { it[key] == value } ?: new { it[key] = value }).also(init)
}

val workers = ArrayList<() -> Unit>()

fun <T> change(body: () -> T) = body().also { workers.forEach { it() } }

inline fun <T> withEntities(vararg entities: Entity, body: () -> T) = body()
