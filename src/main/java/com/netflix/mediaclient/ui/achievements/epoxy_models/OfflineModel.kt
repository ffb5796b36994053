package com.netflix.mediaclient.ui.achievements.epoxy_models

import android.view.View
import com.airbnb.epoxy.EpoxyModel
import com.netflix.nfgsdk.R

/** The offline notice at the top of the achievements list. */
abstract class OfflineModel : EpoxyModel<View>() {
    override fun getDefaultLayout(): Int = R.layout.achievement_offline
}

/** The builder of [OfflineModel] (the Epoxy model the adapter builds). */
interface OfflineModelBuilder {
    fun id(id: CharSequence?): OfflineModelBuilder
}

class OfflineModel_ : OfflineModel(), OfflineModelBuilder {
    override fun id(id: CharSequence?): OfflineModel_ = apply { super.id(id) }
}
