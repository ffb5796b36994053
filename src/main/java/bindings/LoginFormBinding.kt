/*
 * Holds the login form's views, found elsewhere and passed in. They are the email and password
 * inputs with their layouts, holders and inline errors, the action buttons, the reCAPTCHA
 * disclaimer with its button, and a country picker. @JvmField lets Java read them as fields
 * without getters.
 */
package bindings

import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.netflix.mediaclient.ui.auth.login.RecaptchaDisclaimer
import com.netflix.mediaclient.ui.auth.login.phone.CountryFlagPicker
import com.netflix.mediaclient.ui.widget.NetflixTextButton
import com.netflix.mediaclient.ui.widget.NetflixTextView

/** View binding of the login form (the login_form part of layout/login_layout.xml). */
class LoginFormBinding(
    private val rootView: ConstraintLayout,
    @JvmField val countryPicker: CountryFlagPicker,
    @JvmField val emailHolder: LinearLayout,
    @JvmField val emailInlineError: NetflixTextView,
    @JvmField val loginButton: NetflixTextButton,
    @JvmField val helpButton: NetflixTextButton,
    @JvmField val supportButton: NetflixTextButton,
    @JvmField val emailInput: TextInputEditText,
    @JvmField val passwordInput: TextInputEditText,
    @JvmField val passwordHolder: LinearLayout,
    @JvmField val passwordInlineError: NetflixTextView,
    @JvmField val passwordLayout: TextInputLayout,
    @JvmField val recaptchaDisclaimer: RecaptchaDisclaimer,
    @JvmField val recaptchaDisclaimerCta: NetflixTextButton,
    @JvmField val showPasswordButton: NetflixTextButton,
    @JvmField val emailLayout: TextInputLayout,
) : ViewBinding {
    /**
     * The covariant return type lets callers get the ConstraintLayout root directly, without
     * casting the View that ViewBinding declares.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
