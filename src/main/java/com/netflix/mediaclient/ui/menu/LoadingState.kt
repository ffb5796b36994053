package com.netflix.mediaclient.ui.menu

/** Loading progress of a menu page or section (menu and discovery landing). */
enum class LoadingState { INITIAL, LOADING, IDLE, ERROR }
