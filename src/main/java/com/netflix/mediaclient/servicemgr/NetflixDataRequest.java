package com.netflix.mediaclient.servicemgr;

/**
 * A request of the SDK's own services, sent over plain HTTPS or MSL.
 */
public interface NetflixDataRequest {
}
