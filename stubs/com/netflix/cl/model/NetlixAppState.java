// Stand-in for the CL library's app-state value of SampleEventArgs (name spelled as its caller spells it).
package com.netflix.cl.model;

public enum NetlixAppState {
}
