package com.netflix.mediaclient.ui.gdp.viewmodel.contentAdvisory

/** The rating board that rated a game; each has its own provider of icons ([ContentAdvisoryProvider]). */
enum class AdvisoryBoard {
    ZA, BRAZIL, KMRB, BBFC, KFCB, NICAM, NZ, PEGI, IARC, ESRB, ES, USK, ACB, GRAC, GRAC_18, GRAC_19, BR_PLAY
}
