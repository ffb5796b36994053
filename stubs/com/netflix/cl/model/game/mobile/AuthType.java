// Stand-in for the CL library's sign-in kinds.
package com.netflix.cl.model.game.mobile;

public enum AuthType {
    password, sso
}
