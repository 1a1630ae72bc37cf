/*
 * Holds one shop type name in a single public, mutable field.
 */
package com.renlenia.cardson.entity;

public class ShopTypeEntity {

	public String shopTypeName;

}
