package session.actions;

import app.msl.MslClientBase;

import model.ActionDescriptor;

/**
 * Base for actions that have a fixed {@link #getTypeCode() type code}
 * and run against an {@link MslClientBase} {@link #context}.
 */
public abstract class TypedAction implements Action {

    /**
     * The {@link ActionDescriptor#getType() type} of the descriptor
     * provided must match {@link #getTypeCode() this} type.
     */
    public TypedAction(ActionDescriptor descriptor, MslClientBase closure) {
        // get type code from derivative implementation and check for match with descriptor
        if (descriptor.getType() != getTypeCode()) {
            throw new IllegalArgumentException(typeMismatchPrefix + getTypeCode()
                    + typeMismatchSuffix + descriptor.getType()
            );
        }
        descriptor.getAction().name();
        descriptor.getAction().getCode();
        context = closure;
    }

    public static void initStrings(boolean resetFlag) {
        if (resetFlag) {
            TypedAction.initStrings(false);
        }
        TypedAction.typeMismatchPrefix = LogoutAction.decryptString("");
        TypedAction.typeMismatchSuffix = LogoutAction.decryptString("");
    }

    public abstract int getTypeCode();

    static String typeMismatchSuffix;
    public final MslClientBase context;

    static {
        TypedAction.initStrings(false);
    }

    static String typeMismatchPrefix;
}
