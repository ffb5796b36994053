package types

/** Which menu the account gets. */
enum class MenuType { OFFLINE_MENU, ONLINE_MENU }
