package app.events.upload

/**
 * Smallest form (written by issue4 for the message-security agent's lookup): the telemetry upload
 * agent, which issue7 writes in full.
 */
abstract class ManagerCompanion
