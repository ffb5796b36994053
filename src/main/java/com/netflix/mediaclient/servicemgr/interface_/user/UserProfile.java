/*
 * Holds one profile's identity and settings, fixed in the constructor, while the gamer profile id
 * and gamer access token stay writable so they can be filled in or replaced after the profile
 * exists. UserAgentImpl writes a renewed access token here and then saves the profile. toString
 * leaves out the avatar, language, handle and access token.
 */
package com.netflix.mediaclient.servicemgr.interface_.user;

/**
 * One profile of the signed-in account, with the gamer identity the platform gave it.
 */
public class UserProfile {
    private final String profileGuid;
    private final String profileName;
    private final String avatarUrl;
    private final String primaryLanguage;
    /**
     * Whether selecting this profile needs a PIN.
     */
    private final boolean profilePinLocked;
    private final String fullHandle;
    private final HandleConfiguration handleConfiguration;
    /**
     * Writable, unlike the fields above.
     */
    private String gamerProfileId;
    /**
     * Replaced on token renewal; left out of toString, so logging a profile does not print it.
     */
    private String gamerAccessToken;

    public UserProfile(String profileGuid, String profileName, String avatarUrl, String primaryLanguage,
                       boolean profilePinLocked, String fullHandle, HandleConfiguration handleConfiguration,
                       String gamerProfileId, String gamerAccessToken) {
        this.profileGuid = profileGuid;
        this.profileName = profileName;
        this.avatarUrl = avatarUrl;
        this.primaryLanguage = primaryLanguage;
        this.profilePinLocked = profilePinLocked;
        this.fullHandle = fullHandle;
        this.handleConfiguration = handleConfiguration;
        this.gamerProfileId = gamerProfileId;
        this.gamerAccessToken = gamerAccessToken;
    }

    public String getProfileGuid() { return profileGuid; }
    public String getProfileName() { return profileName; }
    public String getAvatarUrl() { return avatarUrl; }
    public String getPrimaryLanguage() { return primaryLanguage; }
    public boolean isProfilePinLocked() { return profilePinLocked; }
    public String getFullHandle() { return fullHandle; }
    public HandleConfiguration getHandleConfiguration() { return handleConfiguration; }
    public String getGamerProfileId() { return gamerProfileId; }
    public void setGamerProfileId(String gamerProfileId) { this.gamerProfileId = gamerProfileId; }
    public String getGamerAccessToken() { return gamerAccessToken; }
    public void setGamerAccessToken(String gamerAccessToken) { this.gamerAccessToken = gamerAccessToken; }

    @Override
    public String toString() {
        return "UserProfile(profileGuid=" + profileGuid + ", profileName=" + profileName
                + ", pinLocked=" + profilePinLocked + ", gamerProfileId=" + gamerProfileId + ")";
    }

    /** Whether the profile still has to choose a game handle. */
    public static class HandleConfiguration {
        private final boolean handleRequired;

        public HandleConfiguration(boolean handleRequired) {
            this.handleRequired = handleRequired;
        }

        public boolean isHandleRequired() { return handleRequired; }
    }
}
