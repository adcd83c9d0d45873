package com.ibm.lconn.core.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility for common operations on "named" enums.
 */
public class EnumHelper {

    /**
     * Generate a name->enum Map from the enum values
     * @param <ET> the enum type
     * @param nes the enum values
     * @return name map
     */
    public static <ET extends NamedEnum> Map<String,ET> toNameMap(ET[] nes) {
        // Null or empty input yields an immutable empty map.
        if(nes == null || nes.length == 0) {
            return Collections.emptyMap();
        }
        // Twice the length keeps the map under the default 0.75 load factor, so filling it never
        // resizes. For example, 6 values request capacity 12.
        Map<String,ET> map = new HashMap<String,ET>(nes.length*2);
        for(ET ne : nes) {
            // Duplicate names are not detected; a later value replaces an earlier one.
            map.put(ne.getName(), ne);
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * Generate a int-code->enum Map from the enum values
     * @param <ET> the enum type
     * @param ices the enum values
     * @return code map
     */
    public static <ET extends IntCodedEnum> Map<Integer,ET> toNameMap(ET[] ices) {
        if(ices == null || ices.length == 0) {
            return Collections.emptyMap();
        }
        Map<Integer,ET> map = new HashMap<Integer,ET>(ices.length*2);
        for(ET ice : ices) {
            // Codes become Integer keys; for duplicate codes, the last value wins.
            map.put(ice.getCode(), ice);
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * Interface for named enums
     */
    public interface NamedEnum {
        public String getName();
    }

    /**
     * Interface for int-coded enums
     */
    public static interface IntCodedEnum {
        public int getCode();
    }
    
}
