package com.netflix.mediaclient.service.user

/**
 * Which login configuration a sign-in request asks the server to apply.
 */
enum class LoginConfig(val key: String) {
    DEFAULT("default"),
}
