package com.google.android.gms.common.api;

/**
 * Stand-in for an OAuth scope that a GoogleApiClient asks for (Google sign-in can't be had here).
 */
public class Scope {
}
