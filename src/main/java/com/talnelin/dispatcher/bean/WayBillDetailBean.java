/*
 * Declares no members, so instances carry no state beyond Object's.
 */
package com.talnelin.dispatcher.bean;

public class WayBillDetailBean {
}
