package app.msl;

/** The time a client reads. */
public interface Clock {
    long currentTimeMillis();
}
