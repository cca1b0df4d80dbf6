package com.drabenex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Map;
import java.util.Set;

/**
 * Process-wide singleton. Every method reads and writes one preference file named after the app
 * label.
 */
public class SharedPreferencesManager {

    private Context context;
    private static SharedPreferencesManager instance;
    /**
     * Public and mutable. A change here affects every later read and write.
     */
    public static int _MODE = Context.MODE_PRIVATE;
    private String mPrefName;

    private SharedPreferencesManager(Context context, String prefName) {
        this.context = context;
        this.mPrefName = prefName;
    }

    public static SharedPreferencesManager getInstance(Context context) {

        // The first caller's context wins. The label is resolved once, so a different label, such
        // as another locale's, means a different file.
        if (instance == null) {
            instance = new SharedPreferencesManager(context, context.getApplicationInfo().loadLabel(context
                    .getPackageManager()).toString());
        }
        return instance;
    }

    /**
     * utilitario para retornar referencia ao SharedPreferences
     *
     * @return SharedPreferences da aplicacao
     */
    public SharedPreferences getSharedPrefs() {
        return context.getSharedPreferences(mPrefName, _MODE);
    }

    /**
     * utilitario para limpar todos pares chave/valor do SharedPreference
     */
    public void removerAllKeys() {
        SharedPreferences settings = context.getSharedPreferences(mPrefName, _MODE);
        Map<String, ?> allEntries = settings.getAll();
        Editor editor = settings.edit();
        // Removes every key present when read. A single commit applies all removals.
        for (Map.Entry<String, ?> key : allEntries.entrySet()) {
            editor.remove(key.getKey());
        }
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    /**
     * utilitario para remover um valor usando sua chave correspondente
     *
     * @param key chave correspondente ao valor a ser removido
     */
    public void removekey(String key) {
        SharedPreferences settings = context.getSharedPreferences(mPrefName, _MODE);
        Editor editor = settings.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * utilitario para recuperar valor especifico do SharedPreference
     * @param key
     * @return valor
     */
    public String getValue(String key) {
        SharedPreferences settings = getSharedPrefs();
        // Returns null when the key is absent. SharedPreferences throws if the stored value is not
        // a String.
        return settings.getString(key, null);
    }

    /**
     * utilitario para recuperar set de valores específicos do SharedPreference
     * @param key
     * @return set de valores, se houver
     */
    public Set<String> getStringSet(String key){
        // Returns null when the key is absent.
        return getSharedPrefs().getStringSet(key, null);
    }

    /**
     * utilitario para salvar registros
     *
     * @param key   chave correspondente ao valor
     * @param value valor a ser inserido
     */
    public void setValue(String key, String value) {
        SharedPreferences sharedPref = getSharedPrefs();
        Editor editor = sharedPref.edit();
        // A null value removes the key.
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * metodo para salvar set de valores
     * @param key chave corresponte ao conjunto de valores
     * @param values set de valores a ser inserido
     */
    public void setStringSet(String key, Set<String> values){
        SharedPreferences sharedPref = getSharedPrefs();
        Editor editor = sharedPref.edit();
        editor.putStringSet(key, values);
        editor.commit();
    }
}
