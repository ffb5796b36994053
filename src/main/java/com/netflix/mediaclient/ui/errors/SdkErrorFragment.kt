/*
 * Renders an error screen from a status code and an optional message kept in the fragment's
 * arguments, and passes each button tap to the hosting activity. The host must implement Listener,
 * because onViewCreated casts requireActivity() and throws ClassCastException otherwise. Create
 * the fragment through newInstance: requireArguments throws when no arguments were set.
 */
package com.netflix.mediaclient.ui.errors

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.status.BaseStatus
import app.status.ErrorStatus
import com.netflix.nfgsdk.R

/**
 * The error screen's content: the status's message and code, and one button per action the
 * hosting activity ([Listener]) offers.
 */
class SdkErrorFragment : Fragment() {

    interface Listener {
        fun onFindMoreNetflixGames(reason: String)
        fun onGoPlayStoreAndRetry()
        fun onLogout()
        fun onRetry()
        fun onFinish()
        fun onKillApp(reason: String)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sdk_error_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        val listener = requireActivity() as Listener
        // Without a message, the layout's own text stays in place.
        args.getString(ARG_MESSAGE)?.let { view.findViewById<TextView>(R.id.error_message).text = it }
        // The code is filled into the error_code string resource; a missing code reads as 0, which
        // is Bundle.getInt's default.
        view.findViewById<TextView>(R.id.error_code).text = getString(R.string.error_code, args.getInt(ARG_CODE).toString())
        view.findViewById<View>(R.id.error_retry).setOnClickListener { listener.onRetry() }
        view.findViewById<View>(R.id.error_logout).setOnClickListener { listener.onLogout() }
        view.findViewById<View>(R.id.error_store).setOnClickListener { listener.onGoPlayStoreAndRetry() }
        // The find-games and kill actions receive the numeric code as their reason string; for
        // example, a status whose code value is 503 sends "503".
        view.findViewById<View>(R.id.error_find_games).setOnClickListener { listener.onFindMoreNetflixGames(args.getInt(ARG_CODE).toString()) }
        view.findViewById<View>(R.id.error_close).setOnClickListener { listener.onFinish() }
        view.findViewById<View>(R.id.error_kill).setOnClickListener { listener.onKillApp(args.getInt(ARG_CODE).toString()) }
    }

    companion object {
        private const val ARG_CODE = "statusCode"
        private const val ARG_MESSAGE = "message"

        fun newInstance(status: BaseStatus) = SdkErrorFragment().apply {
            // Only an ErrorStatus whose hasMessage is true supplies a message; any other status
            // stores null.
            val message = (status as? ErrorStatus)?.takeIf { it.hasMessage }?.message
            arguments = bundleOf(ARG_CODE to status.statusCode.value, ARG_MESSAGE to message)
        }
    }
}
