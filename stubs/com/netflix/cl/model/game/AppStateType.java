// Stand-in for the CL library's app states of a game session.
package com.netflix.cl.model.game;

public enum AppStateType {
    backgrounded, foregrounded, none
}
