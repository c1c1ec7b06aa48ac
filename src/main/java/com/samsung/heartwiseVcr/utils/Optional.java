/*
 * Generic wrapper declaring a single private value of type T.
 */
package com.samsung.heartwiseVcr.utils;

public class Optional<T> {
    private T mValue;
}
