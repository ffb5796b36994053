package provision;

/** Which of the DRM sessions a request is made in. */
public enum DrmSessionMode {
    primary, secondary
}
