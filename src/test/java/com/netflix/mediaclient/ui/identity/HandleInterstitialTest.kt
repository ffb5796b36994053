/*
 * Shows InterstitialDialogFragment over a bare AppCompatActivity and steps through its ViewPager2
 * with the back, next and done buttons. The local click helper idles the main looper after each
 * click, so every assertion sees the page change already applied.
 */
package com.netflix.mediaclient.ui.identity

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.netflix.mediaclient.ui.identity.interstitial.InterstitialDialogFragment
import com.netflix.nfgsdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The handle's learn-more interstitial: three pages, next and back, the profile on its card, done closes it. */
@RunWith(RobolectricTestRunner::class)
class HandleInterstitialTest {
    @Test
    fun threePagesWithNextBackAndDone() {
        // The theme is set on the built activity before setup(), so the dialog's views inflate
        // with SdkTheme.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.SdkTheme) }.setup().get()
        val dialog = InterstitialDialogFragment.newInstance(null, "Ann")
        dialog.show(activity.supportFragmentManager, "learn_more")
        // show() commits the fragment asynchronously; idling the main looper adds it and inflates
        // its view before requireView().
        shadowOf(Looper.getMainLooper()).idle()
        val root = dialog.requireView()
        val pager = root.findViewById<ViewPager2>(R.id.interstitial_pager)
        fun visible(id: Int) = root.findViewById<View>(id).visibility == View.VISIBLE
        fun click(id: Int) = root.findViewById<View>(id).performClick().also { shadowOf(Looper.getMainLooper()).idle() }

        assertEquals(3, pager.adapter!!.itemCount)
        // On the first page only next is visible.
        assertEquals(listOf(false, true, false), listOf(visible(R.id.back_button), visible(R.id.next_button), visible(R.id.done_button)))
        click(R.id.next_button)
        assertEquals(1, pager.currentItem)
        assertEquals(listOf(true, true, false), listOf(visible(R.id.back_button), visible(R.id.next_button), visible(R.id.done_button)))
        // The profile card sits in a page fragment that is a child of the dialog, so the children
        // of every fragment are searched. single() requires exactly one view with a profile name.
        assertEquals("Ann", activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .mapNotNull { it.view?.findViewById<android.widget.TextView>(R.id.profile_name)?.text?.toString() }.single())
        click(R.id.next_button)
        // On the last page, done takes the place of next.
        assertEquals(listOf(true, false, true), listOf(visible(R.id.back_button), visible(R.id.next_button), visible(R.id.done_button)))
        click(R.id.back_button)
        assertEquals(1, pager.currentItem)
        click(R.id.next_button)
        click(R.id.done_button)
        // Either state shows that the dialog was dismissed, whether or not its removal has
        // finished.
        assertTrue(dialog.isRemoving || !dialog.isAdded)
    }
}
