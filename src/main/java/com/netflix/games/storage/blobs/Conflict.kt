package com.netflix.games.storage.blobs

/**
 * A conflict found when writing a player blob: the stored copy differs from the one the write was based on.
 */
class Conflict
