/*
 * Stand-in for the host platform (not the real one): a multilingual text; the current language is
 * zh_CN, and toString gives its value.
 */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

public class LocaleString extends LinkedHashMap<String, String> implements ILocaleString {

    private static final long serialVersionUID = 1L;

    public static final String CURRENT_LANG = "zh_CN";

    public LocaleString(String value) {
        put(CURRENT_LANG, value);
    }

    @Override
    public String getLocaleValue() {
        return get(CURRENT_LANG);
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
