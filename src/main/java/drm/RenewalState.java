package drm;

/**
 * The state of the DRM renewal: nothing scheduled yet, waiting, or renewed.
 */
public enum RenewalState {
    initial, pending, renewed
}
