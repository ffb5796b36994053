package app.callback;

/**
 * Told how one upload of a stored event file ended, by the file's key.
 */
public interface ResultCallback {
    void onSuccess(String key);

    void onFailure(String key);
}
