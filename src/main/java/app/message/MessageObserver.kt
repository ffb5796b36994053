package app.message

/** Told of the messages of an exchange as they are built. */
interface MessageObserver
