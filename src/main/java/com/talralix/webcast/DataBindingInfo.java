/*
 * Declares an empty public class with no fields or methods.
 */
package com.talralix.webcast;

public class DataBindingInfo {
}
