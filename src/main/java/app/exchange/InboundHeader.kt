package app.exchange

/** The header of a message received from the server. */
interface InboundHeader
