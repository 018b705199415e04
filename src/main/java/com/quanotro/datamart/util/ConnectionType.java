package com.quanotro.datamart.util;

/****
 * This class is needed to segregate object creation based on connection type. Currently, it supports DB type.
 * 
 * 
 */
public enum ConnectionType {
	DB;
}
