// Stand-in for the CL library's profile-selection command session.
package com.netflix.cl.model.event.session.command;

import com.netflix.cl.model.event.session.Session;

public class SelectProfileCommand extends Session {

    public SelectProfileCommand() {
        addContextType("SelectProfileCommand");
    }
}
