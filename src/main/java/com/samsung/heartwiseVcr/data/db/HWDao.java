/*
 * Empty abstract class; it declares no fields, methods or behaviour.
 */
package com.samsung.heartwiseVcr.data.db;

public abstract class HWDao {}
