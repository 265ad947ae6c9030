/*
 * Fills the unset fields of a target object with values from a source object, using reflection,
 * and only for fields that carry Gson's SerializedName annotation. getAllFields collects the
 * fields declared on the source's runtime class and on each of its superclasses. mix walks that
 * array and copies a source value only when the target's value counts as unset and the source's
 * value does not. An empty string, the BaseStyleEntity unknown sentinels for int and float, false
 * for boolean, and null for any other type all count as unset.
 */
package com.pritenor.video.core.feature.feed;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.framework.entity.BaseStyleEntity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClassMix {
    public static <F, S> S mix(F source, S target) {
        // When either argument is null the result is null, not target.
        if (source == null || target == null) return null;
        Field[] fields = getAllFields(source);
        try {
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                field.setAccessible(true);
                SerializedName annotation = field.getAnnotation(SerializedName.class);
                // The isInstance check skips fields declared on source classes that target does
                // not share, because Field.get and Field.set throw IllegalArgumentException on an
                // object of an unrelated class.
                if (annotation != null && field.getDeclaringClass().isInstance(target)) {
                    Class<?> type = field.getType();
                    if (type == String.class) {
                        String str = (String) field.get(target);
                        if (TextUtils.isEmpty(str)) {
                            str = (String) field.get(source);
                            if (!TextUtils.isEmpty(str)) {
                                setField(field, target, str);
                            }
                        }
                    } else if (type == int.class) {
                        int intValue = (Integer) field.get(target);
                        if (intValue == BaseStyleEntity.UNKNOW_INT) {
                            intValue = (Integer) field.get(source);
                            if (intValue != BaseStyleEntity.UNKNOW_INT) {
                                setField(field, target, intValue);
                            }
                        }
                    } else if (type == boolean.class) {
                        boolean boolValue = (Boolean) field.get(target);
                        // Here false means unset, so a merge can turn a target false into true but
                        // never turn true into false.
                        if (!boolValue) {
                            boolValue = (Boolean) field.get(source);
                            if (boolValue) {
                                setField(field, target, boolValue);
                            }
                        }
                    } else if (type == float.class) {
                        float f = (Float) field.get(target);
                        if (f == BaseStyleEntity.UNKNOW_FLOAT) {
                            f = (Float) field.get(source);
                            if (f != BaseStyleEntity.UNKNOW_FLOAT) {
                                setField(field, target, f);
                            }
                        }
                    } else {
                        Object obj = field.get(target);
                        if (obj == null) {
                            obj = field.get(source);
                            if (obj != null) {
                                setField(field, target, obj);
                            }
                        }
                    }
                }
            }
        } catch (IllegalAccessException ex) {
        }
        // An IllegalAccessException leaves the loop early, so later fields stay unmerged, yet
        // target is still returned.
        return target;
    }

    /**
     * The fields of the runtime class come first, then each superclass up to Object. A field name
     * declared at two levels appears twice. A null argument throws NullPointerException at
     * getClass.
     */
    public static Field[] getAllFields(Object object) {
        Class<?> clazz = object.getClass();
        List<Field> fields = new ArrayList<>();
        while (clazz != null) {
            fields.addAll(new ArrayList<>(Arrays.asList(clazz.getDeclaredFields())));
            clazz = clazz.getSuperclass();
        }
        Field[] targetFields = new Field[fields.size()];
        fields.toArray(targetFields);
        return targetFields;
    }

    /**
     * Failures are swallowed, so a field that cannot be written keeps its old value.
     */
    private static void setField(Field field, Object target, Object value) {
        field.setAccessible(true);
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
        }
    }
}
