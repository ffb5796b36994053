/*
 * Shows a dialog for signing in with an e-mail or phone number and a password, and sends the
 * entered credentials to the activity-scoped SdkAuthViewModel. onCreateView builds the view
 * binding by hand, gets the view model and observes its navigation events and country code.
 * setupViews then copies the form's views into fields and wires focus, text, editor and click
 * listeners. A login attempt checks the fields locally, shows the status spinner, asks
 * RecaptchaManager for a token and calls the view model's login from that callback. Error events
 * from the view model come back through handleEvent and become inline field errors; reset() brings
 * the form back.
 */
package com.netflix.mediaclient.ui.auth.login

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import bindings.LoginDialogBinding
import bindings.LoginFormBinding
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.service.user.LoginConfig
import com.netflix.mediaclient.service.user.LoginParams
import com.netflix.mediaclient.ui.auth.RecaptchaManager
import com.netflix.mediaclient.ui.auth.SdkAuthViewModel
import com.netflix.mediaclient.ui.auth.SdkAuthViewModelFactory
import com.netflix.mediaclient.ui.auth.login.phone.CountryFlagPicker
import com.netflix.mediaclient.ui.auth.login.phone.CountrySelectorTakeoverDialogFragment
import com.netflix.mediaclient.ui.auth.login.phone.PhoneCode
import com.netflix.mediaclient.ui.widget.NetflixTextButton
import com.netflix.mediaclient.ui.widget.NetflixTextView
import com.netflix.mediaclient.util.TextInputAccessibility
import com.netflix.mediaclient.util.StringUtils
import com.netflix.nfgsdk.R
import helpers.KeyboardUtils
import app.status.StatusCodes

/**
 * A single screen for login with an e-mail or phone number and a password.
 *
 * Through [SdkAuthViewModel], triggers the login flow and shows related errors.
 */
