/*
 * Empty marker type for the parsed results that executeAndGet returns.
 */
package com.prirovo.newsomatic.schoolpro.api;

public interface APIResponse {
}
