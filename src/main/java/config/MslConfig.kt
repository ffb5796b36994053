package config

/** The agent holding the network settings of the SDK's requests (see [MslClientSettings]). */
interface MslConfig
