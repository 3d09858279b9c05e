/*
 * Declares an empty class with no fields or methods.
 */
package com.cyredex.jynews.entity;

public class CatalogEntity {
}
