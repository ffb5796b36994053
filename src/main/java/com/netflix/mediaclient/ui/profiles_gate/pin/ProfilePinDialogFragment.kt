/*
 * Presents a dialog that collects a profile PIN, hands it to a view model for checking, and
 * switches between input, progress and error states. onCreateView binds the layout views, reads
 * the profile id stored by newInstance, gets the view model scoped to the host activity, and wires
 * up the forgot link, the editor action and a text watcher. A submitted PIN goes through
 * processUserInputPin to the view model. The public handlePinError and showProgress reset the
 * field after a failure and swap the field for the spinner. Dismissal hides the soft keyboard and
 * cancels the pending selection.
 */
package com.netflix.mediaclient.ui.profiles_gate.pin

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings

import com.netflix.cl.model.game.ErrorType
import com.netflix.mediaclient.android.app.Status
import app.status.ErrorStatus
import com.netflix.mediaclient.ui.widget.NetflixTextView
import com.netflix.nfgsdk.R

import reporting.ErrorEventSink
import reporting.ErrorReporter

import databinding.PinDialogBinding

class ProfilePinDialogFragment : AppCompatDialogFragment() {
    /**
     * Each dialog instance has its own reporter, and handlePinError sends every PIN failure
     * through it as an identity error.
     */
    private val errorReporter = ErrorReporter(ErrorEventSink())
    /**
     * Set in onCreateView and cleared in onDestroyView, while the nullable view fields below are
     * copied from it and are not cleared there.
     */
    private var binding: PinDialogBinding? = null
    private var pinInput: EditText? = null
    private var pinMessageView: NetflixTextView? = null
    private var viewModel: ProfilePinViewModel? = null
    private var progressBar: ProgressBar? = null
    /**
     * Read from the fragment arguments in onCreateView, and while it is null processUserInputPin
     * does nothing.
     */
    private var profileId: String? = null
    private var errorIconView: ImageView? = null
    /**
     * Mirrors the last value passed to showProgress, and no code in this class reads it.
     */
    var progressVisible: Boolean = false

    /**
     * Gates keyboard submission, so a length of 3 returns false and a length of 4 returns true.
     */
    private fun longEnoughToManuallySubmit(length: Int): Boolean = length >= 4

    /**
     * Forwards the PIN only when a profile id was supplied, and a missing view model also makes
     * this do nothing.
     */
    private fun processUserInputPin(pin: String) {
        val id = this.profileId
        if (id != null) {
            viewModel?.selectProfile(id, pin)
        }
    }

    private fun showErrorIcon(show: Boolean) {
        errorIconView?.setVisibility(if (show) View.VISIBLE else View.GONE)
    }

    /**
     * If the field already has focus the keyboard is shown at once. Otherwise a focus listener is
     * installed first and focus is requested afterwards, so the keyboard request follows the focus
     * change.
     */
    private fun requestPinFocus() {
        val input = this.pinInput
        if (input != null) {
            if (input.isFocused()) {
                val activity = getActivity()
                val manager = activity?.let {
                    it.getSystemService(ProfilePinRepository.decryptString("")) as InputMethodManager
                }
                manager?.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
            } else {
                // Show the keyboard shortly after the input gains focus
                input.setOnFocusChangeListener({ _, hasFocus ->
                    input.postDelayed({
                        // hasFocus is captured when the event fires, so a focus loss also posts a
                        // runnable, but that runnable does nothing.
                        if (hasFocus) {
                            val activity = getActivity()
                            val manager = activity?.let {
                                it.getSystemService(ProfilePinRepository.decryptString("")) as InputMethodManager
                            }
                            manager?.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
                        }
                    }, 100)
                })
                // Requested only after the listener is set, so the resulting focus change reaches
                // it.
                input.requestFocus()
            }
        }
    }

    /**
     * Readies the dialog for another attempt after a failed selection by emptying and re-enabling
     * the field, showing the error label and icon, hiding the spinner, refocusing the field and
     * reporting the failure.
     */
    fun handlePinError(errorStatus: Status) {
        // The field is cleared before the icon is shown because clearing fires the text watcher,
        // which hides the icon, so swapping these steps would leave the icon hidden.
        pinInput?.getText()?.clear()
        pinInput?.setEnabled(true)
        pinMessageView?.setText(R.string.label_pin_error)
        errorIconView?.setVisibility(View.VISIBLE)
        // Also makes the field visible again after showProgress(true) set it invisible.
        showProgress(false)
        requestPinFocus()
        // The message is used only when the status is an ErrorStatus, and any other Status is
        // reported with an empty message.
        errorReporter.report(
            ErrorType.identity,
            (errorStatus as? ErrorStatus)?.message ?: "",
            errorStatus,
            true
        )
    }