class LoginDialogFragment : AppCompatDialogFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView; setupViews dereferences it with !!, so it
     * may only run while the view exists.
     */
    private var binding: LoginDialogBinding? = null

    /**
     * Scoped to the host activity through ViewModelProvider, so it outlives this dialog's view; it
     * stays null when no activity is attached, and every call on it then does nothing.
     */
    private var viewModel: SdkAuthViewModel? = null

    /** e-mail address input field */
    private var emailInput: TextInputEditText? = null

    /** password input field */
    private var passwordInput: TextInputEditText? = null

    /** layout around the e-mail input field */
    private var emailLayout: LinearLayout? = null

    /** layout around the password input field */
    private var passwordLayout: LinearLayout? = null

    /**
     * Root of the form; setLoading hides it while the status spinner is shown and shows it again
     * afterwards.
     */
    private var rootLayout: ConstraintLayout? = null

    /** login button */
    private var loginButton: NetflixTextButton? = null

    /** Help button */
    private var helpButton: NetflixTextButton? = null

    /** CTA button to show recaptcha view */
    private var recaptchaDisclaimerCta: NetflixTextButton? = null

    /** recaptcha disclaimer */
    private var recaptchaDisclaimer: RecaptchaDisclaimer? = null

    /** layout around the throbber at the center to be shown when a process is in progress. */
    private var statusGroup: LinearLayout? = null

    /** text to be shown under loading throbber */
    private var statusMessage: NetflixTextView? = null

    /** password hide/show button **/
    private var showPasswordButton: NetflixTextButton? = null

    /** password error message * */
    private var passwordInlineError: NetflixTextView? = null

    /** e-mail error message * */
    private var emailInlineError: NetflixTextView? = null

    /** loading spinner **/
    private var loadingView: ProgressBar? = null

    /**
     * False means the next press of the show-password button reveals the text;
     * togglePasswordVisibility flips it on every press.
     */
    private var passwordVisible = false

    /**
     * Shown only while the e-mail text matches the pattern checked in the e-mail watcher, and kept
     * in step with the chosen country through setCountryCode.
     */
    private var countryFlagPicker: CountryFlagPicker? = null

    /** current country code */
    private var countryCode: String? = null

    /** formatted country code */
    private var formattedCountryCode: String? = null

    /**
     * Created in setupViews when an activity is attached; attemptLogin requests login only from
     * this manager's callback.
     */
    private var recaptchaManager: RecaptchaManager? = null

    /**
     * Set true in onPause and false in onResume; within this class it is only logged.
     */
    private var paused = false

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The root must be a FrameLayout and must contain the login form plus the status group and
        // message; each lookup throws with the missing view's resource name.
        val rootView = inflater.inflate(R.layout.login_layout, container, false)
        val formView = ViewBindings.findChildViewById<View>(rootView, R.id.login_form)
                ?: throw NullPointerException(decodeString("") + rootView.resources.getResourceName(R.id.login_form))

        // Looks up a required view of the login form and fails when it is missing
        fun <T : View> requireFormChild(id: Int): T =
                ViewBindings.findChildViewById<T>(formView, id)
                        ?: throw NullPointerException(decodeString("") + formView.resources.getResourceName(id))

        // Each required child is looked up before the binding is built, so a layout without one of
        // these ids fails right here instead of later.
        val countryPicker = requireFormChild<CountryFlagPicker>(R.id.country_picker)
        val emailHolder = requireFormChild<LinearLayout>(R.id.email_holder)
        val emailInlineErrorView = requireFormChild<NetflixTextView>(R.id.email_inline_error)
        val loginActionButton = requireFormChild<NetflixTextButton>(R.id.login_action_btn)
        val forgotPasswordButton = requireFormChild<NetflixTextButton>(R.id.login_action_forgot_pass)
        val helpActionButton = requireFormChild<NetflixTextButton>(R.id.login_action_help)
        val loginEmail = requireFormChild<TextInputEditText>(R.id.login_email)
        val loginPassword = requireFormChild<TextInputEditText>(R.id.login_password)
        // The logo is not kept; the lookup only makes its presence a requirement.
        requireFormChild<ImageView>(R.id.logo)
        val passwordHolder = requireFormChild<LinearLayout>(R.id.password_holder)
        val passwordInlineErrorView = requireFormChild<NetflixTextView>(R.id.password_inline_error)
        val passwordTextInputLayout = requireFormChild<TextInputLayout>(R.id.password_text_input_layout)
        val disclaimer = requireFormChild<RecaptchaDisclaimer>(R.id.recaptcha_disclaimer)
        val disclaimerCta = requireFormChild<NetflixTextButton>(R.id.recaptcha_disclaimer_cta)
        val showPassword = requireFormChild<NetflixTextButton>(R.id.show_password)
        val usernameTextInputLayout = requireFormChild<TextInputLayout>(R.id.username_text_input_layout)

        // LoginFormBinding takes its views by position, so this argument order must match its
        // constructor.
        val form = LoginFormBinding(
                formView as ConstraintLayout,
                countryPicker, emailHolder, emailInlineErrorView, loginActionButton, forgotPasswordButton,
                helpActionButton, loginEmail, loginPassword, passwordHolder, passwordInlineErrorView,
                passwordTextInputLayout, disclaimer, disclaimerCta, showPassword,
                usernameTextInputLayout
        )

        val loginStatusGroup = ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.login_status_group)
                ?: throw NullPointerException(decodeString("") + rootView.resources.getResourceName(R.id.login_status_group))
        val loginStatusMessage = ViewBindings.findChildViewById<NetflixTextView>(rootView, R.id.login_status_message)
                ?: throw NullPointerException(decodeString("") + rootView.resources.getResourceName(R.id.login_status_message))

        this.binding = LoginDialogBinding(rootView as FrameLayout, form, loginStatusGroup, loginStatusMessage)

        // A transparent window background lets the layout's own background show; when no dialog
        // exists the call is skipped.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Observers use the fragment as lifecycle owner, so they get events only while the
        // fragment is at least started, and are removed when it is destroyed.
        activity?.run {
            viewModel = ViewModelProvider(this, SdkAuthViewModelFactory(this)).get(SdkAuthViewModel::class.java).also {
                it.navigateTo?.observe(this@LoginDialogFragment) { event ->
                    handleEvent(event)
                }
                it.currentCountryCode?.observe(this@LoginDialogFragment) { currentCode ->
                    onCountryCodeChanged(currentCode)
                }
            }
        }

        // binding was assigned just above, so the !! cannot fail here.
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding; the view fields copied in setupViews are not cleared here.
        binding = null
    }

    override fun onPause() {
        super.onPause()
        paused = true
        Log.debug(TAG, decodeString("") + paused)
    }

    override fun onResume() {
        super.onResume()
        paused = false

        // Moves focus back to the e-mail field every time the dialog resumes.
        emailInput?.requestFocus()
    }

    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after onCreateView returns, so binding is set when setupViews dereferences it.
        setupViews()
    }

    /**
     * Copies the form's views into fields so that the other methods and the companion helpers can
     * reach them, then wires every listener; it must run once per created view, before any of
     * those handlers fire.
     */
    private fun setupViews() {
        binding!!.run {
            // Init fields
            emailInput = this.form.emailInput
            passwordInput = this.form.passwordInput
            emailLayout = this.form.emailHolder
            passwordLayout = this.form.passwordHolder

            // The same minimum touch size is passed to the accessibility delegates of both input
            // layouts.
            val accessibilityMinWidth: Int =
                    resources.getDimensionPixelSize(R.dimen.accessibility_button_min_size)

            TextInputAccessibility.setInflatedViewAccessibilityDelegate(
                    this.form.emailLayout,
                    accessibilityMinWidth,
                    this.form.emailInput
            )

            TextInputAccessibility.setInflatedViewAccessibilityDelegate(
                    this.form.passwordLayout,
                    accessibilityMinWidth,
                    this.form.passwordInput
            )

            // The form is given a minimum width from dimension resources.
            this@LoginDialogFragment.rootLayout = this.form.root.apply {
                minWidth = resources.getDimensionPixelOffset(R.dimen.welcome_login_dialog_width)
            }

            loginButton = this.form.loginButton
            helpButton = this.form.helpButton
            this@LoginDialogFragment.statusGroup = this.statusGroup
            // Not part of the binding; looked up by id from the root, and left null if the layout
            // has no such view, which the later ?. calls tolerate.
            loadingView = this@run.root.findViewById(R.id.loading_view)
            this@LoginDialogFragment.statusMessage = this.statusMessage
            showPasswordButton = this.form.showPasswordButton
            passwordInlineError = this.form.passwordInlineError
            emailInlineError = this.form.emailInlineError
            recaptchaDisclaimer = this.form.recaptchaDisclaimer
            recaptchaDisclaimerCta = this.form.recaptchaDisclaimerCta
            // Tapping the flag opens the country selector.
            countryFlagPicker = this.form.countryPicker.apply {
                setOnClickListener { view -> showCountryPicker(view) }
            }

        } // Init Email Field
        // Focus is requested first, so the e-mail holder's selected state starts out matching the
        // field's focus; the listener then keeps the two in step.
        emailInput?.requestFocus()
        emailLayout?.isSelected = emailInput?.hasFocus() == true
        emailInput?.setOnFocusChangeListener { v, hasFocus ->
            onEmailFocusChanged(
                    this,
                    v,
                    hasFocus
            )
        }

        // Init Password Field
        passwordLayout?.isSelected = passwordInput?.hasFocus() == true
        // Also sets the password holder's selected state from the field's focus, as for the e-mail
        // field.
        passwordInput?.setOnFocusChangeListener { v, hasFocus ->
            onPasswordFocusChanged(
                    this,
                    v,
                    hasFocus
            )
        }

        // On every edit, clears the e-mail error, then shows or hides the country flag picker.
        emailInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
            }

            override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
            ) {
                // Resetting error views
                emailInlineError?.visibility = View.GONE
                // Restores the normal background that showStatusError or the login checks may have
                // replaced with the error background.
                emailLayout?.setBackgroundResource(R.drawable.login_input_background);

                // The picker is shown only when the whole text matches the decoded pattern and has
                // at least two characters. For example, a one-character input always hides it.
                // When shown, the country code is taken from the app locale reported by the view
                // model.
                s.toString().let { input ->
                    if (input.matches(Regex(decodeString(""))) && input.length > 1) {
                        context?.let {
                            viewModel?.getCurrentAppLocale(it)?.countryCode?.let {
                                setCountryCode(it)
                            }
                        }
                        countryFlagPicker?.visibility = View.VISIBLE
                    } else {
                        countryFlagPicker?.visibility = View.GONE
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

        // Lets the keyboard's action key on the password field submit the form without pressing
        // the login button.
        passwordInput?.setOnEditorActionListener(TextView.OnEditorActionListener { view, actionId, keyEvent ->
            Log.verbose(
                    TAG,
                    decodeString("") + actionId + decodeString("") + keyEvent
            )
            // Three action ids count as submit: the layout's custom login action, IME_NULL (sent
            // for a hardware Enter key) and IME_ACTION_DONE; any other action returns false so the
            // default handling runs.
            if (actionId == resources.getInteger(R.integer.ime_action_login) || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                attemptLogin()
                return@OnEditorActionListener true
            }
            false
        })

        // Clears the password error once the field is empty or reaches MIN_PASSWORD_CHARS (4)
        // characters, and shows the show-password button only while the field holds text.
        passwordInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
            }

            // With a visible error, typing "ab" (2 characters) keeps it; typing "abcd" (4) or
            // deleting every character clears it along with the error background.
            override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
            ) {
                // Resetting error views
                if (passwordInput?.let { it.length() == 0 || (it.text?.length ?: 0) >= MIN_PASSWORD_CHARS } == true) {
                    passwordInlineError?.visibility = View.GONE
                    passwordLayout?.setBackgroundResource(R.drawable.login_input_background);
                }
                showPasswordButton?.visibility =
                        if (passwordInput?.text.toString().length > 0) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
            }

            override fun afterTextChanged(s: Editable) {}
        })

        // Every press toggles between masked and plain text.
        showPasswordButton?.setOnClickListener { v -> togglePasswordVisibility(v) }

        // onLoginClicked marks a short password before calling attemptLogin.
        binding!!.form.loginButton.setOnClickListener { view: View? ->
            onLoginClicked(
                    this,
                    view
            )
        }

        binding!!.form.helpButton.setOnClickListener { view: View? ->
            openLoginHelp(
                    this,
                    view
            )
        }

        // Opens SUPPORT_URL in an outside app, if any can handle it.
        binding!!.form.supportButton.setOnClickListener { openSupportPage(this, it) }

        // Without an attached activity the manager stays null, and attemptLogin then never reaches
        // the login request.
        recaptchaManager = activity?.let { RecaptchaManager(it) }

        recaptchaDisclaimer?.let {
            // The disclaimer is shown only when the manager reports it can run recaptcha; a null
            // manager also hides it.
            it.visibility = if (recaptchaManager?.canDoRecaptcha() == true) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // Expanding the disclaimer hides the form fields and shows the CTA that brings them
            // back.
            it.onExpandListener = {
                showLoading(this)
            }
        }

        // showLoginForm reverses what showLoading did.
        recaptchaDisclaimerCta?.setOnClickListener { v ->
            showLoginForm(v)
        }
    }

    /**
     * Calls [SdkAuthViewModel.login] to trigger the login flow.
     */
    private fun attemptLogin() {
        // Clears any error set on the input views themselves; the inline error views are handled
        // by the checks below.
        emailInput?.error = null
        passwordInput?.error = null

        // Store values at the time of the login attempt.
        val email = emailInput?.text.toString()
        // Text is read once here, so later edits do not change the credentials sent from the
        // recaptcha callback.
        val password = passwordInput?.text.toString()
        var cancel: Boolean = false
        var focusView: View? = null

        // A password that is empty or shorter than MIN_PASSWORD_CHARS cancels the attempt; for
        // example "abc" (3 characters) is rejected and "abcd" passes.
        if (StringUtils.isEmpty(password) || password.length < MIN_PASSWORD_CHARS) {
            passwordInlineError?.text = getString(R.string.label_password_inline_error)
            passwordInlineError?.visibility = View.VISIBLE
            focusView = passwordInput
            cancel = true
        }

        // The e-mail check runs second, so when both fields fail, focus ends on the e-mail field.
        if (StringUtils.isEmpty(email)) {
            emailInlineError?.text = getString(R.string.invalid_email)
            emailInlineError?.visibility = View.VISIBLE
            focusView = emailInput
            cancel = true
        }

        // When cancelled, the spinner is never shown and no recaptcha is requested.
        if (cancel) {
            // There was an error; don't attempt login and focus the last
            // form field with an error.
            Log.info(TAG, decodeString(""))
            focusView?.requestFocus()
        } else {
            // The status text is set before the spinner appears, so it is already in place when
            // setLoading shows the status group.
            statusMessage?.setText(R.string.login_progress_signing_in)
            passwordInput?.let { KeyboardUtils.hideKeyboard(it) }

            // Show a progress spinner, then request recaptcha before logging in.
            setLoading(true)

            Log.info(TAG, decodeString("") + recaptchaManager?.canDoRecaptcha())
            // The login request is sent only from this callback, with the token taken from the
            // recaptcha result. The other parameters are fixed: no PIN or OTP, rememberMe false,
            // retryCount 0 and the default login config.
            recaptchaManager?.getRecaptcha(object : RecaptchaManager.RecaptchaResponseCallback {
                override fun onRecaptchaResponse(result: RecaptchaManager.RecaptchaResponse) {
                    viewModel?.login(
                        LoginParams(
                            username = email,
                            password = password,
                            pin = null,
                            otp = null,
                            rememberMe = false,
                            retryCount = 0,
                            sessionId = null,
                            locale = null,
                            token = result.token,
                            config = LoginConfig.DEFAULT
                        )
                    )
                }
            })
        }
    }

    /** Set props on screen to show error states and/or show error messages */
    private fun handleEvent(event: SdkAuthViewModel.Event) {
        // Only ShowError events are handled; every other event type is ignored here.
        when (event) {
            is SdkAuthViewModel.Event.ShowError -> {
                // A null status becomes GENERIC_FAILURE, which matches none of the cases below and
                // so returns without showing anything.
                val errorStatusCode = event.status ?: StatusCodes.GENERIC_FAILURE
                val errorCode: StatusCode = when {
                    // Only three status values are mapped to a StatusCode; for any other,
                    // handleEvent returns before showStatusError, leaving the form unchanged.
                    StatusCodes.INCORRECT_PASSWORD == errorStatusCode -> {
                        StatusCode.INCORRECT_PASSWORD
                    }
                    StatusCodes.ACCOUNT_NOT_FOUND == errorStatusCode -> {
                        StatusCode.ACCOUNT_NOT_FOUND
                    }
                    StatusCodes.UNRECOGNIZED_ACCOUNT == errorStatusCode -> {
                        StatusCode.UNRECOGNIZED_ACCOUNT
                    }
                    else -> {
                        return
                    }
                }
                showStatusError(errorCode)
            }
            else -> {}
        }
    }

    /**
     * A null code is ignored, so the current country stays as it was.
     */
    private fun onCountryCodeChanged(currentCode: PhoneCode?) {
        val code = currentCode ?: return
        setCountryCode(code.id)
    }

    private fun showStatusError(code: StatusCode) {
        // The inline error of each status code that has one; the others are only logged
        when (code) {
            // Each branch shows its inline error and error background, and installs a delegate so
            // accessibility services read the error text. It then moves focus to the field.
            StatusCode.INCORRECT_PASSWORD, StatusCode.B0 -> {
                passwordInlineError?.visibility = View.VISIBLE
                passwordLayout?.setBackgroundResource(R.drawable.login_input_error_background)

                passwordInlineError?.setText(R.string.error_incorrect_password_inline)
                passwordInput?.setAccessibilityDelegate(LoginErrorAccessibilityDelegate(
                        resources.getString(R.string.error_incorrect_password_inline),
                        resources.getString(R.string.login_password_label)))
                passwordInput?.requestFocus()
            }
            // Account-not-found errors are shown on the e-mail field with the e-mail message.
            StatusCode.ACCOUNT_NOT_FOUND,
            StatusCode.USER_ACCOUNT_USER_ID_NOT_EXIST,
            StatusCode.A0 -> {
                emailInlineError?.visibility = View.VISIBLE
                emailLayout?.setBackgroundResource(R.drawable.login_input_error_background)

                emailInlineError?.setText(R.string.error_account_not_found_email_inline)
                emailInput?.setAccessibilityDelegate(LoginErrorAccessibilityDelegate(
                        resources.getString(R.string.error_account_not_found_email_inline),
                        resources.getString(R.string.login_email_or_phone_label)))
                emailInput?.requestFocus()
            }
            // Unrecognized accounts use the phone variant of the not-found message, still on the
            // e-mail field.
            StatusCode.UNRECOGNIZED_ACCOUNT, StatusCode.D -> {
                emailInlineError?.visibility = View.VISIBLE
                emailLayout?.setBackgroundResource(R.drawable.login_input_error_background)

                emailInlineError?.setText(R.string.error_account_not_found_phone_inline)
                emailInput?.setAccessibilityDelegate(LoginErrorAccessibilityDelegate(
                        resources.getString(R.string.error_account_not_found_phone_inline),
                        resources.getString(R.string.login_email_or_phone_label)))
                emailInput?.requestFocus()
            }
            else -> {
                // Codes with no inline error only leave a debug log with the code's name.
                Log.debug(TAG, decodeString("") + code.name)
            }
        }
    }

    /**
     * The status group and spinner are visible exactly when the form is hidden, so only one of the
     * two is ever on screen.
     */
    private fun setLoading(loading: Boolean) {
        statusGroup?.visibility = if (loading) View.VISIBLE else View.GONE

        loadingView?.visibility = if (loading) View.VISIBLE else View.GONE

        rootLayout?.visibility = if (loading) View.GONE else View.VISIBLE
    }

    /**
     * countryCode keeps the raw code; formattedCountryCode is looked up from the view model's
     * country list.
     */
    private fun setCountryCode(code: String?) {
        countryCode = code

        // Aggregate phone + country
        formattedCountryCode = viewModel?.countries?.value?.firstOrNull {
            // Countries match their id without regard to case, so "us" finds "US"; no match, no
            // list or a null id leaves formattedCountryCode null.
            code.equals(it.countryId(), true)
        }?.let { countryData ->
            if (countryData.countryId() != null) {
                PhoneCode(countryData.countryId()!!,
                        countryData.displayName() ?: "",
                        countryData.dialingCode()?.value() ?: "").formattedCountryCode
            } else {
                return@let null
            }
        }

        // The flag is updated only for a non-null code; a null code leaves the last shown flag.
        code?.let { countryFlagPicker?.updateFlag(it) }
    }

    /**
     * Shows country picker on top of the current screen when user clicks on the country flag.
     */
    private fun showCountryPicker(view: View) {
        // The selector is shown only when no fragment with that tag is in the activity's fragment
        // manager, so repeated taps do not stack copies.
        activity?.let { activity ->
            if (activity.supportFragmentManager.findFragmentByTag(decodeString("")) == null) {
                // This value is the preselected country passed to the selector, not the fragment
                // tag; the observed country code is preferred over the locale's country.
                val tag = viewModel?.currentCountryCode?.value?.id
                        ?: viewModel?.getCurrentAppLocale(activity)?.countryCode

                CountrySelectorTakeoverDialogFragment.newInstance(tag).show(activity.supportFragmentManager, decodeString(""))

            }
        }
    }

    /**
     * Toggles password visibility
     */
    private fun togglePasswordVisibility(view: View) {
        // Removing the transformation method shows plain text and restoring
        // PasswordTransformationMethod masks it again. Each branch puts the cursor at the end of
        // the text and swaps the button label.
        if (!passwordVisible) {
            passwordInput?.transformationMethod = null
            passwordInput?.text?.length?.let { length ->
                passwordInput?.setSelection(length)
            }
            showPasswordButton?.text = getString(R.string.login_password_hide_label)
            passwordVisible = true
        } else {
            passwordInput?.transformationMethod = PasswordTransformationMethod()
            passwordInput?.text?.length?.let { length ->
                passwordInput?.setSelection(length)
            }
            showPasswordButton?.text = getString(R.string.login_password_show_label)
            passwordVisible = false
        }
    }

    /**
     * Shows the e-mail and password fields and the login and help buttons again, hides the CTA,
     * and sets up the disclaimer's learn-more link.
     */
    private fun showLoginForm(view: View) {
        emailLayout?.visibility = View.VISIBLE
        passwordLayout?.visibility = View.VISIBLE
        loginButton?.visibility = View.VISIBLE
        helpButton?.visibility = View.VISIBLE
        recaptchaDisclaimerCta?.visibility = View.GONE
        recaptchaDisclaimer?.setupClickableLearnMore()
    }

    companion object {
        /** lookup table for [decodeString], built on first use */
        private var decodeTable: CharArray? = null

        /**
         * decodeTable is declared above TAG, so it is initialized before these initializers call
         * decodeString.
         */
        val TAG: String = decodeString("")

        /**
         * Both URLs are decoded and parsed once, when the companion is initialized.
         */
        val LOGIN_HELP_URL: Uri = Uri.parse(decodeString(""))
        private val SUPPORT_URL: Uri = Uri.parse(decodeString(""))

        /**
         * The same minimum length is checked in attemptLogin, onLoginClicked and the password
         * watcher.
         */
        const val MIN_PASSWORD_CHARS = 4

        /** Decodes the encoded string constants used by this screen */
        @JvmStatic
        fun decodeString(s: String): String {
            if (decodeTable == null) {
                // Built only on the first call and then reused for every later call.
                val table = CharArray(32767)
                var key = 3
                for (i in 0 until 32767) {
                    // key stays between 0 and 62 after each step, so XOR can change only the six
                    // lowest bits of a character.
                    key = (key + (key xor i) + 74) % 63
                    table[i] = key.toChar()
                }
                decodeTable = table
            }
            val table = decodeTable!!
            val source = s.toCharArray()
            val result = CharArray(s.length)
            for (i in s.indices) {
                result[i] = (source[i].code xor table[i].code).toChar()
            }
            return String(result)
        }

        /**
         * Hides the form fields, buttons and inline errors, shows the CTA that restores them, and
         * hides the keyboard; it does not touch the status spinner.
         */
        private fun showLoading(fragment: LoginDialogFragment) {
            fragment.emailLayout?.visibility = View.GONE
            fragment.passwordLayout?.visibility = View.GONE
            fragment.loginButton?.visibility = View.GONE
            fragment.helpButton?.visibility = View.GONE
            fragment.emailInlineError?.visibility = View.GONE
            fragment.passwordInlineError?.visibility = View.GONE
            fragment.recaptchaDisclaimerCta?.visibility = View.VISIBLE
            KeyboardUtils.hideKeyboard(fragment)
        }

        /** Handle Email input click */
        private fun onEmailFocusChanged(
                fragment: LoginDialogFragment,
                view: View,
                b: Boolean
        ) {
            // The holder's selected state follows the focus flag passed by the listener.
            fragment.emailLayout?.isSelected = b
        }

        /** Handle Password input click */
        private fun onPasswordFocusChanged(
                fragment: LoginDialogFragment,
                view: View,
                b: Boolean
        ) {
            // Reads the field's focus directly instead of the passed flag; both describe the same
            // focus change.
            fragment.passwordLayout?.isSelected = fragment.passwordInput?.hasFocus() == true
        }

        /** Handle Signin click */
        private fun onLoginClicked(fragment: LoginDialogFragment, view: View?) {
            // Check for a valid password, if the user entered one.

            if (fragment.passwordInput?.text.toString().length < MIN_PASSWORD_CHARS) {
                // For a password of fewer than 4 characters, shows the inline error and error
                // background. It also sets a delegate that gives the field the error as its
                // accessibility hint. attemptLogin below checks again and cancels the attempt for
                // the same input.
                fragment.passwordInlineError?.visibility = View.VISIBLE
                fragment.passwordLayout?.setBackgroundResource(R.drawable.login_input_error_background)
                fragment.passwordLayout?.requestFocus()
                fragment.passwordInput?.setAccessibilityDelegate(object : View.AccessibilityDelegate() {
                    override fun onInitializeAccessibilityNodeInfo(host: View, node: AccessibilityNodeInfo) {
                        super.onInitializeAccessibilityNodeInfo(host, node)
                        node.hintText = fragment.resources.getString(R.string.label_password_inline_error)
                    }
                })
            }
            fragment.attemptLogin()
        }

        /**
         * Opens custom url for login help outside of the application
         */
        private fun openLoginHelp(fragment: LoginDialogFragment, view: View?) {
            // The activity is started only when some app can handle the intent, so an unhandled
            // intent does nothing instead of throwing ActivityNotFoundException.
            val supportIntent = Intent(decodeString(""), LOGIN_HELP_URL)
            fragment.activity?.let {
                if (supportIntent.resolveActivity(it.packageManager) != null) {
                    fragment.startActivity(supportIntent)
                }
            }
        }

        private fun openSupportPage(fragment: LoginDialogFragment, view: View?) {
            // Same check as openLoginHelp, for SUPPORT_URL.
            val supportIntent = Intent(decodeString(""), SUPPORT_URL)
            fragment.activity?.let {
                if (supportIntent.resolveActivity(it.packageManager) != null) {
                    fragment.startActivity(supportIntent)
                }
            }
        }
    }

    /**
     * Within this class this is the only call that turns loading off, bringing the form back after
     * attemptLogin showed the spinner.
     */
    fun reset() {
        setLoading(false)
    }

    /**
     * Replaces a field's accessibility text with the error message and its hint with the field's
     * label, so the error is read out while this delegate is installed.
     */
    class LoginErrorAccessibilityDelegate (
            private val errorText: String,
            private val hintText: String
    ) : View.AccessibilityDelegate() {
        override fun onInitializeAccessibilityNodeInfo(v: View, info: AccessibilityNodeInfo) {
            super.onInitializeAccessibilityNodeInfo(v, info)
            info.text = errorText
            info.hintText = hintText
        }
    }
}
