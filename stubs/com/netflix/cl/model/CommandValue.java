// Stand-in for the CL library's command names: what a selection or request asks the app to do.
package com.netflix.cl.model;

public enum CommandValue {
    GameInstallCommand, GameLaunchCommand, HideCommand, LearnMoreCommand, PlayGameCommand, ResumeGameCommand,
    ShowCommand, ViewAccountMenuCommand
}
