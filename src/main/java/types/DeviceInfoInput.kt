/*
 * Carries the optional device fields of the state query's input and lists them by field name.
 */
package types

import com.apollographql.apollo3.api.Optional

/** The device details sent with the user agent's state query. */
data class DeviceInfoInput(
    val densityDpi: Optional<Int?>,
    val manufacturer: Optional<String?>,
    val model: Optional<String?>,
    val sdkInt: Optional<Int?>,
    val hardware: Optional<String?>,
    val platformBuild: Optional<String?>,
    val formFactor: Optional<String?>,
    val deviceId: Optional<String?>,
) {
    /**
     * The values stay Optional wrappers, not unwrapped, so an absent field and a field present as
     * null remain distinct.
     */
    fun toMap(): Map<String, Any?> = mapOf(
        "densityDpi" to densityDpi, "manufacturer" to manufacturer, "model" to model, "sdkInt" to sdkInt,
        "hardware" to hardware, "platformBuild" to platformBuild, "formFactor" to formFactor, "deviceId" to deviceId,
    )
}