    /**
     * Looks up each required child view in turn and keeps the id being searched in id. If any
     * lookup returns null, the nesting falls through to the throw. Only when all five views are
     * found is the binding built and the dialog wired.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.pin_dialog, container, false)
        var id = R.id.dialog_pin_progress_spinner
        val progressSpinner = ViewBindings.findChildViewById<ProgressBar>(view, id)
        if (progressSpinner != null) {
            id = R.id.pin_forgot
            val forgotLink = ViewBindings.findChildViewById<NetflixTextView>(view, id)
            if (forgotLink != null) {
                id = R.id.pin_ic_input_error
                val errorIcon = ViewBindings.findChildViewById<ImageView>(view, id)
                if (errorIcon != null) {
                    id = R.id.pin_input
                    val pinInputView = ViewBindings.findChildViewById<EditText>(view, id)
                    if (pinInputView != null) {
                        id = R.id.pin_message
                        val pinMessage = ViewBindings.findChildViewById<NetflixTextView>(view, id)
                        if (pinMessage != null) {
                            // The root is cast to ConstraintLayout, so the layout's root has to be
                            // one.
                            this.binding = PinDialogBinding(view as ConstraintLayout, progressSpinner, forgotLink, errorIcon, pinInputView, pinMessage)
                            val arguments = getArguments()
                            // Missing arguments or a missing key leave profileId null.
                            this.profileId = arguments?.getString(argumentKey)
                            val activity = getActivity()
                            if (activity != null) {
                                val factory = ProfilePinViewModelFactory()
                                // The view model is scoped to the activity, so any code asking the
                                // same provider for this class gets this instance. Without an
                                // activity, viewModel stays null and submitted PINs are dropped.
                                this.viewModel = ViewModelProvider(activity, factory).get(
                                    ProfilePinViewModel::class.java
                                )
                            }
                            this.pinInput = binding!!.pinInput
                            this.progressBar = binding!!.progressBar
                            this.errorIconView = binding!!.errorIcon
                            this.pinMessageView = binding!!.pinMessage
                            // The link appends the profile id to baseUri, and a null id appends
                            // the text "null". It starts the intent only if some activity resolves
                            // it, so startActivity is never called without a handler.
                            binding!!.forgot.setOnClickListener({ _ ->
                                val uri = Uri.parse(baseUri + profileId)
                                val intent = Intent(ProfilePinRepository.decryptString(""), uri)
                                if (getActivity()?.let { intent.resolveActivity(it.getPackageManager()) } != null) {
                                    startActivity(intent)
                                }
                            })
                            val editText = this.pinInput
                            if (editText != null) {
                                editText.setOnEditorActionListener(
                                    object : TextView.OnEditorActionListener {
                                        // Any editor action submits once the text has four or more
                                        // characters. Returning false for shorter text lets the
                                        // default action handling continue.
                                        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                                            val pin = v?.getText()?.toString() ?: return false
                                            if (!longEnoughToManuallySubmit(pin.length)) {
                                                return false
                                            }
                                            processUserInputPin(pin)
                                            return true
                                        }
                                    }
                                )
                                editText.addTextChangedListener(
                                    object : TextWatcher {
                                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                                        }

                                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                                        }

                                        // Every edit, including the clear in handlePinError, hides
                                        // the error icon.
                                        override fun afterTextChanged(s: Editable?) {
                                            showErrorIcon(false)
                                        }
                                    }
                                )
                            }
                            // Runs last, so the keyboard is requested once the field is wired.
                            requestPinFocus()
                            return binding!!.getRoot()
                        }
                    }
                }
            }
        }
        // Reached when a lookup returned null, and because id still holds that view's id,
        // getResourceName names the view that was not found.
        throw NullPointerException(
            ProfilePinRepository.decryptString("") + view.getResources().getResourceName(id)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the binding is released here, and the view fields copied from it keep their
        // references.
        this.binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        val input = this.pinInput
        if (input != null) {
            val activity = getActivity()
            val manager = activity?.let {
                it.getSystemService(ProfilePinRepository.decryptString("")) as InputMethodManager
            }
            manager?.hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY)
        }
        // Runs on every dismissal, whatever the outcome of the selection.
        viewModel?.cancelPinSelection()
        super.onDismiss(dialog)
    }

    /**
     * The field becomes INVISIBLE rather than GONE, so it keeps its space in the ConstraintLayout
     * and the layout does not shift while the spinner shows.
     */
    fun showProgress(show: Boolean) {
        this.progressVisible = show
        progressBar?.setVisibility(if (show) View.VISIBLE else View.GONE)
        pinInput?.setVisibility(if (show) View.INVISIBLE else View.VISIBLE)
    }

    companion object {
        /**
         * The id goes into the arguments Bundle, so onCreateView can read it back and it is kept
         * when the fragment is recreated.
         */
        fun newInstance(profileId: String): ProfilePinDialogFragment {
            val args = Bundle()
            args.putString(argumentKey, profileId)
            val fragment = ProfilePinDialogFragment()
            fragment.setArguments(args)
            return fragment
        }

        const val TAG = ""
        /**
         * Both values are computed once, when the companion object is first initialized.
         */
        private val argumentKey = ProfilePinRepository.decryptString("")
        private val baseUri = ProfilePinRepository.decryptString("")
    }
}
