// Stand-in for the CL library's trace-status value of SampleEventArgs.
package com.netflix.cl.model;

public enum NetflixTraceStatus {
}
