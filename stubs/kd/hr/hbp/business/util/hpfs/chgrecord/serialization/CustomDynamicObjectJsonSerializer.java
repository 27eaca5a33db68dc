/*
 * Stand-in for the host platform (not the real one): a data row as the JSON of a change record.
 * Its values by property; a reference as its id, entry rows as lists, dates as
 * "yyyy-MM-dd HH:mm:ss". The fields the blacklist (a JSON list of field names) names are left out.
 */
package kd.hr.hbp.business.util.hpfs.chgrecord.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class CustomDynamicObjectJsonSerializer {

    private CustomDynamicObjectJsonSerializer() {
    }

    public static String convertDynamicObjectToJson(DynamicObject obj, String fieldBlacklistJson) {
        List<String> blacklist = fieldBlacklistJson == null || fieldBlacklistJson.isBlank() ? List.of()
                : JSON.parseArray(fieldBlacklistJson, String.class);
        return JSON.toJSONString(toMap(obj, blacklist), SerializerFeature.WriteDateUseDateFormat);
    }

    private static Map<String, Object> toMap(DynamicObject obj, List<String> blacklist) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : obj.getDataEntityType().getProperties().keySet()) {
            Object value = obj.get(key);
            if (value instanceof DynamicObjectCollection) {
                List<Object> rows = new ArrayList<>();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(toMap(row, blacklist)));
                value = rows;
            } else if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
            if (value != null && !blacklist.contains(key)) {
                map.put(key, value);
            }
        }
        return map;
    }
}
