package localization

import android.content.res.Configuration
import java.util.Locale

/** Puts the user's locale (when known) into a configuration for the SDK's screens. */
object LocaleConfigurator {
  fun applyLocale(configuration: Configuration, locale: Locale?): Configuration {
    if (locale != null) configuration.setLocale(locale)
    return configuration
  }
}
