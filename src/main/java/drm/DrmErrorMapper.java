package drm;

/**
 * Takes the DRM errors of the sessions (the DRM error reporter).
 */
public interface DrmErrorMapper {
}
