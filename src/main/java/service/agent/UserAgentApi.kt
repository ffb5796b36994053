package service.agent

import com.netflix.mediaclient.service.Agent

/** The device-side user agent the platform starts: device details and the account's stored configuration. */
interface UserAgentApi : Agent
