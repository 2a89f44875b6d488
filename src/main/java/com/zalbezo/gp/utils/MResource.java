/*
 * Looks up Android resource IDs by reflection on the app's generated R class, so callers can name
 * a resource type and field as strings instead of using R constants at compile time. Both methods
 * load "<package>.R" using the context's package name. They then find the nested class whose name
 * after '$' matches itemName and read its static field itemID. Errors are printed and swallowed,
 * giving 0 or null.
 */
package com.zalbezo.gp.utils;

import android.content.Context;

public class MResource {

    /**
     * 获取资源值
     *
     * @param context  上下文
     * @param itemName 资源类名
     * @param itemID   具体资源名称
     * @return 返回该资源ID
     */
    public static int getIdByName(Context context, String itemName, String itemID) {
        String packageName = context.getPackageName();
        int Res = 0;
        try {
            // R is found from the runtime package name, so resources are only found if R lives in
            // that package.
            Class<?> desireClass = Class.forName(packageName + ".R");
            Class[] classes = desireClass.getClasses();
            Class<?> childClass = null;
            for (int i = 0; i < classes.length; i++) {
                // Nested class names look like "pkg.R$drawable", so index 1 is the part after '$',
                // here "drawable".
                String[] name = classes[i].getName().split("\\$");
                if (name[1].equals(itemName)) {
                    childClass = classes[i];
                    break;
                }
            }
            if (childClass != null) {
                java.lang.reflect.Field field = childClass.getField(itemID);
                // The field is static, so the object argument is ignored; for example itemName
                // "layout" and itemID "main" return the int held in R.layout.main.
                Res = field.getInt(childClass);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // Stays 0 when the type or field is missing, so callers get 0 for "not found".
        return Res;
    }


    /**
     * 获取资源数组
     *
     * @param context  上下文
     * @param itemName 资源类名
     * @param itemID   具体资源名称
     * @return 返回该资源数组，找不到时返回 null
     */
    public static int[] getIdsByName(Context context, String itemName,
                                     String itemID)
    {

        String packageName = context.getPackageName();
        int[] result = null;
        try
        {
            Class desireClass = Class.forName(packageName + ".R");
            Class[] classes = desireClass.getClasses();
            Class childClass = null;
            for (int i = 0; i < classes.length; i++)
            {
                String[] name = classes[i].getName().split("\\$");
                if (name[1].equals(itemName)) {
                    childClass = classes[i];
                    break;
                }
            }
            // Only array fields pass the isArray check, such as int[] styleable entries; a plain
            // int field fails it and result stays null.
            if ((childClass != null) && (childClass.getField(itemID).get(childClass) != null)
                    && childClass.getField(itemID).get(childClass).getClass().isArray())
                result = (int[]) childClass.getField(itemID).get(childClass);
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        } catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        } catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        } catch (SecurityException e)
        {
            e.printStackTrace();
        } catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        return result;

    }
}
