package app.message

/** The user a message is sent for. */
interface UserEntity
