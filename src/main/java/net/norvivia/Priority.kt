package net.norvivia

/** How soon a request is sent, lowest first. */
enum class Priority {
    LOW,
    NORMAL,
    HIGH,
}
