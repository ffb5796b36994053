package model;

import response.EntityAuthData;

/**
 * A server-sent action in a reply header: its type code says what the client is to do.
 */
public final class ActionDescriptor extends Entity {
    /** The actions the client knows, by type code. */
    public enum ActionType {
        LOGOUT(106030), REPORT_STATE(204055), SHUTDOWN(106046), UNKNOWN(0);

        private final int code;

        ActionType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public String identity;
    public final int code;
    public long counter;
    public Object value;
    public String payload;
    public Number issuedAt;
    public EntityAuthData entityAuth;

    public ActionDescriptor(int code) {
        this.code = code;
    }

    public int getType() {
        return code;
    }

    public ActionType getAction() {
        for (ActionType type : ActionType.values()) {
            if (type.getCode() == code) return type;
        }
        return ActionType.UNKNOWN;
    }
}
