package http

import app.msl.MslExchange

/** Runs an exchange prepared by the message-security client and gives its answer. */
interface RequestExecutor {
    fun execute(exchange: MslExchange): HttpResult
}
