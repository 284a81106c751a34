/*
 * Maps a Locale to a form identifier by comparing the locale's string form with the typeId of each
 * LanguageType, falling back to the English identifier when nothing matches. Matching is exact and
 * case-sensitive on the whole string, so "de_DE" selects the German form while "de" or "de_de"
 * fall through to the default.
 */
package com.briratro.reveal.driver.analytics;

import java.util.Locale;

public class FormFactory {

    public static String getFormId(Locale locale) {
        // Kept for ENGLISH and for every locale not listed below.
        String formId = "5ab3c43c342bcd108703fd6c"; // Default English
        // Each branch compares Locale.toString(), for example "fr_CA" for Locale.CANADA_FRENCH,
        // with the constant's toString(), which returns its typeId. A null locale throws
        // NullPointerException here.
        if (locale.toString().equals(LanguageType.ENGLISH.toString())) {
            // do nothing
        } else if (locale.toString().equals(LanguageType.GERMAN.toString())) {
            formId = "5ac374b27c28bd15b0706efb";
        } else if (locale.toString().equals(LanguageType.AUSTRIAN.toString())) {
            formId = "5ac374d77c28bd371224112c";
        } else if (locale.toString().equals(LanguageType.SWISS.toString())) {
            formId = "5ac374eb342bcd344d4b6892";
        } else if (locale.toString().equals(LanguageType.SPANISH.toString())) {
            formId = "5ac37505342bcd366e5b89e6";
        } else if (locale.toString().equals(LanguageType.MEXICAN.toString())) {
            formId = "5ac37518342bcd34b40fcc61";
        } else if (locale.toString().equals(LanguageType.FRENCH.toString())) {
            formId = "5ac37526342bcd366f53219a";
        } else if (locale.toString().equals(LanguageType.CANADIAN.toString())) {
            formId = "5ac375357c28bd320147db78";
        } else if (locale.toString().equals(LanguageType.DUTCH.toString())) {
            formId = "5ac375437c28bd31592e1fa7";
        } else if (locale.toString().equals(LanguageType.POLISH.toString())) {
            formId = "5ac37550342bcd15421c2d53";
        } else if (locale.toString().equals(LanguageType.PORTUGUESE.toString())) {
            formId = "5ac37572342bcd389c7ae17d";
        }

        return formId;
    }

}
