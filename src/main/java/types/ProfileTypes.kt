/*
 * Schema type handles for ProfileSuccess and ProfileError, each made once through typeOf.
 */
package types

import schema.typeOf

class ProfileSuccessType {
    companion object {
        val type = typeOf("ProfileSuccess")
    }
}

class ProfileErrorType {
    companion object {
        val type = typeOf("ProfileError")
    }
}
