/*
 * Inflates the left-aligned game menu button layout into the given parent, then finds the avatar
 * and header text there. The parent serves as the root.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.netflix.nfgsdk.R

/** View binding of game_menu_button_view_left_aligned (a merge layout). */
class GameMenuButtonViewLeftAlignedBinding(val root: ViewGroup, val avatar: ImageView, val headerText: TextView) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): GameMenuButtonViewLeftAlignedBinding {
            // A merge layout attaches its views straight to the parent, so the lookups below
            // search the parent.
            inflater.inflate(R.layout.game_menu_button_view_left_aligned, parent)
            return GameMenuButtonViewLeftAlignedBinding(parent, parent.findViewById(R.id.avatar), parent.findViewById(R.id.header_text))
        }
    }
}
