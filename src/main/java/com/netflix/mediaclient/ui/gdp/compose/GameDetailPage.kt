/*
 * Builds the game details screen in Compose as one vertically scrolling column drawn entirely from
 * its parameters, plus separate loading and error pages. Each optional field appears only when it
 * is non-null, so a game with little data gives a shorter page. Text goes through PageText and
 * remote pictures through UrlImage. Images load asynchronously from the LocalImageRepository
 * composition local and appear once loaded; with no repository provided, no remote image is drawn.
 * Rating icons come from ContentAdvisoryProvider resource lookups and are turned into bitmaps on
 * the device.
 */
package com.netflix.mediaclient.ui.gdp.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import android.content.res.Configuration
import com.netflix.mediaclient.ui.gdp.viewmodel.MoreGameDetailsData
import com.netflix.mediaclient.ui.gdp.viewmodel.SimilarGame
import com.netflix.mediaclient.ui.gdp.viewmodel.contentAdvisory.ContentAdvisory
import com.netflix.mediaclient.ui.gdp.viewmodel.contentAdvisory.ContentAdvisoryProvider
import com.netflix.nfgsdk.R
import images.LocalImageRepository

/** The game details page: billboard, icon, name, genre, play or install, share, text, ratings, related games. */
@Composable
fun GameDetailPage(
    portraitBillboardImageUrl: String?,
    landscapeBillboardImageUrl: String?,
    appIconImageUrl: String?,
    gameName: String,
    subGameName: String?,
    genre: String?,
    isInstalled: Boolean,
    onGameClick: () -> Unit,
    onShare: () -> Unit,
    description: String?,
    supplementalMessage: String?,
    tags: List<String>?,
    orientation: String?,
    mediaList: List<String>?,
    relatedGames: List<SimilarGame>,
    onRelatedGameClick: (SimilarGame) -> Unit,
    advisory: ContentAdvisory?,
    certificationDescription: String?,
    moreGameDetails: MoreGameDetailsData,
    onBack: () -> Unit,
) {
    // Read from the composition's configuration, so a rotation recomposes the page and swaps the
    // billboard URL.
    val landscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        PageText(stringResource(R.string.gdp_back), Modifier.clickable(onClick = onBack))
        // UrlImage applies its size to both width and height, so this billboard is drawn 160 by
        // 160 dp.
        UrlImage(if (landscape) landscapeBillboardImageUrl else portraitBillboardImageUrl, 160)
        Row {
            UrlImage(appIconImageUrl, 48)
            Column(Modifier.padding(start = 8.dp)) {
                PageText(gameName, size = 20)
                subGameName?.let { PageText(it) }
                genre?.let { PageText(it) }
            }
        }
        Row {
            // One callback serves both states; isInstalled switches only the label between play
            // and install.
            PageText(
                stringResource(if (isInstalled) R.string.gdp_play else R.string.gdp_install),
                Modifier.clickable(onClick = onGameClick).padding(8.dp),
                size = 18,
            )
            PageText(stringResource(R.string.gdp_share), Modifier.clickable(onClick = onShare).padding(8.dp), size = 18)
        }
        description?.let { PageText(it) }
        supplementalMessage?.let { PageText(it) }
        // Tags are joined with a middle dot, so ["Puzzle", "Casual"] becomes "Puzzle · Casual"; an
        // empty list shows nothing.
        tags?.takeIf { it.isNotEmpty() }?.let { PageText(it.joinToString(" · ")) }
        orientation?.let { PageText(it) }
        mediaList?.forEach { UrlImage(it, 90) }
        Advisory(advisory)
        certificationDescription?.let { PageText(it) }
        with(moreGameDetails) {
            // listOfNotNull drops the missing details, and each present one becomes its own line
            // in this order. The player range appears only when a maximum exists: a minimum of 1
            // and a maximum of 4 give "1-4".
            listOfNotNull(
                certification, certificationDescriptions?.joinToString(", "), certificationContentDescription,
                modes?.joinToString(", "), maxNumberOfPlayers?.let { "$minNumberOfPlayers-$it" },
                connectivityRequirements, compatibilityRequirements, allLanguages?.joinToString(", "),
                controllerSupport?.toString(), developer, version, releaseYear?.toString(),
            ).forEach { PageText(it) }
        }
        // The heading appears only when there is at least one related game.
        if (relatedGames.isNotEmpty()) PageText(stringResource(R.string.gdp_related_games), size = 18)
        // Each row is clickable as a whole and hands its game to the caller, which decides where
        // to navigate.
        relatedGames.forEach { game ->
            Row(Modifier.clickable { onRelatedGameClick(game) }.padding(vertical = 4.dp)) {
                UrlImage(game.artworkUrl, 48)
                Column(Modifier.padding(start = 8.dp)) {
                    PageText(game.title)
                    PageText(game.genre)
                }
            }
        }
    }
}

/** Shown while the game's details load. */
@Composable
fun GameDetailLoadingPage() {
    PageText(stringResource(R.string.gdp_loading), Modifier.padding(16.dp))
}

/** Shown when the game's details could not be loaded. */
@Composable
fun GameDetailErrorPage() {
    PageText(stringResource(R.string.gdp_error), Modifier.padding(16.dp))
}

@Composable
private fun Advisory(advisory: ContentAdvisory?) {
    // With no advisory, nothing is drawn, not even an empty row.
    advisory ?: return
    val context = LocalContext.current
    Row {
        // The rating icon is looked up from the whole advisory and labeled with its rating value;
        // a null resource skips the icon.
        ContentAdvisoryProvider.getRatingIconResource(context, advisory)?.let { Icon(it, advisory.ratingValue) }
        // Descriptor icons need both a board and an id on each icon; icons whose id or resource is
        // missing are skipped.
        advisory.advisoryBoard?.let { board ->
            advisory.icons?.forEach { icon ->
                icon.iconId?.let { ContentAdvisoryProvider.getAdvisoryIconResource(context, board, it) }?.let { Icon(it, icon.text) }
            }
        }
    }
    // The text parts follow the icons in this fixed order, and null parts are skipped.
    listOfNotNull(advisory.i18nRating, advisory.ratingDescription, advisory.i18nAdvisories, advisory.message).forEach { PageText(it) }
}

@Composable
private fun Icon(resId: Int, description: String?) {
    val context = LocalContext.current
    // The drawable is turned into a 48 by 48 pixel bitmap once per resource id and drawn at 32 dp;
    // the !! throws if the id has no drawable.
    val bitmap = remember(resId) { ContextCompat.getDrawable(context, resId)!!.toBitmap(48, 48).asImageBitmap() }
    Image(bitmap, description, Modifier.size(32.dp))
}

@Composable
private fun UrlImage(url: String?, heightDp: Int) {
    val repository = LocalImageRepository.current
    // Returns before any state is created, so a null or empty URL draws nothing.
    if (url.isNullOrEmpty() || repository == null) return
    // Keyed on the URL, so a new URL resets the image to null, and the effect below loads it
    // again.
    var image by remember(url) { mutableStateOf<ImageBitmap?>(null) }
    // A failed load is turned into null, so no image is drawn and no error is shown.
    LaunchedEffect(url) { image = runCatching { repository.loadImage(url) }.getOrNull() }
    image?.let { Image(it, null, Modifier.size(heightDp.dp)) }
}

@Composable
private fun PageText(text: String, modifier: Modifier = Modifier, size: Int = 14) {
    // All page text uses the ui_on_background color; size is in sp and defaults to 14.
    BasicText(text, modifier, style = TextStyle(color = colorResource(R.color.ui_on_background), fontSize = size.sp))
}
