/*
 * Inflates the right-aligned game menu button layout into the given parent, then finds the avatar
 * and header text there. The parent serves as the root.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.netflix.nfgsdk.R

/** View binding of game_menu_button_view_right_aligned (a merge layout). */
class GameMenuButtonViewRightAlignedBinding(val root: ViewGroup, val avatar: ImageView, val headerText: TextView) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): GameMenuButtonViewRightAlignedBinding {
            // A merge layout attaches its views straight to the parent, so the lookups below
            // search the parent.
            inflater.inflate(R.layout.game_menu_button_view_right_aligned, parent)
            return GameMenuButtonViewRightAlignedBinding(parent, parent.findViewById(R.id.avatar), parent.findViewById(R.id.header_text))
        }
    }
}
