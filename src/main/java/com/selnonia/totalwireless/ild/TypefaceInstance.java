/*
 * Caches the two app fonts in static fields: the first call loads a font from the assets folder,
 * and later calls return that same Typeface whatever context they pass.
 */
package com.selnonia.totalwireless.ild;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceInstance {
    static Typeface regTF;
    static Typeface boldTF;
    public static Typeface getRegular(Context context){
    	if(regTF == null)
    		regTF = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    	return regTF;
    }
    public static Typeface getBold(Context context){
    	if(boldTF == null)
    		boldTF = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
    	return boldTF;
    }
}
