/*
 * Holds two shared key states of the default key type, built from a decoded string, one in primary
 * mode and one in secondary mode.
 */
package app.drm.msl;

import app.msl.ClientBuilder;
import keys.KeyState;
import keys.KeyType;
import keys.MslKeyMode;

public abstract class MslAuthConstants {

    public static final KeyState primaryKeyParams = new KeyState(KeyType.DEFAULT, ClientBuilder.decrypt(""), MslKeyMode.PRIMARY);
    public static final KeyState secondaryKeyParams = new KeyState(KeyType.DEFAULT, ClientBuilder.decrypt(""), MslKeyMode.SECONDARY);
}
