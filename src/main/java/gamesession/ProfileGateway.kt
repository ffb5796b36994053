package gamesession

import com.netflix.mediaclient.service.Agent

/** The agent that knows the game-play session of the current profile ([app.gamesession.ProfileAgent]). */
interface ProfileGateway : Agent
