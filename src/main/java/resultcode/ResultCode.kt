package resultcode

/**
 * The outcome of a handle request. The handle screen reads the constants by their order: 0 ok; 1, 3, 4 the
 * handle cannot be had; 2 no network; 5 the handle breaks the rules; 6, 7 failures of unknown cause.
 */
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
