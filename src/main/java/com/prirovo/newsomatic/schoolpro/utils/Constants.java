package com.prirovo.newsomatic.schoolpro.utils;

/**
 * Root of the constant holders: APIConstants extends it and SyncUtils implements it.
 */
public interface Constants {
}
