/*
 * Ties three supported locales to constants and resolves any Locale back to one: an exact match
 * first, then the language code alone, else EN, which is also returned for null.
 */
package com.torvalia.shopmanager.model.enumType;

import java.util.Locale;

public enum Language {
    ZH(Locale.SIMPLIFIED_CHINESE), EN(Locale.ENGLISH), TW(Locale.TRADITIONAL_CHINESE);

    private Locale locale;


    private Language(Locale locale) {
        this.locale = locale;

    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * For example, en_GB misses the exact pass and resolves to EN by language, while zh_HK
     * resolves to ZH, the first declared constant whose language is zh.
     */
    public static Language getLanguageByLocal(Locale locale){
        if(locale!=null){
            Language[] values = Language.values();
            for ( Language language : values) {
                Locale templocale=language.locale;
                if(templocale.equals(locale)){
                    return language;
                }
            }
            return getLanguageByValue(locale);
        }
        return EN;
    }

    private  static Language getLanguageByValue(Locale locale){
        Language[] values = Language.values();
        for ( Language language : values) {
            if(language.getLocale().getLanguage().equals(locale.getLanguage())){
                return language;
            }
        }
        return EN;
    }
}
