/*
 * Asks ContentAdvisoryProvider for a rating icon and an advisory icon for every AdvisoryBoard
 * value, then checks which boards get which drawable resource. The rating helper builds a
 * ContentAdvisory with only the board and three string slots filled, so each lookup depends only
 * on the board and the value. The application context loads the drawables so that their colours
 * can be compared.
 */
package com.netflix.mediaclient.ui.gdp

import android.graphics.drawable.ColorDrawable
import com.netflix.mediaclient.ui.gdp.viewmodel.contentAdvisory.AdvisoryBoard
import com.netflix.mediaclient.ui.gdp.viewmodel.contentAdvisory.ContentAdvisory
import com.netflix.mediaclient.ui.gdp.viewmodel.contentAdvisory.ContentAdvisoryProvider
import com.netflix.nfgsdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Rating and advisory icons per board. The boards' rating names are hidden strings (""), so a rating
 * of "" is the one each board recognises; anything else has no icon.
 */
@RunWith(RobolectricTestRunner::class)
class ContentAdvisoryIconsTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Passes the same value to each of the three string arguments after the board, so whichever
     * one the provider reads, it sees that value. The nulls and the two 0f floats leave every
     * other field empty.
     */
    private fun rating(board: AdvisoryBoard?, value: String) = ContentAdvisory(
        null, null, null, null, null, null, board, value, value, value, null, null, null, 0f, 0f, null, null,
    )

    @Test
    fun eachBoardHasItsOwnRatingIcon() {
        // associateWith keeps every board as a key, so a board without an icon maps to null
        // instead of being dropped.
        val icons = AdvisoryBoard.values().associateWith { ContentAdvisoryProvider.getRatingIconResource(context, rating(it, "")) }
        assertEquals(R.drawable.ic_pegi_3, icons[AdvisoryBoard.PEGI])
        assertEquals(R.drawable.esrb_rating_e, icons[AdvisoryBoard.ESRB])
        assertEquals(R.drawable.ca_br_ratings_al, icons[AdvisoryBoard.BRAZIL])
        assertEquals(R.drawable.ca_br_ratings_l, icons[AdvisoryBoard.BR_PLAY])
        // GRAC and GRAC_19 resolve to one resource, which is why the distinct count below is taken
        // over a set.
        assertEquals(icons[AdvisoryBoard.GRAC], icons[AdvisoryBoard.GRAC_19])
        assertNull(icons[AdvisoryBoard.ZA])
        // filterNotNull drops boards such as ZA that got no icon before the distinct ids are
        // counted.
        val shown = icons.values.filterNotNull().toSet()
        assertEquals(14, shown.size)
        // The cast requires every shown resource to load as a ColorDrawable; fourteen distinct
        // colours mean no two ids share a colour.
        assertEquals(14, shown.map { (context.getDrawable(it) as ColorDrawable).color }.toSet().size)

        // A known board with any other value gets no icon, and a null board gets none even for the
        // recognised value.
        assertNull(ContentAdvisoryProvider.getRatingIconResource(context, rating(AdvisoryBoard.PEGI, "18")))
        assertNull(ContentAdvisoryProvider.getRatingIconResource(context, rating(null, "")))
    }

    @Test
    fun advisoryIconsOnlyForBoardsThatHaveThem() {
        val icons = AdvisoryBoard.values().associateWith { ContentAdvisoryProvider.getAdvisoryIconResource(context, it, "") }
        assertEquals(R.drawable.ic_pegi_violence, icons[AdvisoryBoard.PEGI])
        assertEquals(R.drawable.ca_nicam_advisory_sex, icons[AdvisoryBoard.NICAM])
        // filterValues keeps only boards with a non-null icon, which pins the exact set of three
        // boards; KMRB's resource itself is not checked.
        assertEquals(setOf(AdvisoryBoard.PEGI, AdvisoryBoard.NICAM, AdvisoryBoard.KMRB), icons.filterValues { it != null }.keys)
        // An advisory name other than the recognised one gives null, even for a board that has
        // advisory icons.
        assertNull(ContentAdvisoryProvider.getAdvisoryIconResource(context, AdvisoryBoard.PEGI, "violence"))
    }
}
