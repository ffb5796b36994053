/*
 * Wraps profile-guid reading as a java Function for mapping calls; a profile without a guid maps
 * to null.
 */
package com.netflix.mediaclient.service.user

import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile
import java.util.function.Function

/** Reads a profile's guid. */
object ProfileGuidExtractor : Function<UserProfile, String?> {
    override fun apply(profile: UserProfile): String? = profile.profileGuid
}
