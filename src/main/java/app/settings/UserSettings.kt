/*
 * Keeps the user's login and map preferences in one lazily created instance, filled by the load()
 * call in its init block. getSaveAction returns a lambda that writes every field into a
 * SharedPreferences.Editor, and readFrom reads the same keys back with their defaults. Company and
 * user names and the password are written only while rememberMe is true; otherwise their keys get
 * null. The password is held as plain text in memory and is encrypted and Base64-encoded only when
 * it is written.
 */
package app.settings

import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import pl.cysavo.pda.android.easysharebusiness.R
import app.session.AppSession
import pl.garbevio.m.comboclientmobile.tools.EncryptionHelper

class UserSettings private constructor() : BaseSettings() {

    /**
     * True when the session is offline or mapType equals 1; readFrom defaults mapType to 1 when
     * nothing is stored.
     */
    val isLocalMode: Boolean
        get() = AppSession.getInstance().isOfflineMode() || mapType == 1

    /**
     * Save and read must build the same key, so changing any part leaves stored passwords
     * undecryptable.
     */
    private fun getKey(): String {
        return "K10" + AppSession.getInstance().getString(R.string.K2) + "400"
    }

    @get:JvmName("isRememberMe")
    var rememberMe: Boolean = true
    @get:JvmName("isAutoLogin")
    var autoLogin = true
    /**
     * Only readFrom replaces these lists; the save action appends to them.
     */
    var suggestedCompanyNames = ArrayList<String>()
        private set
    var suggestedUserNames = ArrayList<String>()
        private set
    var companyName: String = ""
    var foreignCompanyName: String? = null
    var userName: String = ""
    var foreignUserName: String? = null
    /**
     * Despite the JVM accessor names, this field holds the decrypted password.
     */
    @get:JvmName("getEncryptedPassword") @set:JvmName("setEncryptedPassword")
    var password: String = ""
    var mapType: Int = 0
    var googleMapType: Int = 0
    @get:JvmName("isMapTrafficEnabled")
    var mapTrafficEnabled: Boolean = false
    var loadAlarmFor: Int = 0
        private set
    var historyToolTipClosed: Boolean = false

    /**
     * Placed after all property initializers, which run in source order; a field with an
     * initializer declared below this block would overwrite the loaded value.
     */
    init {
        load()
    }

    /**
     * The lambda reads the fields when it runs, not when it is returned.
     */
    override fun getSaveAction(): (SharedPreferences.Editor) -> Unit {
        return { editor ->
            editor.putBoolean(rememberMeKey, rememberMe)
            editor.putBoolean(UserSettings.autoLoginKey, autoLogin)
            // On Android, putString with null removes the key, so readFrom then falls back to "".
            editor.putString(UserSettings.companyNameKey, if (rememberMe) companyName else null)
            editor.putString(UserSettings.userNameKey, if (rememberMe) userName else null)
            editor.putString(UserSettings.foreignCompanyNameKey, if (rememberMe) foreignCompanyName else null)
            editor.putString(UserSettings.foreignUserNameKey, if (rememberMe) foreignUserName else null)
            // Removing the old entry comes first, so it is dropped even if encryption throws; the
            // warning is logged and the later puts still run.
            try {
                // The old password entry is dropped; the password is kept under googleKey only
                editor.remove(UserSettings.encryptedPasswordKey)
                editor.putString(UserSettings.googleKey, if (rememberMe) Base64.encodeToString(EncryptionHelper.encryptString(password, getKey()), Base64.NO_WRAP) else null)
            } catch (e: Exception) {
                Log.w("Settings", e)
            }

            // A name is added only once; saving user "a" twice leaves one "a".
            if (rememberMe) {
                if (companyName.isNotEmpty() && !suggestedCompanyNames.contains(companyName))
                    suggestedCompanyNames.add(companyName)
                if (userName.isNotEmpty() && !suggestedUserNames.contains(userName))
                    suggestedUserNames.add(userName)
            }
            // Entries are joined with ";", so a name containing ";" reads back as two entries.
            editor.putString(suggestedCompanyNamesKey, TextUtils.join(separator, suggestedCompanyNames))
            editor.putString(suggestedUserNamesKey, TextUtils.join(separator, suggestedUserNames))
            editor.putInt(UserSettings.mapTypeKey, this@UserSettings.mapType)
            editor.putBoolean(mapTrafficEnabledKey, mapTrafficEnabled)
            editor.putInt(googleMapTypeKey, googleMapType)
            editor.putInt(loadAlarmForKey, loadAlarmFor)
            editor.putBoolean(historyToolTipClosedKey, historyToolTipClosed)

            Unit
        }
    }

