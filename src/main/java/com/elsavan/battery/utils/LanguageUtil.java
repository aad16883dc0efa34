/*
 * Two static tables keyed by the same two-letter language codes. languages maps a code to the name
 * shown to the user, and languageLocales maps it to the Locale to apply. SettingActivity looks up
 * the stored code in languages and shows a system-default label for unknown codes, so a code added
 * to one map belongs in the other too.
 */
package com.elsavan.battery.utils;

import java.util.HashMap;
import java.util.Locale;

public class LanguageUtil {
    public final static HashMap<String, String> languages = new HashMap<>();
    public final static HashMap<String, Locale> languageLocales = new HashMap<>();
    static {
        //系统已有提供为Locale的常量
        languages.put("en","English");//English
        languages.put("zh","中文");//简体中文
        languages.put("fr","Français");//French
        languages.put("de","Deutsch");//Deutsch
        languages.put("be","Беларуская");//Беларуская
        languages.put("ru","Русский язык");//Русский язык
        languages.put("pt","Português");//Português
        languages.put("pl","Polska");//Polish
        languages.put("it","Italiana");//Italian

        // en and it map to language-only Locales, while the other entries also carry a country,
        // such as zh_CN or de_DE.
        languageLocales.put("en",Locale.ENGLISH);//English
        languageLocales.put("zh",Locale.SIMPLIFIED_CHINESE);//简体中文
        languageLocales.put("fr",Locale.FRANCE);//French
        languageLocales.put("de",Locale.GERMANY);//Deutsch
        languageLocales.put("be",new Locale("be", "BY"));//Беларуская
        languageLocales.put("ru",new Locale("ru", "RU"));//Русский язык
        languageLocales.put("pt",new Locale("pt", "PT"));//Português
        languageLocales.put("pl",new Locale("pl", "PL"));//Polish
        languageLocales.put("it",Locale.ITALIAN);//Italian
    }

}
