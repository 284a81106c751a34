/*
 * Lists the supported locales, each carrying a language_COUNTRY string. toString returns that
 * string so callers can compare it directly with Locale.toString(), and languageByInt turns such a
 * string back into a constant.
 */
package com.briratro.reveal.driver.analytics;

public enum LanguageType {
    ENGLISH("en_GB"),
    GERMAN("de_DE"),
    AUSTRIAN("de_AT"),
    SWISS("de_CH"),
    SPANISH("es_ES"),
    MEXICAN("es_MX"),
    FRENCH("fr_FR"),
    CANADIAN("fr_CA"),
    DUTCH("nl_NL"),
    POLISH("pl_PL"),
    PORTUGUESE("pt_PT");

    private final String typeId;

    private LanguageType(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeId() {
        return typeId;
    }

    /**
     * Takes a string id and matches it case-insensitively, so "DE_at" returns AUSTRIAN. An unknown
     * or null id throws IllegalArgumentException.
     */
    public static LanguageType languageByInt(String id) {
        for (LanguageType type : LanguageType.values()) {
            if (type.typeId.equalsIgnoreCase(id)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Invalid Type id: " + id);
    }

    @Override
    public String toString() {
        return typeId;
    }
}
