/*
 * Checks that a notification property's value has the Java class its declared type calls for, and
 * flattens a set of properties into a name-to-string map. Validation either returns true or throws
 * IllegalArgumentException after logging a warning, so a caller never gets false back.
 */
package com.ibm.lconn.events.internal.utils;

import com.ibm.lconn.events.internal.NotificationProperty;
import com.ibm.lconn.events.internal.resources.ResourceBundleHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper class for user-friendly notification configuration APIs.
 */
public class NotificationHelper {

    private static final String CLASS_NAME = NotificationHelper.class.getName();

    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    private static final ResourceBundleHelper bundle = new ResourceBundleHelper(
            NotificationHelper.class);

    /**
     * validates that property value is legal by matching it with the property
     * type.
     * 
     * @param type
     * @param value
     * @param name
     */
    public static boolean validateNotificationProperty(
            NotificationProperty.Type type, Object value, String name) {
        boolean isValid = true;
        // A null value is rejected for every type, before the switch is reached.
        if (value != null) {
            switch (type) {
            case DATE:
            case DATETIME:
            case TIME:
                if (!(value instanceof java.util.Date))
                    isValid = false;
                break;
            case HTML:
            case USER:
            case TEXT:
            case ITEMNAME:
                if (!(value instanceof java.lang.String))
                    isValid = false;
                break;
            // Only Long passes here, so a size boxed as Integer, such as 5, is rejected while 5L
            // is accepted.
            case FILESIZE:
                if (!(value instanceof java.lang.Long))
                    isValid = false;
                break;
            // Any type not named in the cases above lands here and is rejected whatever its value.
            default:
                isValid = false;
            }
        } else
            isValid = false;

        if (!isValid) {
            // The message carries the value, the property name and the type, so the warning shows
            // which property failed.
            String error = bundle.getString(
                    "warn.notification.invalid.property.value",
                    String.valueOf(value), name, type.toString());
            LOGGER.logp(Level.WARNING, CLASS_NAME, "NotificationProperty",
                    error);
            throw new IllegalArgumentException(error);
        }

        return isValid;
    }

    /**
     * convert set<NotificationProperty> to Map<String, String>
     * 
     * @param properties
     */
    public static Map<String, String> convertNotificationPropertiesToStringMap(
            Set<NotificationProperty> properties) {

        Map<String, String> map = null;

        // A null set gives a null map rather than an empty one, while an empty set gives an empty
        // map. When two properties share a name, the one the set iterates last wins.
        if (properties != null) {
            map = new HashMap<String, String>();
            for (NotificationProperty property : properties) {
                map.put(property.getName(), property.getValue().toString());
            }
        }

        return map;
    }
}
