// Stand-in for the CL library's screen/view names: the views the SDK's screens and events name.
package com.netflix.cl.model;

public enum AppView {
    accountSettings, achievementsList, boxArt, communityGuideline, createPublicHandle, editPublicHandle,
    errorDialog, gameDetails, gameInstallButton, gameLaunchButton, gameNetflixAccessButton, help,
    learnMoreButton, login, netflixGameMenu, nmLanding, playGameButton, playGameButtonMinimized,
    privacyPolicy, profilesGate, publicHandleEdModal, resumeGameButton, resumeGameButtonMinimized, webView
}
