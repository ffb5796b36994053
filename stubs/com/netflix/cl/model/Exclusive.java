// Stand-in for the CL library's marker of an exclusive context: the logger keeps at most one
// context of each such class.
package com.netflix.cl.model;

public interface Exclusive {
}
