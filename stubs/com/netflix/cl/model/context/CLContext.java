// Stand-in for the CL library's context base: a context is added to the logger and sent with
// the events that follow it.
package com.netflix.cl.model.context;

import com.netflix.cl.model.Data;

public abstract class CLContext extends Data {
}
