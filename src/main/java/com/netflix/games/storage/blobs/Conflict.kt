package com.netflix.games.storage.blobs

/**
 * Marks a player blob write that met a newer blob on the server.
 */
class Conflict
