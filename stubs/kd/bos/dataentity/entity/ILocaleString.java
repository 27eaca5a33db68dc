/*
 * Stand-in for the host platform (not the real one): a text with one value per language.
 */
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {

    String getLocaleValue();
}
