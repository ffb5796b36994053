// Stand-in for the CL library's areas an error of the mobile SDK belongs to.
package com.netflix.cl.model.game.mobile;

public enum ErrorType {
    identity
}
