/*
 * Binds one achievement card in an Epoxy list: the model's attributes are copied onto the views
 * found by Holder, and the text sizes and stroke colour ids come from an Assets object. bind first
 * starts the image load, then resets auto-sizing on both text views, and only then sets the text,
 * because the reset clears the text. Assets is built from the first bound holder's context and
 * kept for the model's lifetime. unbind releases the image view before Epoxy's own unbind.
 */
package com.netflix.mediaclient.ui.achievements.epoxy_models

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.google.android.material.card.MaterialCardView
import com.google.android.material.imageview.ShapeableImageView
import com.netflix.mediaclient.ui.achievements.SublistTitlesController
import com.netflix.mediaclient.ui.epoxy_models.api.KotlinEpoxyHolder
import com.netflix.mediaclient.ui.epoxy_models.api.bindRequiredView
import com.netflix.mediaclient.ui.widget.NetflixImageView
import com.netflix.mediaclient.ui.widget.NetflixTextView
import com.netflix.nfgsdk.R
import com.netflix.nfgsdk.internal.qoe.api.navigation.RenderCompletionListener

abstract class AchievementCardModel : EpoxyModelWithHolder<AchievementCardModel.Holder>() {

  @EpoxyAttribute var achievementImageUrl: String? = null
  /**
   * DoNotHash leaves this drawable out of the model's hash, so changing only the fallback image
   * does not by itself count as a model change when Epoxy diffs.
   */
  @EpoxyAttribute(EpoxyAttribute.Option.DoNotHash) var fallbackImage: Drawable? = null
  @EpoxyAttribute var title: String? = null
  @EpoxyAttribute var description: String? = null
  /**
   * first is the visible status text and second its accessibility description; null hides the
   * status view.
   */
  @EpoxyAttribute var statusText: Pair<String, String>? = null
  @EpoxyAttribute var background: Drawable? = null
  @EpoxyAttribute var sublistType: SublistTitlesController.SublistType? = null
  /**
   * Applied as the alpha of the whole item view, so it fades the entire card.
   */
  @EpoxyAttribute var opacity: Float = 1f
  /**
   * Chooses between the highlight and normal stroke colour resources at bind time.
   */
  @EpoxyAttribute var highlight: Boolean = false
  @EpoxyAttribute var posInSublist: Int = 0
  @EpoxyAttribute var renderCompletionListener: RenderCompletionListener? = null

  private lateinit var assets: Assets

  override fun bind(holder: Holder) {
    super.bind(holder)
    // Created once per model instance; later binds reuse the same pixel sizes and colour ids.
    if (!::assets.isInitialized) assets = Assets(holder.itemView.context)
    // fallbackImage fills both drawable arguments, and the listener is handed on with the image
    // request.
    holder.imageView.showImage(
      achievementImageUrl,
      fallbackImage,
      fallbackImage,
      renderCompletionListener
    )
    // Must run before the text is set below, since setupAutoSizeText clears the text.
    holder.titleView.setupAutoSizeText(
      assets.titleAutoSizeMinTextSize,
      assets.titleAutoSizeMaxTextSize
    )
    holder.descriptionView.setupAutoSizeText(
      assets.descAutoSizeMinTextSize,
      assets.descAutoSizeMaxTextSize
    )
    holder.titleView.text = title
    holder.descriptionView.text = description
    // Visibility, text and content description are all taken from the same pair, so they stay
    // consistent when statusText is null.
    holder.statusTextView.isVisible = statusText != null
    holder.statusTextView.text = statusText?.first
    holder.statusTextView.contentDescription = statusText?.second
    holder.backgroundView.background = background
    // Takes a colour resource id, not a colour value.
    holder.backgroundView.setStrokeColorResource(
      if (highlight) assets.strokeColorHighlightRes else assets.strokeColorNormalRes
    )
    holder.itemView.alpha = opacity
  }

  override fun getDefaultLayout(): Int {
    return R.layout.achievement_card
  }

  override fun unbind(holder: Holder) {
    // Released before super.unbind so the image view is cleared while the holder is still attached
    // to this model.
    holder.imageView.onViewRecycled()
    super.unbind(holder)
  }

  companion object {
      private var holderParamName = ""
      private var viewParamName = ""
      private var assetsUninitializedName = ""
      private var contextExpressionName = ""

    /**
     * Runs when the companion class is loaded, so the name fields are filled before any call.
     */
    init {
            initStrings()
    }

    private fun NetflixTextView.setupAutoSizeText(autoSizeMinTextSize: Int, autoSizeMaxTextSize: Int) {
      // Turn auto-sizing off and clear the text before applying the new range,
      // then request a new layout once the view has been updated.
      TextViewCompat.setAutoSizeTextTypeWithDefaults(
        this,
        TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE
      )
      text = ""
      // Sizes come from getDimensionPixelSize, hence the pixel unit; the step of 1 lets every
      // whole pixel size in the range be chosen.
      TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
        this,
        autoSizeMinTextSize,
        autoSizeMaxTextSize,
        1,
        TypedValue.COMPLEX_UNIT_PX
      )
      post { requestLayout() }
    }

      @JvmStatic
      fun initStrings(reverse: Boolean = false) {
          // With reverse true, the no-argument call assigns every field first, then the lines
          // below assign them again.
          if (reverse) initStrings()
          viewParamName = decryptString("")
          contextExpressionName = decryptString("")
          assetsUninitializedName = decryptString("")
          holderParamName = decryptString("")
      }
  }

  /**
   * [EpoxyHolder] view binder.
   */
  class Holder : KotlinEpoxyHolder() {
    /**
     * Each view is looked up by id in the achievement_card layout through bindRequiredView.
     */
    val card: MaterialCardView by bindRequiredView(R.id.achievement_card, true)
    val backgroundView: ShapeableImageView by bindRequiredView(R.id.background, true)
    val group: View by bindRequiredView(R.id.group, true)
    val imageView: NetflixImageView by bindRequiredView(R.id.image, true)
    val titleView: NetflixTextView by bindRequiredView(R.id.body, true)
    val descriptionView: NetflixTextView by bindRequiredView(R.id.description, true)
    val statusTextView: NetflixTextView by bindRequiredView(R.id.statusText, true)
  }

  /**
   * Static resources.
   */
  class Assets(context: Context) {
    /**
     * getDimensionPixelSize turns each dimension into a whole pixel count, matching the pixel unit
     * used in setupAutoSizeText.
     */
    val titleAutoSizeMinTextSize = context.resources.getDimensionPixelSize(
      R.dimen.achievement_card_title_min_text_size
    )
    val titleAutoSizeMaxTextSize = context.resources.getDimensionPixelSize(
      R.dimen.achievement_card_title_max_text_size
    )
    val descAutoSizeMinTextSize = context.resources.getDimensionPixelSize(
      R.dimen.achievement_card_description_min_text_size
    )
    val descAutoSizeMaxTextSize = context.resources.getDimensionPixelSize(
      R.dimen.achievement_card_description_max_text_size
    )
    /**
     * These are resource ids, which setStrokeColorResource resolves when the card is bound.
     */
    val strokeColorHighlightRes = R.color.achievement_card_glow_stroke
    val strokeColorNormalRes = R.color.achievement_card_stroke

    companion object {
        private var contextParamName = ""

        init {
            // Fills contextParamName when the Assets companion class is loaded.
            initStrings()
        }

        @JvmStatic
        fun initStrings(reverse: Boolean = false) {
            if (reverse) initStrings()
            contextParamName = decryptString("")
        }
    }
  }
}
