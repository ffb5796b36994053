package subscription

/** The parameters of a subscription [app.action.Action]; implementations compare by content. */
interface Payload
