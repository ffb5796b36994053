package app.state

/** The state a request keeps across an exchange. */
interface RequestState
