package app.session

/** Told when the server activates or deactivates a subscription, by its name. */
sealed class ActionEvent(val label: String)

class ActivateEvent(label: String) : ActionEvent(label)

class DeactivateEvent(label: String, val reason: String) : ActionEvent(label)
