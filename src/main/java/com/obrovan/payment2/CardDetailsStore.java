package com.obrovan.payment2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obrovan.frendyLibs.AppHelper2;
import com.obrovan.frendyLibs.CoreManager;

import org.linphone.core.LinphoneCore;

/**
 * Clears the card details kept in the default shared preferences.
 */
 public final class CardDetailsStore {
    Context context;
    LinphoneCore core = CoreManager.getCoreOrNull();
     AppHelper2 repository = AppHelper2.getInstance();

    public CardDetailsStore(Context context, AppHelper2 repository){
        this.context = context;
        this.repository=repository;
    }

    /**
     * Returns false only when removing entry 1 throws. When the call succeeds, entry 1 really is
     * removed, so this check is not side-effect free.
     */
    public static boolean isStoreAvailable() {
        AppHelper2.getEntryCount();
         try {
            AppHelper2.removeEntry(1);
        } catch (Exception e) {

            return false;
        }

        return true;
    }

    public static void clearAllEntries() {
        // The count is read once before the loop, and indices run from the last down to 0, so each
        // removal leaves the entries still to be removed where they were.
        int numEntries = AppHelper2.getEntryCount();

        for (int i = numEntries - 1; i >= 0; i--) {
            // A failed removal is caught per index, so one bad entry does not stop the remaining
            // removals.
            try {
                AppHelper2.removeEntry(i);
            } catch (Exception e) {
                 // entries that cannot be removed are skipped
            }
        }
    }


    /**
     * Each card key is overwritten with an empty string rather than removed, and the save flag is
     * stored as the string "false", not a boolean.
     */
    public void clearCardDetails(){

        saveString("CardNumber","",this.context);
        saveString("CardYear","",this.context);
        saveString("CardMonth","",this.context);
        saveString("CardCVC","",this.context);
        saveString("CardName","",this.context);
        saveString("CardEmail","",this.context);
        saveString("CardAddress","",this.context);
        saveString("CardCity","",this.context);
        saveString("CardZipCode","",this.context);
        saveString("CardCountry","",this.context);
        saveString("CardDetailsSaveInApp","false",this.context);

    }

     /**
      * commit() writes synchronously, and each call commits alone, so clearCardDetails performs
      * eleven separate writes.
      */
     private static void saveString(String key, String value, Context context) {
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefsEditor.putString(key, value);
        prefsEditor.commit();
    }



}
