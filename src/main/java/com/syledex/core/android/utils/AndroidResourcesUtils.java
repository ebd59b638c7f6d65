/*
 * Looks up Android resource IDs and declare-styleable arrays by name at runtime, by loading the
 * app's generated R inner class for one resource type through reflection and scanning its public
 * fields. Each typed getter passes a fixed type name to the one generic lookup. The
 * styleable-array lookup repeats the same scan but returns the field's array value. Errors of any
 * kind are swallowed, so callers get 0 or null instead of an exception.
 */
package com.syledex.core.android.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class AndroidResourcesUtils {

	/**
	 * get a resource identifier, such as 'R.string.message' can get the identifier via
	 * 'getStringIdentifier(context,'message')' also you can get 'R.id.text'
	 * identifier via 'getIdIdentifier(context,'text')'. The lookup is done by
	 * reflection on the generated R class; returns 0 when nothing is found.
	 * 
	 */
	public static int getResourceIdentifier(Context context, String name,
			String defType) {
		// Stays 0 when the class cannot be loaded, no field matches, or reading the field throws.
		int retVal = 0;
		try {
			// The class name comes from the context's package name, e.g. package "a.b" with
			// defType "string" loads "a.b.R$string"; if the R class lives elsewhere, forName
			// throws and 0 is returned.
			Class<?> resClass = Class.forName(context.getPackageName() + ".R$"
					+ defType);
			Field[] fields = resClass.getFields();
			for (Field f : fields) {
				if (f.getName().equals(name)) {
					// R fields are static, so no instance is needed to read them.
					retVal = f.getInt(null);
					break;
				}
			}
		} catch (Throwable t) {
		}

		return retVal;
	}

	public static int getStringIdentifier(Context context, String name) {
		return getResourceIdentifier(context, name, "string");
	}
	public static int getBoolIdentifier(Context context, String name) {
		return getResourceIdentifier(context, name, "bool");
	}
	public static int getIntegerIdentifier(Context context, String name) {
		return getResourceIdentifier(context, name, "integer");
	}
	public static int getLayoutIdentifier(Context context, String name) {
		return getResourceIdentifier(context, name, "layout");
	}
	public static int getIdIdentifier(Context context, String name) {
		return getResourceIdentifier(context, name, "id");
	}
	public static int getStyleableIdentifier(Context context, String name) {
		// A name that matches an int[] field makes getInt throw, which is caught, so 0 is
		// returned.
		return getResourceIdentifier(context, name, "styleable");
	}

	public static int getDrawableIdentifier(Context context, String name) {
		return getResourceIdentifier(context, name, "drawable");
	}
	public static int getDimenIdentifier(Context context, String name) {
		return getResourceIdentifier(context, name, "dimen");
	}

	public static int getAnimIdentifier(Context context, String name) {
		return getResourceIdentifier(context, name, "anim");
	}
	
	public static int getAttributeIdentifier(Context context, String name) {
		return getResourceIdentifier(context, name, "attr");
	}
	/**
	 * get a declare-styleable array, such as 'R.styleable.MyTheme'
	 * 
	 */
	public static final int[] getResourceDeclareStyleableIntArray(
			Context context, String name) {
		try {
			Class<?> resClass = Class.forName(context.getPackageName()
					+ ".R$styleable");
			Field[] fields = resClass.getFields();
			for (Field f : fields) {
				if (f.getName().equals(name)) {
					// A match returns the array itself; reaching the end of the loop or hitting an
					// error yields null.
					return (int[]) f.get(null);
				}
			}
		} catch (Throwable t) {
		}
		return null;
	}
}
