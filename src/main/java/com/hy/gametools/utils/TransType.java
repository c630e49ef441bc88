/*
 * Transaction types; at present only order creation.
 */
package com.hy.gametools.utils;

public enum TransType {
	CREATE_ORDER
}