    override fun readFrom(preferences: SharedPreferences) {
        rememberMe = preferences.getBoolean(rememberMeKey, true)
        autoLogin = preferences.getBoolean(autoLoginKey, autoLogin)
        // Splitting "" gives [""], which dropLastWhile trims to an empty list; "a;b" gives [a, b].
        suggestedCompanyNames = ArrayList(preferences.getString(suggestedCompanyNamesKey, "")!!.split(separator.toRegex()).dropLastWhile { it.isEmpty() })
        companyName = preferences.getString(companyNameKey, "")!!
        suggestedUserNames = ArrayList(preferences.getString(suggestedUserNamesKey, "")!!.split(separator.toRegex()).dropLastWhile { it.isEmpty() })
        userName = preferences.getString(userNameKey, "")!!
        foreignCompanyName = preferences.getString(foreignCompanyNameKey, "")!!
        foreignUserName = preferences.getString(foreignUserNameKey, "")!!
        try {
            val encryptedPassword = preferences.getString(encryptedPasswordKey, "")
            val encryptedPassword2 = preferences.getString(googleKey, "")
            // The old entry is decrypted without a key, the newer one with getKey()
            if (encryptedPassword != null && encryptedPassword.isNotEmpty()) {
                password = EncryptionHelper.decryptToString(Base64.decode(encryptedPassword, Base64.NO_WRAP), null)
            } else if (encryptedPassword2 != null && encryptedPassword2.isNotEmpty()) {
                password = EncryptionHelper.decryptToString(Base64.decode(encryptedPassword2, Base64.NO_WRAP), getKey())
            }
        } catch (e: Exception) {
            Log.w("Settings", e)
        }

        // These fallbacks of 1 differ from the field initializers of 0, so values read with
        // nothing stored are not the constructor defaults.
        mapType = preferences.getInt(mapTypeKey, 1)
        mapTrafficEnabled = preferences.getBoolean(mapTrafficEnabledKey, false)
        googleMapType = preferences.getInt(googleMapTypeKey, 1)
        loadAlarmFor = preferences.getInt(loadAlarmForKey, 1)
        historyToolTipClosed = preferences.getBoolean(historyToolTipClosedKey, false)
    }

    companion object {

        private val rememberMeKey = "rememberMeKey"
        private val autoLoginKey = "autoLoginPreferencesKey"
        private val suggestedCompanyNamesKey = "suggestedCompanyNamesKey"
        private val suggestedUserNamesKey = "suggestedUserNamesKey"
        private val separator = ";"
        private val companyNameKey = "companyNameKey"
        private val userNameKey = "uUserNameKey"
        private val foreignCompanyNameKey = "foreignCompanyNameKey"
        private val foreignUserNameKey = "foreignUserNameKey"
        private val encryptedPasswordKey = "encryptedPasswordKey"
        private val googleKey = "googleKey"
        private val mapTypeKey = "mapTypeKey"
        private val googleMapTypeKey = "googleMapTypeKey"
        private val mapTrafficEnabledKey = "isMapTrafficEnabledKey"
        private val loadAlarmForKey = "loadAlarmForKey"
        private val historyToolTipClosedKey = "isHistoryToolTipClosedKey"

        /**
         * lazy defaults to synchronized initialization, so concurrent first calls create and load
         * a single instance.
         */
        private val instanceKey = lazy { UserSettings() }

        fun getInstance(): UserSettings {
            return instanceKey.value
        }
    }
}
