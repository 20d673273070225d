/*
 * Immutable value pairing a contact's name with a phone number.
 */
package com.velreria.smartcar.model

data class Contact (val name: String, val phoneNumber: String)
