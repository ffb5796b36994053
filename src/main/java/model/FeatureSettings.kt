package model

import types.FeatureType

/** The features the server turned on or off for the account. */
class FeatureSettings(private val features: List<FeatureSetting>?) {
    fun features(): List<FeatureSetting>? = features
}

class FeatureSetting(private val type: FeatureType?, private val enabled: Boolean?) {
    fun type(): FeatureType? = type

    fun isEnabled(): Boolean? = enabled
}
