package com.netflix.mediaclient.ui.epoxy_models.api

import android.view.View
import com.airbnb.epoxy.EpoxyHolder
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** An Epoxy holder whose views are looked up by id through [bindRequiredView]. */
abstract class KotlinEpoxyHolder : EpoxyHolder() {
    lateinit var itemView: View
        private set
    internal val views = HashMap<Int, View>()

    override fun bindView(itemView: View) {
        this.itemView = itemView
        views.clear()
    }
}

/** The view with [id] in the holder's item view; it must be there. [cache] keeps it once found. */
fun <V : View> KotlinEpoxyHolder.bindRequiredView(id: Int, cache: Boolean): ReadOnlyProperty<KotlinEpoxyHolder, V> =
    object : ReadOnlyProperty<KotlinEpoxyHolder, V> {
        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: KotlinEpoxyHolder, property: KProperty<*>): V {
            val view = thisRef.views[id] ?: thisRef.itemView.findViewById<View>(id)
                ?: throw IllegalStateException("View ID $id for '${property.name}' not found.")
            if (cache) thisRef.views[id] = view
            return view as V
        }
    }
