package app.drm.msl

import com.netflix.mediaclient.service.Agent

/** The platform's MSL agent, through which the account side reaches the servers. */
interface DataAgent : Agent
