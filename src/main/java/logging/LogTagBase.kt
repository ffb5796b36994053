package logging

/** Holds a log tag for the class that extends it (or its companion). */
open class LogTagBase(val logTag: String)
