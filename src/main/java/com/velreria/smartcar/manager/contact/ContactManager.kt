/*
 * Turns spoken text into a dialable number. Text made only of digits and spaces is used as the
 * number itself. Any other text is looked up by display name in the device's phone contacts, both
 * as given and with Vietnamese accents stripped. Every number returned has passed
 * isValidPhoneNumber, and null means both routes failed.
 */
package com.velreria.smartcar.manager.contact

import android.content.Context
import android.provider.ContactsContract
import android.text.TextUtils
import android.util.Patterns

import com.velreria.smartcar.model.Contact

import java.text.Normalizer
import java.util.regex.Pattern

object ContactManager {
    /**
     * Example: "090 123 4567" parses to "0901234567" and is returned. "nam" stops parsing at 'n'
     * and goes to the name search. "" parses to "" but fails the length check, so it also goes to
     * the name search.
     */
    fun getPhoneNumber(context: Context, phoneContent: String): String? {
        var number = parsePhoneNumber(phoneContent)
        if (number == null || !isValidPhoneNumber(number)) {
            number = searchContactByName(context, phoneContent)
        }
        return number
    }

    private fun searchContactByName(context: Context, contactName: String): String? {
        val contactNameLowercase = contactName.trim().lowercase()
        val contactNameRemovedAccent = removeAccent(contactNameLowercase)
        // The second pattern is added only when stripping accents changed the name. For example,
        // "đức" also searches "duc", while plain ASCII input needs just one pattern.
        val validContacts =
            if (contactNameLowercase != contactNameRemovedAccent) getContactByName(context, contactNameLowercase, contactNameRemovedAccent)
            else getContactByName(context, contactNameLowercase)
        // Stored names are already trimmed and lowercased, so the checks below compare like with
        // like. They are tried in priority order: exact, exact unaccented, prefix, prefix
        // unaccented, then the first row returned.
        if (validContacts.isEmpty()) return null
        else if (validContacts.size ==1) return validContacts.first().phoneNumber

        // Try find complete contact
        var contactResult = validContacts.find { it.name == contactNameLowercase }
        if (contactResult != null) return contactResult.phoneNumber
        // Try find complete remove accent contact
        contactResult = validContacts.find { it.name == contactNameRemovedAccent }
        if (contactResult != null) return contactResult.phoneNumber

        // Try find start with contact
        contactResult = validContacts.find { it.name.startsWith(contactNameLowercase) }
        if (contactResult != null) return contactResult.phoneNumber
        // Try find remove accent start with contact
        contactResult = validContacts.find { it.name.startsWith(contactNameRemovedAccent) }
        if (contactResult != null) return contactResult.phoneNumber

        // Fall back to the first match
        return validContacts.first().phoneNumber
    }

    /**
     * Reads phone data rows, so a contact with several numbers gives one Contact per number. Each
     * pattern wraps the name in % for a substring match. Rows with an empty name, an empty number
     * or a failing number are dropped.
     */
    private fun getContactByName(context: Context, contactName1: String, contactName2: String? = null): ArrayList<Contact> {
        val validContacts = ArrayList<Contact>()
        val selection = if (contactName2 == null) "display_name LIKE ?" else {
            "display_name LIKE ? OR display_name LIKE ?"
        }
        val selectionArgs = if (contactName2 == null) arrayOf("%$contactName1%")
        else arrayOf("%$contactName1%", "%$contactName2%")
        context.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, selection, selectionArgs, null)?.let {
            while (it.moveToNext()) {
                val name = it.getString(it.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                val number = it.getString(it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                if (name.isNullOrEmpty() || number.isNullOrEmpty() || !isValidPhoneNumber(number)) continue
                val validName = name.trim().lowercase()
                validContacts.add(Contact(validName, number))
            }
            it.close()
        }
        return validContacts
    }

    /**
     * Keeps digits and skips spaces. Any other character, such as '+' or '-', makes the whole text
     * count as not a number.
     */
    private fun parsePhoneNumber(text: String): String? {
        var number = StringBuilder()
        for (i in text.indices) {
            val char = text[i].toString()
            if (TextUtils.isDigitsOnly(char)) number.append(char)
            else if (char != " ") return null
        }

        return number.toString()
    }

    /**
     * Needs at least three characters and a full match of Android's general phone pattern.
     */
    private fun isValidPhoneNumber(phoneNumber: String) =
            phoneNumber.length >= 3 &&
                    Patterns.PHONE.matcher(phoneNumber).matches()

    /**
     * NFD splits accented letters into a base letter plus combining marks, which the regex
     * removes. đ and Đ do not decompose, so they are mapped by hand. For example, "Đức" becomes
     * "Duc".
     */
    fun removeAccent(unicodeString: String): String {
        val decomposed = Normalizer.normalize(unicodeString, Normalizer.Form.NFD)
        val pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")
        return pattern.matcher(decomposed).replaceAll("")
                .replace('đ', 'd')
                .replace('Đ', 'D')
    }

}
