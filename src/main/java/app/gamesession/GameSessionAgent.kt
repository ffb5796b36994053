package app.gamesession

import com.netflix.mediaclient.service.Agent

/** The agent of the game-play session ([ProfileAgent]). */
interface GameSessionAgent : Agent
