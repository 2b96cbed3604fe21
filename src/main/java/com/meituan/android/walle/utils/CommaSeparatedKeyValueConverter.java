/*
 * Turns a comma-separated list of key=value pairs into a HashMap for JCommander, returning null
 * when Util.isTextEmpty reports the input empty.
 */
package com.meituan.android.walle.utils;

import com.beust.jcommander.IStringConverter;

import java.util.HashMap;
import java.util.Map;

/**
 * key1=value1,key2=value2,key3=value3
 */
public class CommaSeparatedKeyValueConverter implements IStringConverter<Map<String, String>> {

    @Override
    public Map<String, String> convert(String commaSeparatedKeyValue) {
        if (!Util.isTextEmpty(commaSeparatedKeyValue)) {
            String[] keyValuePairs = commaSeparatedKeyValue.split(",");
            Map<String, String> map = new HashMap<>(keyValuePairs.length);
            for (String pair : keyValuePairs) {
                String[] pairString = pair.split("=");
                // A pair is kept only with exactly one "=" and a non-empty key. So
                // "a=1,b,c=2=3,=4" yields {a=1}. "a=" is also dropped, since split discards the
                // trailing empty part. A repeated key keeps its last value.
                if (pairString.length==2 && !pairString[0].isEmpty()){
                    String key = pairString[0];
                    String value = pairString[1];
                    map.put(key, value);
                }
            }
            return map;
        }
        return null;
    }
}
