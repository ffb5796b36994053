/*
 * Shows a three-page interstitial dialog whose pages come from HandleInterstitialPagerAdapter,
 * with back, next, done and close buttons and a tab strip tied to the pager. newInstance stores
 * the avatar URL and profile name as arguments, and onCreateView builds the binding. onViewCreated
 * then reads the arguments into the adapter and wires the buttons, so the binding must already
 * exist when it runs. Each page change decides which buttons show, and a logging session is opened
 * in onStart and closed in onStop.
 */
package com.netflix.mediaclient.ui.identity.interstitial

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.cardview.widget.CardView
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.netflix.cl.Logger
import com.netflix.cl.model.AppView
import com.netflix.cl.model.event.session.Presentation
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.ui.widget.NetflixDialogFragment
import com.netflix.mediaclient.ui.widget.NetflixTextButton
import com.netflix.mediaclient.util.IntentUtils
import com.netflix.nfgsdk.R
import w4.InterstitialDialogBinding

class InterstitialDialogFragment : NetflixDialogFragment() {
    /**
     * Holds the id from Logger.startSession; it is null when no session is open, which lets onStop
     * end a session only once.
     */
    private var sessionId: Long? = null
    /**
     * Set in onCreateView and cleared in onDestroyView; the !! uses elsewhere assume they run
     * while the view exists.
     */
    private var binding: InterstitialDialogBinding? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        
        val isTablet = IntentUtils.isTablet(activity)
        val isLandscape = resources
            .configuration
            .orientation == Configuration.ORIENTATION_LANDSCAPE
        // On tablets or in landscape the dialog aims to be 560dp wide, given as a percent of
        // screen width. Example: at density 2, 560dp is 1120px. On a 2400px-wide screen, 112000 /
        // 2400 gives 46 by integer division. On a 1080px screen it gives 103, which is capped to
        // 90.
        if (isTablet || isLandscape) {
            val dp560InPixel = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 560F, Resources.getSystem().displayMetrics
            ).toInt()
            val screenPercentage = (dp560InPixel * 100 / resources.displayMetrics.widthPixels).coerceAtMost(90)
            Log.debug(decodeString(""), decodeString("") + screenPercentage)
            setWidthPercent(screenPercentage)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.interstitial_viewpager_layout, container, false)
        // Each required view is looked up in turn; the id of the first missing one is reported.
        var missingId = R.id.back_button
        val backButton = ViewBindings.findChildViewById<NetflixTextButton>(view, missingId)
        if (backButton != null) {
            missingId = R.id.closeButton
            val closeButton = ViewBindings.findChildViewById<ImageButton>(view, missingId)
            if (closeButton != null) {
                missingId = R.id.done_button
                val doneButton = ViewBindings.findChildViewById<NetflixTextButton>(view, missingId)
                if (doneButton != null) {
                    missingId = R.id.interstitial_pager
                    val interstitialPager = ViewBindings.findChildViewById<ViewPager2>(view, missingId)
                    if (interstitialPager != null) {
                        missingId = R.id.interstitial_tab_layout
                        val interstitialTabLayout = ViewBindings.findChildViewById<TabLayout>(view, missingId)
                        if (interstitialTabLayout != null) {
                            missingId = R.id.next_button
                            val nextButton = ViewBindings.findChildViewById<NetflixTextButton>(view, missingId)
                            if (nextButton != null) {
                                // All six views were found, so they are wrapped with the root,
                                // which the layout must provide as a CardView or the cast fails.
                                val binding = InterstitialDialogBinding(
                                    view as CardView,
                                    backButton,
                                    closeButton,
                                    doneButton,
                                    interstitialPager,
                                    interstitialTabLayout,
                                    nextButton
                                )
                                this.binding = binding
                                
                                // A transparent window background keeps the window's default
                                // background from showing around the card.
                                dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                return binding.root
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; missingId still holds that view's id, so the
        // message names it.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException(decodeString("") + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onStart() {
        super.onStart()
        
        val presentation = Presentation(AppView.publicHandleEdModal, null)
        sessionId = Logger.startSession(presentation)
        Log.debug(decodeString(""), decodeString(""))
        Log.debug(decodeString(""), decodeString(""))
    }

    override fun onStop() {
        super.onStop()
        
        Log.debug(decodeString(""), decodeString(""))
        // Ends the session only if one is open, then clears the id so that a second onStop does
        // nothing.
        sessionId?.let {
            Logger.endSession(it)
            Log.debug(decodeString(""), decodeString("") + sessionId + ')')
            sessionId = null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // The argument keys are produced by decodeString here and must equal the ones newInstance
        // wrote, or both values reach the adapter as null; missing arguments also give null.
        val pagerAdapter = HandleInterstitialPagerAdapter(
            this, 
            arguments?.getString(decodeString("")),
            arguments?.getString(decodeString(""))
        )
        binding!!.run {
            with(interstitialPager) {
                adapter = pagerAdapter
                registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        
                        // Buttons are updated on every page selection, whether it came from a
                        // swipe, a tab or a button.
                        handleButtonVisibilityByPage(position)
                        Log.debug(decodeString(""), decodeString("") + position)
                    }
                })
            }
            // Next and back move one page. handleButtonVisibilityByPage hides them on the last and
            // first pages respectively, so these buttons cannot push the pager past its ends.
            nextButton.setOnClickListener { interstitialPager.goToNextPage(it) }
            backButton.setOnClickListener { interstitialPager.goToPreviousPage(it) }
            doneButton.setOnClickListener { this@InterstitialDialogFragment.onDoneClick(it) }
            closeButton.setOnClickListener { this@InterstitialDialogFragment.onCloseClick(it) }
            // Creates one tab per adapter page and keeps tab and page selection in step;
            // configureTab leaves the tabs blank.
            TabLayoutMediator(interstitialTabLayout, interstitialPager, ::configureTab).attach()
        }
    }

    /**
     * Positions 0 to 2 match the adapter's three pages: the first page hides back, the middle page
     * shows back and next, and the last page swaps next for done. Any other position leaves
     * visibility unchanged.
     */
    private fun handleButtonVisibilityByPage(position: Int) {
        val nextButton = binding!!.nextButton
        val backButton = binding!!.backButton
        val doneButton = binding!!.doneButton
        when(position) {
            0 -> {
                // INVISIBLE keeps the back button's space in the layout, unlike the GONE used for
                // next and done.
                backButton.visibility = View.INVISIBLE
                nextButton.visibility = View.VISIBLE
                doneButton.visibility = View.GONE
            }
            1 -> {
                backButton.visibility = View.VISIBLE
                nextButton.visibility = View.VISIBLE
                doneButton.visibility = View.GONE
            }
            2 -> {
                backButton.visibility = View.VISIBLE
                nextButton.visibility = View.GONE
                doneButton.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        @JvmStatic
        private lateinit var avatarUrlKey: String
        @JvmStatic
        private lateinit var profileNameKey: String
        const val TAG = ""
        const val AVATAR_URL = ""
        const val PROFILE_NAME = ""

        /**
         * Cache for decodeString's key table; it is built on the first call and reused after that.
         */
        @JvmField
        var keyTable: CharArray? = null

        /**
         * Runs when the companion first loads, so the argument keys are set before newInstance
         * uses them.
         */
        init {
            initStrings(false)
        }

        @JvmStatic
        fun initStrings(recurse: Boolean) {
            if (recurse) {
                initStrings(false)
            }
            avatarUrlKey = decodeString("")
            profileNameKey = decodeString("")
        }

        // XORs each character with a lazily generated key table.
        @JvmStatic
        fun decodeString(str: String): String {
            val cachedTable = keyTable
            val table: CharArray
            // The table is filled only once, with each entry taken from a running seed kept
            // between 0 and 62, and is then shared through keyTable.
            if (cachedTable == null) {
                table = CharArray(32767)
                keyTable = table
                var seed = 3
                for (index in 0..32766) {
                    seed = (seed + (seed xor index) + 64) % 63
                    table[index] = seed.toChar()
                }
            } else {
                table = cachedTable
            }
            val result = CharArray(str.length)
            val chars = str.toCharArray()
            val length = str.length
            for (index in 0 until length) {
                // result starts filled with zero chars, so adding to it leaves only the XOR of the
                // input char and the table entry at the same index.
                result[index] = (result[index].code + (chars[index].code xor table[index].code)).toChar()
            }
            return String(result)
        }

        @JvmStatic
        fun InterstitialDialogFragment.onCloseClick(view: View) {
            dismiss()
        }

        @JvmStatic
        fun InterstitialDialogFragment.onDoneClick(view: View) {
            dismiss()
        }

        @JvmStatic
        fun ViewPager2.goToNextPage(view: View) {
            currentItem += 1
        }

        @JvmStatic
        fun ViewPager2.goToPreviousPage(view: View) {
            currentItem -= 1
        }

        // No text or icon is set on the tabs.
        @JvmStatic
        fun configureTab(tab: TabLayout.Tab, position: Int) {}

        /**
         * Builds the dialog with its two values stored under the decoded keys, where onViewCreated
         * reads them back; either value may be null.
         */
        fun newInstance(avatarUrl: String?, profileName: String?): InterstitialDialogFragment {
            return InterstitialDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(avatarUrlKey, avatarUrl)
                    putString(profileNameKey, profileName)
                }
            }
        }
    }
}
