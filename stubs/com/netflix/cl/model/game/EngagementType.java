// Stand-in for the CL library's engagement type of the game.EngagementState context.
package com.netflix.cl.model.game;

public enum EngagementType {
    active
}
