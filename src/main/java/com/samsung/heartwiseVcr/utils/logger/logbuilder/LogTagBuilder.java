/*
 * Chooses a record's log tag from the caller's fully qualified class name.
 */
package com.samsung.heartwiseVcr.utils.logger.logbuilder;

public interface LogTagBuilder {
    public String buildTag(String fullClassName);
}
