/*
 * Declares an empty class with no fields or methods.
 */
package com.belrovio.hotel.utils;

public class UIHelper {
}
