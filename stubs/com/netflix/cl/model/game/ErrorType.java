// Stand-in for the CL library's areas an error of game play belongs to.
package com.netflix.cl.model.game;

public enum ErrorType {
    config, drm, identity, internalServer, netflixAccessButtonApi, network, notification, profile
}
