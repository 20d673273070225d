/*
 * Replaces Geocoder under Robolectric so both lookups answer from one address held in the
 * companion. answer sets that address and opens all names, knownNames narrows which place names
 * resolve, and reset clears both between tests. maxResults is ignored, and with no address set
 * both return an empty list.
 */
package com.velreria.smartcar.host

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import java.util.Locale

/** The device's geocoder: answers the fix's point and place names with one address. */
@Implements(Geocoder::class)
class PhoneGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = listOfNotNull(place)

    @Implementation
    fun getFromLocationName(locationName: String, maxResults: Int): List<Address> =
        if (knownNames?.contains(locationName) == false) emptyList() else listOfNotNull(place)

    companion object {
        private var place: Address? = null

        /** Names the geocoder knows; null for any. */
        var knownNames: Set<String>? = null

        fun answer(latitude: Double, longitude: Double, addressLine: String) {
            place = Address(Locale("vi")).apply {
                this.latitude = latitude
                this.longitude = longitude
                setAddressLine(0, addressLine)
            }
            knownNames = null
        }

        @JvmStatic
        @Resetter
        fun reset() {
            place = null
            knownNames = null
        }
    }
}
