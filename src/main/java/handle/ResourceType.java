package handle;

/** What a resource handle's keys are used for. */
public enum ResourceType {
    DEFAULT
}
