package environment

/** The tag naming the app in the shared store's records when it has no device-id token of its own. */
object PackageTagHolder {
    @JvmStatic
    var packageTag: String = ""
}
