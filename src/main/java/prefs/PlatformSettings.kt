package prefs

/** The platform's settings: [endpoint], the server the GraphQL requests are relayed to (null: the default). */
class PlatformSettings(val endpoint: String?)
