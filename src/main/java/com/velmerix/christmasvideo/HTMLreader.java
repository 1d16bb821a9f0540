/*
 * An Activity subclass that adds no fields or methods.
 */
package com.velmerix.christmasvideo;

import android.app.Activity;

public class HTMLreader extends Activity {
}
