package resultcode

/** The outcome of a handle request. */
enum class ResultCode {
    Ok,
    HandleTaken,
    NetworkError,
    HandleProfane,
    HandleReserved,
    ValidationError,
    UnknownError,
    ServerError,
}
