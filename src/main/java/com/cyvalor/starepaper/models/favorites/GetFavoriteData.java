/*
 * An empty class with no fields or methods that only declares a type.
 */
package com.cyvalor.starepaper.models.favorites;

public class GetFavoriteData {
}
