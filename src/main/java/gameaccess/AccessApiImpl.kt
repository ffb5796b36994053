package gameaccess

/** The game's access API: where its player access comes from. */
class AccessApiImpl(val playerAccessSource: PlayerAccess)
