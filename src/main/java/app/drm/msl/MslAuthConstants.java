package app.drm.msl;

import keys.KeyState;
import keys.KeyType;
import keys.MslKeyMode;

public abstract class MslAuthConstants {

    public static final KeyState primaryKeyParams = new KeyState(KeyType.DEFAULT, StringDecryptor.decrypt(""), MslKeyMode.PRIMARY);
    public static final KeyState secondaryKeyParams = new KeyState(KeyType.DEFAULT, StringDecryptor.decrypt(""), MslKeyMode.SECONDARY);
}
