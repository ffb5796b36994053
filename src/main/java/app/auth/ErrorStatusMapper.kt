/*
 * Turns three kinds of failure the server reports, a status key string, an error category and an
 * auth code, into an ErrorStatus. Each mapper picks a status code, falls back to a default code
 * where its input matches nothing, then copies a non-null message and sets hasMessage. The strings
 * the two string mappers compare against live in the companion and are filled by initStrings,
 * which the companion's init block runs when the class is initialized.
 */
package app.auth

import com.netflix.mediaclient.StatusCode
import app.status.ErrorStatus
import p5.ErrorExtensions
import u5.ErrorCategory

abstract class ErrorStatusMapper {
    companion object {
        @JvmStatic
        fun fromStatusKey(key: String, message: String?): ErrorStatus {
            // Branches are tried in order, so if two keys hold the same text the earlier branch
            // wins, and a key matching none of them maps to H0.
            val status: ErrorStatus =
                when (key) {
                    KEY_E -> {
                        ErrorStatus(StatusCode.E0)
                    }
                    KEY_G -> {
                        ErrorStatus(StatusCode.G0)
                    }
                    KEY_K -> {
                        ErrorStatus(StatusCode.K0)
                    }
                    KEY_F -> {
                        ErrorStatus(StatusCode.F0)
                    }
                    KEY_J -> {
                        ErrorStatus(StatusCode.J0)
                    }
                    else -> {
                        ErrorStatus(StatusCode.H0)
                    }
                }

            // With a null message, the status keeps the message and hasMessage that its
            // constructor gave it.
            if (message != null) {
                status.message = message
                status.hasMessage = true
            }

            return status
        }

        @JvmStatic
        fun fromErrorCategory(category: ErrorCategory, extensions: ErrorExtensions?): ErrorStatus {
            // Maps by the enum's ordinal, not its name, so reordering or inserting ErrorCategory
            // constants silently changes the codes. For example, ordinals 3, 12 and 15 all land on
            // i1, and any ordinal above 15 throws NoWhenBranchMatchedException.
            val status = when (category.ordinal) {
                0 -> {
                    ErrorStatus(StatusCode.A)
                }

                1 -> {
                    ErrorStatus(StatusCode.B)
                }

                2 -> {
                    ErrorStatus(StatusCode.C)
                }

                3, 12, 15 -> {
                    ErrorStatus(StatusCode.i1)
                }

                4 -> {
                    ErrorStatus(StatusCode.D)
                }

                5 -> {
                    ErrorStatus(StatusCode.E)
                }

                6 -> {
                    ErrorStatus(StatusCode.F)
                }

                7 -> {
                    ErrorStatus(StatusCode.G)
                }

                8 -> {
                    ErrorStatus(StatusCode.H)
                }

                9 -> {
                    ErrorStatus(StatusCode.I)
                }

                10 -> {
                    ErrorStatus(StatusCode.M0)
                }

                11 -> {
                    ErrorStatus(StatusCode.J)
                }

                13 -> {
                    ErrorStatus(StatusCode.k)
                }

                14 -> {
                    ErrorStatus(StatusCode.l)
                }

                else -> throw NoWhenBranchMatchedException()
            }

            // The message is taken only when both the extensions and their message are non-null.
            if (extensions != null) {
                val message = extensions.message()
                if (message != null) {
                    status.message = message
                    status.hasMessage = true
                }
            }

            return status
        }

        @JvmStatic
        fun fromAuthCode(code: String?, message: String?): ErrorStatus {
            // code is nullable while every key is not, so a null code never matches and maps to
            // D0, the same as any unknown code.
            val status = when (code) {
                AUTH_KEY_A -> {
                    ErrorStatus(StatusCode.A0)
                }

                AUTH_KEY_B -> {
                    ErrorStatus(StatusCode.B0)
                }

                AUTH_KEY_C -> {
                    ErrorStatus(StatusCode.C0)
                }

                else -> {
                    ErrorStatus(StatusCode.D0)
                }
            }

            if (message != null) {
                status.message = message
                status.hasMessage = true
            }

            return status
        }

        /**
         * These are filled by initStrings. They are declared before the init block, so their empty
         * initializers run first and do not overwrite the values initStrings sets, since Kotlin
         * runs initializers and init blocks in textual order.
         */
        private var AUTH_KEY_A: String = ""
        private var AUTH_KEY_B: String = ""
        private var AUTH_KEY_C: String = ""
        private var KEY_E: String = ""
        private var KEY_F: String = ""
        private var KEY_G: String = ""
        private var KEY_J: String = ""
        private var KEY_K: String = ""

        var NULL_ERROR_CATEGORY_MESSAGE: String = ""
        var NULL_STATUS_KEY_MESSAGE: String = ""

        init {
            initStrings(false)
        }

        @JvmStatic
        fun initStrings(isReflection: Boolean) {
            if (isReflection) initStrings(false)
            AUTH_KEY_A = TokenRepository.decodeString("")
            AUTH_KEY_B = TokenRepository.decodeString("")
            AUTH_KEY_C = TokenRepository.decodeString("")
            KEY_E = TokenRepository.decodeString("")
            KEY_F = TokenRepository.decodeString("")
            KEY_G = TokenRepository.decodeString("")
            KEY_J = TokenRepository.decodeString("")
            KEY_K = TokenRepository.decodeString("")
            NULL_ERROR_CATEGORY_MESSAGE = TokenRepository.decodeString("")
            NULL_STATUS_KEY_MESSAGE = TokenRepository.decodeString("")
        }
    }
}
